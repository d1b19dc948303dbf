/*
 * Payment success screen. The "type" extra decides the tip text, and a value of 4 replaces the tip
 * with card-service instructions. The back button returns to MainActivity by reordering it to the
 * front and then finishes this screen. On create, initAdvertiseData requests ads for the
 * PAY_SUCCESS location along with the user's mobile number. A non-empty ad list shows the banner
 * and configures it through initBanner, and an empty or null list hides it. Network errors and a
 * missing connection only show toasts.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayBackSuccessActivity extends BaseActivity {

    private LMBanners mAdBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payback_success);
        cxt = this;
        setTitle("支付成功");
        StatusBarUtils.setStatusBar(this);
        setLeftBack();

        // Defaults to 0 when the extra is absent, which keeps the layout's default tip.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 4) {
            TextView tv_tip = (TextView)findViewById(R.id.tv_tip);
            tv_tip.setText("请到业主服务中心办理新卡开通或旧卡续期手续");
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, MainActivity.class);
                // REORDER_TO_FRONT moves an existing MainActivity in the task to the front instead
                // of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Utils.gotoActWithAniZero(cxt, intent);
                // Finishing removes the success screen, so going back from MainActivity does not
                // return here.
                finish();
            }
        });
        mAdBanner = (LMBanners) findViewById(R.id.xbanner);
        initAdvertiseData();
    }

    private void initAdvertiseData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("advertising/getAdvertisingNotFromHomeV2.do?location=PAY_SUCCESS&mobile=" + AppConfig.getInstance().getMobile());
            VolleyManager.RequestGet(url, "bag_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (StringUtils.isResponseOK(jObj.optString("code"))) {
                            // If "data" is missing, the next line throws and the empty catch
                            // swallows it, leaving the banner at its layout visibility.
                            JSONObject objj = jObj.optJSONObject("data");
                            // "list" is read as a raw JSON string and parsed with Gson into
                            // AllDataEntity objects.
                            String list = objj.optString("list");
                            List<AllDataEntity> advertiseList = new Gson().fromJson(list, new TypeToken<List<AllDataEntity>>() {
                            }.getType());
                            // Only a non-empty list reaches initBanner, and anything else hides
                            // the banner.
                            if (advertiseList == null || advertiseList.size() == 0) {
                                mAdBanner.setVisibility(View.GONE);
                            } else {
                                mAdBanner.setVisibility(View.VISIBLE);
                                initBanner(advertiseList);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Errors are only logged and toasted, and the banner keeps whatever visibility
                    // it had.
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
     * 初始化bannner
     * @param list 返回列表数据
     */
    private void initBanner(final List<AllDataEntity> list) {
        // Forces full width and a fixed height of 80dp, converted to pixels for this screen's
        // density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 80));
        mAdBanner.setLayoutParams(params);
        mAdBanner.setIsGuide(false);
        mAdBanner.setAutoPlay(true);
        mAdBanner.setVertical(false);  //关闭垂直滚动
        mAdBanner.setScrollDurtion(800);
        mAdBanner.setIndicatorBottomPadding(15);
        mAdBanner.setIndicatorWidth(5);
        mAdBanner.setHoriZontalTransitionEffect(TransitionEffect.Default);  //设置水平滚动效果
        mAdBanner.setDurtion(4000);
        // A null list or a single item hides the indicator dots and turns looping off, since there
        // is nothing to cycle through.
        if (list == null || list.size() == 1) {  //隐藏小圆点
            mAdBanner.hideIndicatorLayout();
            mAdBanner.setCanLoop(false);
        }
        mAdBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);
        // 设置数据
        if (list != null && list.size() > 0) {
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), list);
        } else {
            // With no items, the banner shows one placeholder entity that carries only a local
            // drawable id.
            List<AllDataEntity> data = new ArrayList<>();
            AllDataEntity entity = new AllDataEntity();
            entity.resId = R.drawable.iv_banner_first;
            data.add(entity);
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume report the same screen name to UMeng.
        UMengUtils.setUMengActNamePause("支付成功", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("支付成功", this);
    }
}
