/*
 * Shows one activity order fetched by id, and lets the user cancel it, pay for it or share it.
 * onCreate reads the "order_id" extra and asks the presenter for the detail. The presenter answers
 * through getActOrderDetail, which stores the result in mDetailVO, fills the views, and shows
 * either the pay/cancel buttons or a QR-code panel. The cancel and pay handlers read mDetailVO, so
 * they depend on that callback having run first. Payment and sharing each fetch parameters over
 * Volley, then hand off to WeChat, Alipay or the share helper, and onDestroy releases the
 * presenter and the QR bitmap.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderDetailVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.third.alipay.ZFBPayUtils;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviOrderDetailPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderDetailView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：活动订单详情
 */

public class ActiviOrderDetailActivity extends BaseActivity implements ActiviOrderDetailView{

    @BindView(R.id.img_order_cover) ImageView imgOrderCover;
    @BindView(R.id.tv_order_title) TagTextView tvOrderTitle;
    @BindView(R.id.tv_order_sub_title) TextView tvOrderSubTitle;
    @BindView(R.id.tv_order_price) TextView tvOrderMoney;
    @BindView(R.id.ll_order_msg) LinearLayout mOrderLayout;
    @BindView(R.id.tv_order_status) TextView tvOrderStatus;
    @BindView(R.id.line_act) View mLine;
    @BindView(R.id.tv_order_create_time) TextView tvCreateTime;
    @BindView(R.id.img_status_icon) ImageView imgStatusIcon;

    @BindView(R.id.btn_cancel_order) Button btnCancel;
    @BindView(R.id.btn_2_pay_order) Button btn2Pay;

    @BindView(R.id.tv_top) TextView tvTop;
    @BindView(R.id.iv_code) ImageView ivCode;
    @BindView(R.id.tv_down) TextView tvDown;
    @BindView(R.id.tv_used) TextView tvUsed;
    @BindView(R.id.tv_unsed) TextView tvUnsed;
    @BindView(R.id.ll_code) LinearLayout llCode;
    @BindView(R.id.ll_use) LinearLayout llUse;

    /**
     * Comes from the "order_id" intent extra and is 0 when the extra is absent. It keys both the
     * detail request and the share lookup.
     */
    private int mOrderId;
    /**
     * Stays null until the presenter delivers a detail; clickBtnCancel and clickBtn2Pay
     * dereference it.
     */
    private ActOrderDetailVO mDetailVO;
    private ActiviOrderDetailPersenter mOrderDetailPersenter;

