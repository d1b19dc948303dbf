/*
 * Read-only summary shown after a successful save, built only from the intent extras that
 * ParkSetingActivity sets. The rent and sale flags arrive as ints, where 1 shows "是" and anything
 * else "否". The rent dates are hidden unless rent is 1, and the finish button closes the screen
 * with finishwithAnim.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

public class ParkSettingFinshActivity extends BaseActivity {
    private Button btn_finsh;
    private TextView tv_isrent;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_rentRemark;
    private TextView tv_sellRemark;
    private TextView tv_issale;


    private int parkId;
    private String startTime;//开始时间，结束时间
    private String endTime;
    private String rentRemark;//出租出售说明
    private String sellRemark;
    private int canRent;             //是否出租
    private int canSale;
    private LinearLayout li_endtime;
    private LinearLayout li_starttime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_seting_finsh);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        cxt = this;

        parkId = getIntent().getIntExtra("parkId",0);
        startTime = getIntent().getStringExtra("startTime");          //出租开始时间
        endTime = getIntent().getStringExtra("endTime");           //出租结束时间
        rentRemark = getIntent().getStringExtra("rentRemark");          //出租出售说明
        sellRemark = getIntent().getStringExtra("sellRemark");
        // 2 is the default when the extra is missing, so it is neither 1 nor 0 and displays as
        // "否".
        canRent = getIntent().getIntExtra("canRent", 2);              //是否出租
        canSale = getIntent().getIntExtra("canSell", 2);              //是否出售
        initView();
        initData();
        initClick();


    }

    private void initView() {
        btn_finsh = (Button) findViewById(R.id.btn_finsh);
        tv_isrent = (TextView) findViewById(R.id.tv_isrent);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_rentRemark = (TextView) findViewById(R.id.tv_rentRemark);
        tv_sellRemark = (TextView) findViewById(R.id.tv_sellRemark);
        tv_issale = (TextView) findViewById(R.id.tv_issale);

        li_endtime = (LinearLayout) findViewById(R.id.li_endtime);
        li_starttime = (LinearLayout) findViewById(R.id.li_starttime);
    }

    private void initData() {
        // Any value other than 1, including the missing-extra default of 2, hides both date rows,
        // while the remarks stay shown.
        if (canRent != 1) {
            li_starttime.setVisibility(View.GONE);
            li_endtime.setVisibility(View.GONE);
        }
        tv_isrent.setText(canRent == 1?"是":"否");
        tv_issale.setText(canSale ==1?"是":"否");
        tv_starttime.setText(startTime);
        tv_endtime.setText(endTime);
        tv_rentRemark.setText(rentRemark);
        tv_sellRemark.setText(sellRemark);

    }

    private void initClick() {
        btn_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishwithAnim();
            }
        });

    }

    /**
     * Opens the screen with no extras, so every text is null and both flags fall back to 2, which
     * shows "否" with the dates hidden.
     */
    public static void navTo(Context cxt) {
        Intent i = new Intent(cxt, ParkSettingFinshActivity.class);
        cxt.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be the same page name as in onPause so the analytics session pairs up.
        UMengUtils.setUMengActNameResume("车位出租设置",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("车位出租设置",this);

    }
}
