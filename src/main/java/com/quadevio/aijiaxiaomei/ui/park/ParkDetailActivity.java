/*
 * Shows full details of one parking space, including owner, house code, contact, lock, temporary
 * parking, rent and sale fields. It reads parkId from the intent and fetches parking/detailAJ.do
 * for that id. Rent time rows are hidden when their values are empty. Two buttons lead onward: one
 * opens ParkSetingActivity for the same parkId, and the other opens PaymentLifeActivityNew with a
 * slide transition. Each button logs a UMeng click event first.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkDetailActivity extends BaseActivity {
    private TextView tv_parkNum,tv_ower,tv_ower_houseid,tv_contacts,tv_contact_number,
            tv_islock,tv_isstop,tv_isrent,tv_starttime,tv_endtime,tv_issale,tv_rentRemark,tv_sellRemark;
    private LinearLayout li_starttime,li_endtime,li_issell;
    private Button btn_payMent,btn_rentSale;
    /**
     * Comes from the parkId extra, and falls back to 0 when the screen is opened without it, as
     * navTo does.
     */
    private int parkId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_detil);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        parkId = getIntent().getIntExtra("parkId",0);
        cxt =this;
        // initData runs before initView here; the request is only sent at this point, and dealData
        // writes to views, so it depends on initView having assigned them before the response is
        // handled.
        initData();
        initView();
        // initClick uses the buttons found in initView, so it must come after it.
        initClick();
    }
    private void initView() {
        tv_parkNum = (TextView) findViewById(R.id.tv_parkNum);
        tv_ower = (TextView) findViewById(R.id.tv_ower);
        tv_ower_houseid = (TextView) findViewById(R.id.tv_ower_houseid);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_contact_number = (TextView) findViewById(R.id.tv_contact_number);
        tv_islock = (TextView) findViewById(R.id.tv_islock);
        tv_isstop = (TextView) findViewById(R.id.tv_isstop);
        tv_isrent = (TextView) findViewById(R.id.tv_isrent);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_issale = (TextView) findViewById(R.id.tv_issale);
        tv_rentRemark = (TextView) findViewById(R.id.tv_rentRemark);
        tv_sellRemark = (TextView) findViewById(R.id.tv_sellRemark);
        li_starttime = (LinearLayout)findViewById(R.id.li_starttime);
        li_endtime = (LinearLayout)findViewById(R.id.li_endtime);
        li_issell = (LinearLayout)findViewById(R.id.li_issell);
        btn_payMent = (Button)findViewById(R.id.btn_payment);
        btn_rentSale = (Button)findViewById(R.id.btn_rentSale);

    }

    private void initData() {
        // With no connection, nothing is requested and every field keeps its layout default.
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        String url = StringUtils.urlMigrate("parking/detailAJ.do?id="+parkId);
        // Uses the same endpoint and response handling as OtherParkDetailActivity, but under its
        // own request tag.
        VolleyManager.RequestGet(url,"park_detai", new VolleyInterface(ParkDetailActivity.this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // A code that is not OK leaves the screen unfilled, without any message.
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

    private void initClick() {
        // Passes on this screen's parkId, so the settings screen acts on the same space that was
        // fetched.
        btn_rentSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged through cxt, which onCreate sets before any click can
                // happen.
                MobclickAgent.onEvent(cxt,"index_func_parking_mycar_hire_click");
                Intent intent = new Intent(ParkDetailActivity.this,ParkSetingActivity.class);
                intent.putExtra("parkId",parkId);
                startActivity(intent);
            }
        });
        btn_payMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt,"index_func_parking_mycar_sold_click");
                // The payment screen is opened without any parkId or other extras.
                Intent intent = new Intent(cxt, PaymentLifeActivityNew.class);
                startActivity(intent);
                // Called right after startActivity so that the right-to-left animation applies to
                // this transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void dealData(JSONObject object) {
        // optString gives an empty string for a missing key, so absent fields display blank.
        JSONObject data = object.optJSONObject("data");
        tv_parkNum.setText(data.optString("parkingName"));
        tv_ower.setText(data.optString("ownerType"));
        tv_ower_houseid.setText(data.optString("houseCode"));
        tv_contacts.setText(data.optString("contact"));
        tv_contact_number.setText(data.optString("contactMobile"));
        tv_isstop.setText(data.optString("canTempPark"));
        tv_islock.setText(data.optString("isLocked"));
        tv_isrent.setText(data.optString("canRent"));
        // Unlike OtherParkDetailActivity, the text is set only when the value is non-empty; for
        // example, an empty rentEndTime with a present rentStartTime hides li_endtime while the
        // start row still shows.
        if(StringUtils.isEmpty(data.optString("rentStartTime"))){
            li_starttime.setVisibility(View.GONE);
        }else{
            tv_starttime.setText(data.optString("rentStartTime"));
        }
        if(StringUtils.isEmpty(data.optString("rentEndTime"))){
            li_endtime.setVisibility(View.GONE);
        }else{
            tv_endtime.setText(data.optString("rentEndTime"));
        }
        tv_issale.setText(data.optString("canSell"));
        tv_rentRemark.setText(data.optString("rentRemark"));
        tv_sellRemark.setText(data.optString("sellRemark"));
    }

    /**
     * One page name is shared by resume and pause so that UMeng can pair the two calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("我的车位详情",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("我的车位详情",this);
    }

    /**
     * Opens the screen with no parkId extra, so parkId falls back to 0 and the request asks for
     * id=0.
     */
    public static void navTo(Context context) {
        context.startActivity(new Intent(context, ParkDetailActivity.class));
    }
}
