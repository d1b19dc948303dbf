/*
 * Shows and edits whether a parking space is offered for rent and for sale, with a rent period and
 * a remark for each, and saves the result to the server. onCreate binds the views, then starts a
 * GET whose response (dealData) fills the switches, dates and remarks, then wires the listeners.
 * The switches, date pickers and text watchers keep the fields isRent, isSale,
 * delay_day_startTime, delay_day_endTime and editTextContent current, and saveData posts those
 * fields. On a successful save it hands the same values to ParkSettingFinshActivity and closes
 * itself.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.suke.widget.SwitchButton;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkSetingActivity extends BaseActivity {

    private SwitchButton  switch_button_rent, switch_button_sale;
    /**
     * Rent period as sent to the server; set by dealData from the loaded data or by the date
     * pickers, and null until one of them runs.
     */
    String delay_day_startTime, delay_day_endTime;
    private TextView tv_endtime, tv_starttiem;//开始时间，结束时间
    private EditText mContent,et_sale_content;
    /**
     * Space id from the "parkId" extra; 0 when the extra is absent, as when started through navTo.
     */
    private int parkId;
    private Button mFinsh;
    /**
     * 是否出租，是否售卖的开关
     */
    private boolean isSale = false;
    /**
     * Mirrors the rent switch and is sent as canRent 1 or 0; dealData and the switch listener both
     * set it, so it matches whatever the switch last showed.
     */
    private boolean isRent = false;
    private LinearLayout li_endtime, li_starttime;
    private LinearLayout ll_saleremarkConent;
    private LinearLayout ll_saleRemark;
    private LinearLayout ll_rentRemark,ll_rentRemarkConten;

    /**
     * Character limit applied to both remark boxes through a LengthFilter, so typed or pasted text
     * is cut at 140 characters.
     */
    private static final int MAX_COUNT = 140;
    /**
     * Rent remark, refreshed by mContent's afterTextChanged; it stays null if the box never
     * changes, and saveData then sends an empty string.
     */
    String editTextContent;
    /**
     * Sale remark, read from et_sale_content only when saveData runs, because that box's watcher
     * does nothing.
     */
    String editSellContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_seting);
        cxt = this;
        // Views are bound before initData so that dealData, which runs later in the response
        // callback, finds them set; initData only starts the request, so the listeners from
        // initClick are in place by the time data arrives.
        parkId = getIntent().getIntExtra("parkId",0);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        initView();
        initData();
        initClick();

    }

    /**
     * 初始化视图
     */
    private void initView() {

        switch_button_rent = (SwitchButton) findViewById(R.id.switch_button_rent);
        switch_button_sale = (SwitchButton) findViewById(R.id.switch_button_sale);

        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_starttiem = (TextView) findViewById(R.id.tv_starttime);

        li_endtime = (LinearLayout) findViewById(R.id.li_endtime);
        li_starttime = (LinearLayout) findViewById(R.id.li_starttime);

        mContent = findViewById(R.id.et_content);
        et_sale_content = findViewById(R.id.et_sale_content);
        mFinsh = findViewById(R.id.btn_finsh);
        et_sale_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});//输入框字数控制
        ll_saleremarkConent = (LinearLayout) findViewById(R.id.ll_saleremarkConent);
        ll_saleRemark = (LinearLayout) findViewById(R.id.ll_saleRemark);
        ll_rentRemark = (LinearLayout) findViewById(R.id.ll_rentRemark);
        ll_rentRemarkConten = (LinearLayout) findViewById(R.id.ll_rentRemarkConten);
    }

    /**
     * Wires every control: switches show or hide their sections, date rows open pickers, remark
     * boxes scroll inside the page, and the finish button saves.
     */
    private void initClick() {
        //出租按钮事件
        switch_button_rent.setChecked(false);
        switch_button_rent.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning rent on shows both remark rows and both date rows, and turning it off
                // hides them all; dealData applies the same visibility when data loads.
                if (isChecked) {
                    isRent = true;
                    ll_rentRemarkConten.setVisibility(View.VISIBLE);
                    ll_rentRemark.setVisibility(View.VISIBLE);
                    li_endtime.setVisibility(View.VISIBLE);
                    li_starttime.setVisibility(View.VISIBLE);
                } else {
                    isRent = false;
                    ll_rentRemark.setVisibility(View.GONE);
                    ll_rentRemarkConten.setVisibility(View.GONE);
                    li_endtime.setVisibility(View.GONE);
                    li_starttime.setVisibility(View.GONE);

                }
            }
        });

        //出售按钮事件
        switch_button_sale.setChecked(false);
        switch_button_sale.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                     isSale = true;
                     ll_saleRemark.setVisibility(View.VISIBLE);
                    ll_saleremarkConent.setVisibility(View.VISIBLE);
                 } else {
                     isSale = false;
                     ll_saleRemark.setVisibility(View.GONE);
                    ll_saleremarkConent.setVisibility(View.GONE);
                }
            }
        });

        //时间选择
        li_endtime.setOnClickListener(new View.OnClickListener() {
            // Each date row keeps its own Calendar, which starts at today and is moved to the
            // picked date, so reopening the picker starts from the last choice.
            final Calendar calendar = Calendar.getInstance();

            @Override
            public void onClick(View view) {
                // DatePickerDialog months count from 0, and the callback below gets the same
                // 0-based month it passes to ITianLuoUtil.getTimeFromDateSet.
                new DatePickerDialog(ParkSetingActivity.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }

            final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The formatted string is both shown in the row and kept for saveData.
                    delay_day_endTime = ITianLuoUtil.getTimeFromDateSet(year,month,dayOfMonth);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tv_endtime.setText(delay_day_endTime);


                }
            };
        });

        li_starttime.setOnClickListener(new View.OnClickListener() {
            final Calendar calendar = Calendar.getInstance();

            @Override
            public void onClick(View view) {
                new DatePickerDialog(ParkSetingActivity.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }

            final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    delay_day_startTime = ITianLuoUtil.getTimeFromDateSet(year,month,dayOfMonth);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tv_starttiem.setText(delay_day_startTime);
                }
            };
        });

       mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the box into editTextContent on every change, including changes made by
                // setText in dealData.
                editTextContent = mContent.getText().toString();
            }

        });
        et_sale_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mFinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
        //文本输入框和滚动条同时存在冲突解决
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the remark box has more text than fits, the parent is asked not to
                // intercept the touch, so dragging scrolls the text and not the page. The request
                // is lifted on ACTION_UP, and returning false lets the box still handle the touch
                // for cursor and focus.
                if (view.getId() == R.id.et_content) {
                    if (canVerticalScroll(mContent)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    }
                }
                return false;
            }
        });

        et_sale_content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.et_sale_content) {
                    if (canVerticalScroll(et_sale_content)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    }
                }
                return false;
            }
        });
    }

    /**
     * Posts the current settings only when a network connection is reported; otherwise it shows
     * the offline message on the UI thread. A success code opens the summary screen with the same
     * values and closes this one, while any other code does nothing.
     */
    private void saveData() {
        if(AppController.getInstance().isNetworkConnected()) {
            editSellContent = et_sale_content.getText().toString();
            Map<String, String> params = new ArrayMap<>();
            params.put("id",String.valueOf(parkId));
            params.put("startTime", delay_day_startTime);         //出租开始时间
            params.put("endTime", delay_day_endTime);          //出租结束时间
            // Null remarks go out as empty strings; the start and end times go out as they are,
            // which may be null when no date was picked or loaded.
            params.put("rentRemark", editTextContent == null? "":editTextContent);          //出租出售说明
            params.put("sellRemark", editSellContent == null? "":editSellContent);
            // The switches are sent as "1" or "0", while dealData reads them back as the text "是".
            params.put("canRent", String.valueOf(isRent ? 1 : 0));             //是否出租
            params.put("canSell", String.valueOf(isSale ? 1 : 0));             //是否出售
            VolleyManager.RequestPost(StringUtils.urlMigrate("parking/rentSellSaveAJ.do"), "save_setting", params, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if(StringUtils.isResponseOK(code)){
                            Intent intent = new Intent(ParkSetingActivity.this, ParkSettingFinshActivity.class);
                            intent.putExtra("startTime", delay_day_startTime);
                            intent.putExtra("endTime", delay_day_endTime);
                            intent.putExtra("rentRemark",editTextContent);
                            intent.putExtra("sellRemark",editSellContent);
                            int canRent = isRent? 1 : 0;
                            int canSale = isSale? 1 : 0;
                            intent.putExtra("canRent",canRent);
                            intent.putExtra("canSell",canSale);
                            intent.putExtra("parkId",parkId);
                            startActivity(intent);
                            // Finishing here keeps the back button on the summary screen from
                            // returning to this edit form.
                            finish();

                        }
                    } catch (JSONException e) {
                        // Unparseable JSON is only logged, and the user stays on the form.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");

                }
            });
        }

    }

    /**
     * 初始化默认数据
     */
    private void initData() {
        if(AppController.getInstance().isNetworkConnected()) {
            // The space id is added straight into the query string; a success code passes the
            // "data" object to dealData, and any other code leaves the form at its defaults.
            VolleyManager.RequestGet(StringUtils.urlMigrate("parking/rentSell.do?id="+parkId), "parkRentDetai", new VolleyInterface(this) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if(StringUtils.isResponseOK(code)){
                            JSONObject data = jsonObject.optJSONObject("data");
                            dealData(data);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");

                }
            });
        }
    }

    /**
     * Fills the form from the server object. optString returns "" for missing keys, so absent
     * flags count as off and absent dates show blank.
     */
    private void dealData(JSONObject data) {
        // Each "." in the server date is turned into "-", and the result is used both for display
        // and as the value saveData sends back.
        String endTime = data.optString("endTime").replace(".","-");
        String startTime = data.optString("startTime").replace(".","-");
        String canRent = data.optString("canRent");
        String canSale = data.optString("canSell");

        // The server marks the flags with the text "是"; any other value, including empty, counts
        // as no.
        if(canRent.equals("是")){
            this.isRent = true;
            // Visibility and the flag are set here directly, not through the switch listener, so
            // the form is right whether or not setChecked fires it.
            switch_button_rent.setChecked(true);
            ll_rentRemarkConten.setVisibility(View.VISIBLE);
            ll_rentRemark.setVisibility(View.VISIBLE);
            li_endtime.setVisibility(View.VISIBLE);
            li_starttime.setVisibility(View.VISIBLE);

        }else {
            this.isRent = false;
            ll_rentRemark.setVisibility(View.GONE);
            ll_rentRemarkConten.setVisibility(View.GONE);
            li_endtime.setVisibility(View.GONE);
            li_starttime.setVisibility(View.GONE);

            switch_button_rent.setChecked(false);
        }
        if(canSale.equals("是")){
            this.isSale = true;

            ll_saleRemark.setVisibility(View.VISIBLE);
            ll_saleremarkConent.setVisibility(View.VISIBLE);
            switch_button_sale.setChecked(true);
        }else {
            this.isSale = false;

            ll_saleRemark.setVisibility(View.GONE);
            ll_saleremarkConent.setVisibility(View.GONE);
            switch_button_sale.setChecked(false);
        }

        tv_endtime.setText(endTime);
        tv_starttiem.setText(startTime);
        // The setText calls go through the text watchers, so editTextContent picks up the loaded
        // rent remark.
        mContent.setText(data.optString("rentRemark"));        //出租出售说明
        et_sale_content.setText(data.optString("sellRemark"));
        this.delay_day_startTime = startTime;
        this.delay_day_endTime = endTime;
    }

    /**
     * Passing -1 tests whether the text can scroll up and 1 whether it can scroll down, so this is
     * true whenever the content is taller than the box.
     */
    private boolean canVerticalScroll(EditText editText) {
        return editText.canScrollVertically(-1) || editText.canScrollVertically(1);
    }

    /**
     * Starts the screen without a "parkId" extra, so parkId falls back to 0.
     */
    public static void navTo(Context cxt) {
        Intent i = new Intent(cxt, ParkSetingActivity.class);
        cxt.startActivity(i);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name given here must match the one in onPause so the analytics start and end
        // pair up.
        UMengUtils.setUMengActNameResume("车位租售设置",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("车位租售设置",this);
    }
}
