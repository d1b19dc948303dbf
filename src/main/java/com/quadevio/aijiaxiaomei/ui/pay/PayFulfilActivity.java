/*
 * Shows the result of a payment whose details arrive as intent extras from navTo, then loads
 * advertising for that result and, after a success, lets the user share. onCreate reads the
 * extras, picks the success or failure view state and sets location, which initAdvertiseData then
 * puts into its ad query, so the request must start after that choice. The ad response fills the
 * tip text and, when its list has entries, initBanner sets up and fills the banner. The share
 * button calls getShareContent, which fetches share details for bizId and hands them to
 * UMShareUtils.share.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.AdvertisIngAdapter;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.utils.ScreenUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayFulfilActivity extends BaseActivity {
    @BindView(R.id.img_pay_status)
    ImageView imgPayStatus;
    @BindView(R.id.tv_pay_status)
    TextView tvPayStatus;
    @BindView(R.id.tv_pay_failure_tips)
    TextView tvPayFailureTip;
    @BindView(R.id.btn_pay_share)
    Button btShare;
    @BindView(R.id.lm_ad_banners)
    LMBanners mLMBanners;
    /**
     * Defaults to false when the extra is absent, so a missing flag shows the failure state.
     */
    private boolean has_pay_success;
    private int bizId;
    private String mobile;
    /**
     * Optional text from the caller; once the ad response arrives it replaces the server's tip
     * text if it is non-empty.
     */
    private String msg;
    /**
     * Looked up by the same id as mLMBanners, so both fields refer to one view; the ad code uses
     * this one.
     */
    private LMBanners mAdBanner;
    /**
     * Either "PAY_SUCCESS" or "PAY_FAIL", chosen in onCreate and sent as the ad query's location.
     */
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_pay_fulfil);
        cxt = this;
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        setTitle("参加活动");
        setLeftBack();
        msg = getIntent().getStringExtra("msg");
        if (getIntent() != null) {
            // Missing extras give false, 0 and null, which show the failure state and put bizId 0
            // and mobile "null" into the query strings.
            has_pay_success = getIntent().getBooleanExtra("has_pay_success", false);
            bizId = getIntent().getIntExtra("bizId", 0);
            mobile = getIntent().getStringExtra("mobile");
        }
        // The two branches are mirror images: success shows the share button and hides the failure
        // tip, failure does the opposite.
        if (has_pay_success) {
            location = "PAY_SUCCESS";
            tvPayStatus.setText("支付成功");
            GlideUtils.loadImage(R.drawable.iv_pay_success, R.drawable.iv_reading, imgPayStatus);
            btShare.setVisibility(View.VISIBLE);
            tvPayFailureTip.setVisibility(View.GONE);
        } else {
            location = "PAY_FAIL";
            tvPayStatus.setText("支付失败");
            GlideUtils.loadImage(R.drawable.pic_failed_icon, R.drawable.iv_reading, imgPayStatus);
            btShare.setVisibility(View.GONE);
            tvPayFailureTip.setVisibility(View.VISIBLE);
        }
        mAdBanner = (LMBanners) findViewById(R.id.lm_ad_banners);
        // Runs after location is set above; called earlier, the query would carry null as the
        // location.
        initAdvertiseData();
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareContent();
            }
        });

    }

    /**
     * Requests share details only when the network is up, otherwise shows a toast. The bizType is
     * fixed to PAY_SUCCESS, matching the button being visible only after a successful payment. A
     * non-OK code shows the server's msg; a parse failure is only printed, with no message to the
     * user.
     */
    private void getShareContent() {
        if(AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType=PAY_SUCCESS&bizId="+bizId), "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String code = jsonObj.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject jsonObject = jsonObj.optJSONObject("data");
                            String url = jsonObject.optString("h5Url");
                            String logo = jsonObject.optString("picture");
                            String title1 = jsonObject.optString("info");
                            String title = jsonObject.optString("title");
                            // The server's info field is passed as the share description, between
                            // title and logo.
                            UMShareUtils.share(cxt, url, title, title1, logo);
                        } else {
                            T.showShort(jsonObj.optString("msg"));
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
        }else {
            // Called from the button's click handler on the main thread, so the toast runs at
            // once.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds a web share card with title, description and logo thumbnail, then opens a share board
     * limited to WeChat, WeChat Moments and QQ. The card sits in a one-element final array so the
     * board callback can read it; choosing a platform starts a second ShareAction for just that
     * platform with the custom listener.
     */
    private void share(String url, String title, String content, String logo) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        final UMWeb[] umWeb = new UMWeb[1];
        final UMImage umImage = new UMImage(cxt, logo);
        umWeb[0] = new UMWeb(url);
        umWeb[0].setTitle(title);
        umWeb[0].setThumb(umImage);
        umWeb[0].setDescription(content);
        final UMShareListener mShareListener = new CustomShareListener(cxt);
        new ShareAction(cxt).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(cxt).withMedia(umWeb[0]).setPlatform(share_media).setCallback(mShareListener).share();
                    }
                }).open();
    }

    /**
     * Fetches ads for location and mobile. On an OK code the tip text becomes iconContent, or msg
     * when that is non-empty, and the list string is parsed with Gson into AllDataEntity items; a
     * null or empty list hides the banner. Non-OK codes and parse exceptions leave the views
     * unchanged.
     */
    private void initAdvertiseData() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("advertising/getAdvertisingNotFromHomeV2.do?location=" + location+"&mobile="+mobile), "bag_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject jsonObj = jsonObject.optJSONObject("data");
                            String list = jsonObj.optString("list");
                            String iconContent = jsonObj.optString("iconContent");
                            // Set before the msg check so a caller-supplied msg wins over the
                            // server's text.
                            tvPayFailureTip.setText(iconContent);
                            if (StringUtils.isNotEmpty(msg)){
                                tvPayFailureTip.setText(msg);
                            }
                            Gson gson = new Gson();
                            List<AllDataEntity> listBeans = gson.fromJson(list, new TypeToken<List<AllDataEntity>>() {
                            }.getType());
                            // Gson gives null for an absent or null list string, so both cases
                            // hide the banner.
                            if (listBeans == null || listBeans.size() == 0) {
                                mAdBanner.setVisibility(View.GONE);
                            } else {
                                mAdBanner.setVisibility(View.VISIBLE);
                                initBanner(listBeans);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onMyError(VolleyError volleyError) {
                    L.d("error", volleyError.toString());
                    L.d(volleyError.getMessage());
                    T.showShort("服务器开小差");
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * 设置广告轮播数据
     *
     * @param listBeans 广告数据，为空时显示默认图片
     */
    private void initBanner(List<AllDataEntity> listBeans) {
        // Fixes the banner at 80dp tall across the full width, converted to pixels for this
        // screen.
        mAdBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 80)));
        mAdBanner.setIsGuide(false);
        mAdBanner.setAutoPlay(true);
        mAdBanner.setVertical(false);
        mAdBanner.setScrollDurtion(800);
        mAdBanner.setIndicatorBottomPadding(15);
        mAdBanner.setIndicatorWidth(5);//set indicator width
        mAdBanner.setHoriZontalTransitionEffect(TransitionEffect.Default);//set transition
        mAdBanner.setDurtion(4000);
        // With one item there is nothing to page between, so the indicator is hidden and looping
        // turned off.
        if (listBeans == null || listBeans.size() == 1) {
            mAdBanner.hideIndicatorLayout();
            mAdBanner.setCanLoop(false);
        }
        mAdBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);
        // initAdvertiseData only calls this with a non-empty list, so the single local-drawable
        // fallback below serves only callers passing null or an empty list.
        if (listBeans != null && listBeans.size() > 0) {
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), listBeans);
        } else {
            List<AllDataEntity> arrayList = new ArrayList<>();
            AllDataEntity listBean = new AllDataEntity();
            listBean.resId = R.drawable.iv_banner_first;
            arrayList.add(listBean);
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), arrayList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the activity with the four extras under the exact keys onCreate reads; renaming one
     * side alone would leave that value at its default.
     */
    public static void navTo(Context context, boolean has_pay_success, int bizId, String mobile, String msg) {
        Intent intent = new Intent(context, PayFulfilActivity.class);
        intent.putExtra("has_pay_success", has_pay_success);
        intent.putExtra("bizId", bizId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }
}