    /**
     * Holds the generated QR image so that onDestroy can recycle it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_order_detail);
        cxt = this;
        // Binding has to follow setContentView, because the views are looked up in the window's
        // decor view. It must also precede any access to a bound field, and it is what wires the
        // @OnClick handlers.
        ButterKnife.bind(this);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        setTitle("订单详情");

        mOrderId = getIntent().getIntExtra("order_id", 0);
        mOrderDetailPersenter = new ActiviOrderDetailPersenter(this, this);
        // The answer arrives asynchronously, through getActOrderDetail on success or showError on
        // failure.
        mOrderDetailPersenter.getActOrderDetailInfo(mOrderId);

        // Sharing needs only mOrderId, so the share button works before the detail has loaded.
        setRight("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareContent();
            }
        });
    }

    /**
     * Renders a loaded order and decides the bottom area. If either cancel or pay is allowed, the
     * button bar shows just the allowed buttons. Otherwise the bar is hidden, and the QR panel
     * appears only when the order has a code.
     */
    @Override
    public void getActOrderDetail(ActOrderDetailVO vo) {
        mDetailVO = vo;
        GlideUtils.loadImage(vo.firstImage, imgOrderCover);

        List<String> tag = new ArrayList<>(1);
        tag.add(vo.typeText);
        tvOrderTitle.setContentAndTag(vo.title, tag);
        tvOrderSubTitle.setText(vo.subtitle);
        // The yuan sign is wrapped by StringUtils.stringFormat with a colour and size argument,
        // and the raw amount is appended. The combined string is then parsed as HTML.
        String s = StringUtils.stringFormat("#b3333333", 2, "¥") + vo.amount;
        tvOrderMoney.setText(Html.fromHtml(s));
        tvOrderStatus.setText(vo.stressText);
        tvCreateTime.setText("创建时间: " +vo.orderTime);
        GlideUtils.loadImage(vo.statusImage, imgStatusIcon);

        // Clearing first keeps the info rows from piling up if this callback runs more than once.
        mOrderLayout.removeAllViews();
        // Quantity, remark and reason rows are always added; only the coupon row depends on a
        // non-empty value.
        mOrderLayout.addView(createOrderInfo("数量: "+vo.buyNum+"份"));
        mOrderLayout.addView(createOrderInfo("备注: "+vo.remark));
        mOrderLayout.addView(createOrderInfo("原因: "+vo.reason));
        if (StringUtils.isNotEmpty(vo.coupon)) {
            mOrderLayout.addView(createOrderInfo("优惠券: "+vo.coupon));
        }

        if (vo.canCancelOrder || vo.canPayOrder) {
            btnCancel.setVisibility(vo.canCancelOrder ? View.VISIBLE : View.GONE);
            btn2Pay.setVisibility(vo.canPayOrder ? View.VISIBLE : View.GONE);
        } else {
            // This branch is the only place the QR panel's visibility is set. When buttons are
            // shown, llCode keeps its layout default.
            findViewById(R.id.ll_bottom_btn_layout).setVisibility(View.GONE);
            if(vo.hasQrCode){
                llCode.setVisibility(View.VISIBLE);
                // Once hasQrCode is true, qrCodeInfo is read without a null check.
                if (vo.qrCodeInfo.hasMultiUse) {
                    llUse.setVisibility(View.VISIBLE);
                } else {
                    llUse.setVisibility(View.GONE);
                }
                tvTop.setText(vo.qrCodeInfo.top);
                tvDown.setText(vo.qrCodeInfo.floor);
                tvUsed.setText(vo.qrCodeInfo.usedCount + "次");
                tvUnsed.setText(vo.qrCodeInfo.notUseCount + "次");

                // The square image is 140dp on a side, converted to pixels for the current screen
                // density.
                bitmap = ITianLuoUtil.createQRImage(vo.qrCodeInfo.content,ITianLuoUtil.dip2px(cxt, 140.0F), ITianLuoUtil.dip2px(cxt, 140.0F));
                ivCode.setImageBitmap(bitmap);
            }else {
                llCode.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Re-requests the detail, shows the order-cancelled toast, and posts the list-refresh event
     * string on RxBus so that an order list can reload. It then closes this screen.
     */
    @Override
    public void refresh() {
        if (null != mOrderDetailPersenter) {
            mOrderDetailPersenter.getActOrderDetailInfo(mOrderId);
        }

        T.showShort("订单取消成功");
        RxBus.getDefault().postEvent("rx_bus_refresh_act_order_list_event");
        finishwithAnim();
    }

    @OnClick(R.id.btn_cancel_order)
    public void clickBtnCancel(View v) {
        // Sends the order id from the loaded detail, not the mOrderId taken from the intent.
        mOrderDetailPersenter.cancelActiviOrder(mDetailVO.orderId);
    }

    @OnClick(R.id.btn_2_pay_order)
    public void clickBtn2Pay(View v) {
        getPayParam(v, mDetailVO.payMethod, mDetailVO.amount,mDetailVO.marketingActivityId,mDetailVO.orderId);
    }

    /**
     * Asks the server for platform-specific payment parameters, then launches that platform's
     * payment. The tapped view is made unclickable while the request is in flight to block repeat
     * taps. When offline, only a toast is shown and the view is never disabled.
     */
    private void getPayParam(final View v, final String method, final String amount, final int id, final int orderId){
        if (AppController.getInstance().isNetworkConnected()) { 
            v.setClickable(false);
            VolleyManager.RequestGet(StringUtils.urlMigrate("pay/marketingActivity/paramOfAppPayForOrder.do?paymentPlatform="+method+
                    "&payAmount="+amount+"&marketingActivityId="+id+"&maOrderId="+orderId), "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (StringUtils.isResponseOK(json.optString("code"))) {

                            // For "WX" the data field is a JSON object of WeChat payment fields.
                            // Any other method treats data as a string and passes it to
                            // ZFBPayUtils with the "NEWACT" tag and the activity id.
                            if ("WX".equals(method)) {
                                JSONObject js = json.optJSONObject("data");
                                // The WeChat call goes ahead only if its package is installed;
                                // otherwise a toast explains why nothing happened.
                                if (isWeixinAvilible(cxt)) {
                                    callWX2Pay(js);
                                } else {
                                    T.showShort("您尚未安装微信");
                                }
                            } else {
                                String str = json.optString("data");
                                ZFBPayUtils.pay(cxt,str,"NEWACT", id);
                            }
                        } else {
                            T.showShort(json.optString("msg"));
                            Log.d("pay", json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the button is re-enabled even when the
                    // response cannot be parsed.
                    v.setClickable(true);
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Also re-enabled on a network or server error, so the user can retry.
                    v.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds one full-width info row: 13sp text in the semi-transparent grey, with an 8-pixel top
     * margin. setMargins takes raw pixels, not dp.
     */
    private TextView createOrderInfo(String text) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 8, 0, 0);
        tv.setTextColor(Color.parseColor("#b3333333"));
        tv.setTextSize(13);
        tv.setText(text);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Looks up share content for this order (bizType ORDER, bizId mOrderId) and passes its link,
     * title, text and picture to UMShareUtils.share.
     */
    private void getShareContent() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType=ORDER&bizId="+mOrderId), "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (StringUtils.isResponseOK(json.optString("code"))) {
                            JSONObject data = json.optJSONObject("data");
                            String webUrl = data.optString("h5Url");
                            String picUrl = data.optString("picture");
                            String text = data.optString("info");
                            String title = data.optString("title");
                            UMShareUtils.share(cxt, webUrl, title, text, picUrl);
                        } else {
                            T.showShort(json.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds a web card from the URL, title, description and thumbnail, then opens a share board
     * limited to WeChat, WeChat Moments and QQ. The platform tapped on the board receives that
     * same card through a new ShareAction.
     */
    private void share(String url, String title, String content, String imageUrl) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        UMImage image = new UMImage(cxt, imageUrl);
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);

        UMShareListener mShareListener = new CustomShareListener(cxt);

        new ShareAction(cxt).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(cxt).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                }).open();
    }

    /**
     * Walks every installed package and returns true at the first one named "com.tencent.mm". It
     * returns false when the list is null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the server-supplied app id with the WeChat SDK, then copies the response's
     * lowercase keys into a PayReq and sends it. A missing key becomes an empty string, because
     * optString is used.
     */
    private void callWX2Pay(JSONObject json) {
        String APP_ID = json.optString("appid");
        final IWXAPI api = WXAPIFactory.createWXAPI(cxt, APP_ID, false);
        api.registerApp(APP_ID);

        PayReq req = new PayReq();
        req.appId = json.optString("appid");
        req.partnerId = json.optString("partnerid");
        req.timeStamp = json.optString("timestamp");
        req.prepayId = json.optString("prepayid");// 预支付id
        req.packageValue = json.optString("package");
        req.nonceStr = json.optString("noncestr");// "随机串，防重发"
        req.sign = json.optString("sign");
        api.sendReq(req);

    }

    /**
     * Logs the message and shows it as a short toast.
     */
    @Override
    public void showError(String msg) {
        L.e(msg);
        T.showShort(msg);
    }

    /**
     * Lets the presenter clean up first, then frees the QR bitmap's pixels. The isRecycled check
     * avoids recycling twice, and nulling the field drops the reference.
     */
    @Override
    protected void onDestroy() {
        if (null != mOrderDetailPersenter) {
            mOrderDetailPersenter.onDestroy();
        }
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
        super.onDestroy();
    }
}
