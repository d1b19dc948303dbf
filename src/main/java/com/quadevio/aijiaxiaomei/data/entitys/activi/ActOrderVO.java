package com.quadevio.aijiaxiaomei.data.entitys.activi;

public class ActOrderVO {
    public int orderId;//订单Id
    public int marketingActivityId;//活动Id
    public String title;//服务文案
    public int buyNum;//购买数量
    /**
     * Amount in yuan, held as text. Nothing here parses it.
     */
    public String needPayAmount;//待支付金额(元)
    public String payMethod;//支付方式
    public String firstImage;//缩略图
    public String orderTime;//下单时间
    public String statusText;//文案
    public boolean canPayOrder;//true:允许去支付 false:不允许去支付
    public boolean canCancelOrder;//true:允许删除订单 false:不允许删除订单
    public boolean canEvaOrder;//true:允许评价 false:不允许评价
    public String assistInfo;//助力信息
    public String type;//类型
    public String typeText;//文案
}
