/*
 * Loads one parking space by id from parking/detailAJ.do and fills a read-only screen with its
 * name, owner type, rent and sale flags, and remarks. The id comes from the parkId intent extra.
 * initView binds the text views and row layouts before initData sends the request, and dealData
 * writes the response into them. The rows for rent start and end time are hidden when the server
 * sends those values empty.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherParkDetailActivity extends BaseActivity {
    private TextView mPark,mOwer,mIsRent,mIsSale,mStartTime,mEndTime,mtSellRemark,mRentRemark;
    private LinearLayout li_starttime,li_endtime;
    /**
     * Read from the parkId extra; a missing extra gives 0, which is still sent as id=0.
     */
    private int parkId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_park_detail);
        cxt =this;
        parkId = getIntent().getIntExtra("parkId",0);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        // The views must be found before initData, because the response handler writes into them.
        initView();
        initData();
    }

    private void initView() {
        mPark = (TextView) findViewById(R.id.tv_parkNum);
        mOwer = (TextView) findViewById(R.id.tv_ower);
        mIsRent = (TextView) findViewById(R.id.tv_isrent);
        mIsSale = (TextView) findViewById(R.id.tv_issale);
        mStartTime = (TextView) findViewById(R.id.tv_starttime);
        mEndTime = (TextView) findViewById(R.id.tv_endtime);
        mRentRemark = (TextView)findViewById(R.id.tv_rentRemark);
        mtSellRemark = (TextView)findViewById(R.id.tv_sellRemark);
        li_starttime = (LinearLayout)findViewById(R.id.li_starttime);
        li_endtime = (LinearLayout)findViewById(R.id.li_endtime);
    }

    private void initData() {
        // With no connection, nothing is requested and the screen keeps its layout defaults.
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        String url = StringUtils.urlMigrate("parking/detailAJ.do?id="+parkId);
        VolleyManager.RequestGet(url,"other_park_detail", new VolleyInterface(OtherParkDetailActivity.this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // A code that is not OK is ignored without a message, unlike in
                    // MyParkActivity, which shows a toast.
                    if(StringUtils.isResponseOK(code)){
                        dealData(object);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                T.showShort("服务器开小差");
            }
        });
    }

    private void dealData(JSONObject object) {
        // Every field is read from the nested data object; optString yields an empty string for a
        // missing key, so absent fields show blank.
        JSONObject data = object.optJSONObject("data");
        mPark.setText(data.optString("parkingName"));
        mOwer.setText(data.optString("ownerType"));
        mIsRent.setText(data.optString("canRent"));
        mIsSale.setText(data.optString("canSell"));
        mRentRemark.setText(data.optString("rentRemark"));
        mtSellRemark.setText(data.optString("sellRemark"));
        // Hiding is one-way: dealData runs once per request and never makes these rows visible
        // again.
        if(StringUtils.isEmpty(data.optString("rentStartTime"))){
            li_starttime.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(data.optString("rentEndTime"))){
            li_endtime.setVisibility(View.GONE);
        }
        // The text is set even on a hidden row, where it stays out of sight; when rentStartTime is
        // present, its row stays visible and shows the value.
        mStartTime.setText(data.optString("rentStartTime"));
        mEndTime.setText(data.optString("rentEndTime"));
    }

    /**
     * The same page name is used in resume and pause so that UMeng can pair them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("车位详情",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("车位详情",this);
    }
}
