package com.quadevio.aijiaxiaomei.data.entitys.activi;

public class ActOrderDetailVO {
    public int orderId;//订单ID
    public int marketingActivityId;//技能activityId
    public int buyNum;//购买数量
    /**
     * Amount in yuan, held as text.
     */
    public String amount;//价格 单位：元
    public String orderTime;//创建时间
    public String coupon;//使用优惠券张数
    public boolean hasQrCode;//是否有二维码
    public String type;//类型
    public String subtitle;//活动副标题
    public String firstImage;//标题图片
    public boolean canCancelOrder;//true:允许取消订单 false:不允许取消订单
    public boolean canPayOrder;//true:允许去支付 false:不允许去支付
    public String title;//标题
    public String stressText;//底部突出显示的文案内容
    public String remark;//备注
    public String statusImage;//状态图
    public String reason;//失败原因
    public String payMethod;//支付方式
    public String typeText;//类型文案
    public String status;//状态
    /**
     * This field has the same name as the inner class qrCodeInfo, which is its type.
     */
    public qrCodeInfo qrCodeInfo;//二维码信息

    /**
     * Non-static inner class, so an instance needs an enclosing ActOrderDetailVO.
     */
    public class qrCodeInfo {
        public String floor;//底部图片
        public String content;//文案
        /**
         * Usage counts are strings, not numbers.
         */
        public String notUseCount;//未使用次数
        public String usedCount;//已使用次数
        public String top;//顶部显示
        public String title;//标题
        public boolean hasMultiUse;//是否有多次使用 true 有
    }
}
