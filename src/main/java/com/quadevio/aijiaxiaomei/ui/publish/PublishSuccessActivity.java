/*
 * Shows the success screen after an evaluation and fills an advert banner from the server.
 * onCreate wires the back button to bring MainActivity forward and close this screen, then calls
 * initAdvertiseData. That method requests the adverts for the EVALUATE_SUCCESS location and passes
 * a non-empty list to initBanner, or hides the banner when the list is empty. initBanner sizes and
 * configures the banner and binds the list through AdvertisIngAdapter.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.AdvertisIngAdapter;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishSuccessActivity extends BaseActivity {
    //Banner图
    private LMBanners mAdBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_publish);
        cxt = PublishSuccessActivity.this;
        setTitle("评价成功");
        //设置状态栏
        StatusBarUtils.setStatusBar(PublishSuccessActivity.this);
        setLeftBack();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回首页
                Intent intent = new Intent(cxt, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Utils.gotoActWithAniZero(cxt, intent);
                finish();
            }
        });

        mAdBanner = (LMBanners) findViewById(R.id.xbanner);
        initAdvertiseData();
    }

    private void initAdvertiseData() {
        //请求网络
        if (AppController.getInstance().isNetworkConnected()) {
            // The stored mobile number is appended to the query next to the fixed location.
            String res = "advertising/getAdvertisingNotFromHomeV2.do?location=EVALUATE_SUCCESS&mobile=" + AppConfig.getInstance().getMobile();
            String query = StringUtils.urlMigrate(res);

            VolleyManager.RequestGet(query, "bag_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        //成功
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject obj = json.optJSONObject("data");
                            //请求Banner列表数组
                            String data = obj.optString("list");
                            // The "list" field is read as a string and parsed by Gson into
                            // AllDataEntity items. A missing data object or malformed JSON throws
                            // into the empty catch, leaving the banner as laid out.
                            final ArrayList<AllDataEntity> list_banner = new Gson().fromJson(data, new TypeToken<List<AllDataEntity>>() {
                            }.getType());
                            if (list_banner == null || list_banner.size() == 0) {
                                mAdBanner.setVisibility(View.GONE);
                            } else {
                                mAdBanner.setVisibility(View.VISIBLE);
                                initBanner(list_banner);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Errors are only logged and toasted; the banner keeps its layout visibility.
                    L.d("error", error.toString());
                    L.d(error.getMessage());
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Pins the banner to full width and 80dp height, then sets horizontal auto-play with the
     * values 800 for setScrollDurtion and 4000 for setDurtion.
     */
    private void initBanner(List<AllDataEntity> listData) {
        //初始化头部banner的数据
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dip2px(this, 80f));
        mAdBanner.setLayoutParams(params);
        //设置为非引导页
        mAdBanner.setIsGuide(false);
        mAdBanner.setAutoPlay(true);
        mAdBanner.setVertical(false);
        mAdBanner.setScrollDurtion(800);
        mAdBanner.setIndicatorBottomPadding(15);
        mAdBanner.setIndicatorWidth(5);
        mAdBanner.setHoriZontalTransitionEffect(TransitionEffect.Default);
        mAdBanner.setDurtion(4000);
        //是否只有一个 是：不可以滑动
        if (listData == null || listData.size() == 1) {
            mAdBanner.hideIndicatorLayout();
            mAdBanner.setCanLoop(false);
        }
        mAdBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);
        // In this file initBanner is called only with a non-empty list, so the fallback holding
        // iv_banner_first is not reached from here.
        if (listData != null && listData.size() > 0) {
            //和后台数据关联
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), listData);
        } else {
            //没有数据时显示本地设置的默认图
            ArrayList<AllDataEntity> defaultData = new ArrayList<>();
            AllDataEntity entity = new AllDataEntity();
            entity.resId = R.drawable.iv_banner_first;
            defaultData.add(entity);
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), defaultData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
