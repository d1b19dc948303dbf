package com.quadevio.aijiaxiaomei.ui.web;

/**
 * @desc 本地链接域名
 */
public interface UrlSchemeType {
	/* 首页轮播 */
	public static final String SHOUYELUNBO = "shouyelunbo";
	/* 小区动态轮播 */
	public static final String XIAO_QU = "xiaoqudongtai";
	/* 邻里圈轮播 */
	public static final String LINLIQUANLUNBO = "linliquanlunbo";
	/* 邻里圈首页头条 */
	public static final String NEIB_ACT = "xiaoquhuodong";
	/* 送活动 */
	public static final String ACTIVITYSALE = "activitySale";
	/* 守护家园 */
	public static final String SHOU_HU = "shouhujiayuan";
	/* 首页轮播 调到发短信页面 */
	public static final String INDEX_TURN = "index_turn";
	/* 首页大区 轮播 */
	public static final String ZONE_FLASH = "zone_flash";
	/* 物业发布 审批  */
	public static final String SHEN_PI = "shenpixiangqing";
	/* 优惠券  */
	public static final String COUPON = "coupon";
	/* 事务详情-抢单提示  */
	public static final String AFFAIRDETAIL = "affairDetail";
	/* 广告页 */
	public static final String ADVERISING = "adverising";
	//动态详情分享
	public static final String POSTDETAILSHARED = "postDetailShared";
	//收支公开
	public static final String SHOU_ZHI = "shouzhigongkai";
}
