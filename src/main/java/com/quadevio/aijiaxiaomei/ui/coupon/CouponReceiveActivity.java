/*
 * Shows one coupon, chosen by the intent's int extra "id", and lets the user claim it. onCreate
 * reads the id and then initData loads coupon/toGetByOwner for that baseId. It fills the four text
 * views from the first entity returned. The bound button calls receiveCoupon, which requests
 * coupon/getOneByOwner.do with the same id and shows the server's text. The button is made
 * unclickable while that request runs.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponReceiveActivity extends BaseActivity {

    /**
     * Sent as baseId in both requests. It is 0 when the intent has no "id" extra.
     */
    private int id;
    private ArrayList<CouponEntity> mData;

    @BindView(R.id.tv_coupon_money)
    TextView tvCouponMoney;
    @BindView(R.id.tv_coupon_rouler)
    TextView tvCouponRouler;
    @BindView(R.id.tv_coupon_title)
    TextView tvCouponTitle;
    @BindView(R.id.tv_coupon_time)
    TextView tvCouponTime;
    @BindView(R.id.btn_receive_coupon)
    Button btnReceiveCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_receive);
        ButterKnife.bind(this);
        cxt = this;
        StatusBarUtils.setStatusBar(this);//添加沉浸式任务栏
        setSwipeBackEnable(false);

        if (getIntent() != null) {
            // getIntExtra returns the default 0 when the extra is absent.
            id = getIntent().getIntExtra("id",0);

        }


        initTitle();
        initData();

    }

    /**
     * Unlike the paged list, this response puts the coupon array directly under data.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            final String couponReceiveURL = "coupon/toGetByOwner?baseId=" + id;
            VolleyManager.RequestGet(StringUtils.urlMigrate(couponReceiveURL), "receive_coupon", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String str = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(str)) {

                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            mData = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<CouponEntity>>() {
                                    }.getType());
                            // Only the first entity is shown. An empty or null list leaves the
                            // texts as the layout set them.
                            if (mData != null && mData.size() > 0) {

                                CouponEntity entity = mData.get(0);
                                tvCouponMoney.setText(entity.amount);
                                tvCouponRouler.setText(entity.thresholdText);
                                tvCouponTitle.setText(entity.title);
                                tvCouponTime.setText(entity.validPeriodText);

                            }


                        } else {
                            T.showShort(jsonObject.optString("msg"));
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
            CouponReceiveActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initTitle() {
        setTitle("优惠券");
        setLeftBack();
    }

    @OnClick(R.id.btn_receive_coupon)
    public void receiveCoupon(final View view) {
        // Blocks repeat taps while the claim request is pending. Each outcome below makes the view
        // clickable again: a response, an error callback, or the offline message.
        view.setClickable(false);
        if (AppController.getInstance().isNetworkConnected()) {
            final String couponReceiveURL = "coupon/getOneByOwner.do?baseId=" + id;
            VolleyManager.RequestGet(StringUtils.urlMigrate(couponReceiveURL), "receive_coupon", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String str = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(str)) {

                            // On success the server's data field is plain text, and it is shown as
                            // the toast.
                            String data = jsonObject.optString("data");
                            T.showShort(data);
                        } else {
                            T.showShort(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response shows the exception text, then falls through to
                        // re-enable the button.
                        T.showShort(e.toString());
                    }
                    view.setClickable(true);
                }

                @Override
                public void onMyError(VolleyError error) {
                    view.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // The offline path re-enables the button on the UI thread, together with its message.
            CouponReceiveActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                    T.showShort("网络不给力");
                }
            });
        }
    }
}
