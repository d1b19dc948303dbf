/*
 * Visitor-pass request form: the visitor's name, party size, car choice and visit day are
 * collected, checked and posted to accessManage/guest/create.do. A successful reply opens
 * ThroughCodeActivity with the returned code and closes this screen. One click listener serves the
 * stepper buttons, the two car toggles and the submit button. Submitting starts a one-second Timer
 * whose message reaches MyHandler, which shows the progress dialog only while this activity is
 * current; onDestroy clears that handler so a late timer does nothing.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 访客申请
 */
public class ThroughActivity extends BaseActivity {

    /**
     * Points at the live screen from onCreate until onDestroy resets it to null.
     */
    public static ThroughActivity instance = null;

    private EditText et_pnum;//人数
    private EditText et_name;//称呼
    private TextView tv_wu, tv_you;//是否有车
    private MyHandler handler;
    private ProgressDialog progressDialog;

    /**
     * Overwritten in onCreate by the uid extra, which falls back to 0, so the initial 1 is never
     * read; the value is only forwarded to ThroughCodeActivity.
     */
    private int uid = 1;
    private boolean hasCar = false;//是否有车

    /**
     * Holds the picked day as text; submit reads it back and reslices it, so its character
     * positions drive the date check.
     */
    private TextView txt_select_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_through);
        cxt = this;
        instance = this;
        setTitle("访客申请");
        StatusBarUtils.setStatusBar(this);

        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                // What 1 is the only message sent, by the submit timer; the currentActivity check
                // keeps the dialog from appearing over another screen that came to the front
                // during the wait.
                if (msg.what == 1 && AppManager.getAppManager().currentActivity() == cxt) {
                    progressDialog.show();
                }

            }
        });
        AppManager.getAppManager().addActivity(cxt);

        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        setLeftBack();
        et_pnum = (EditText) findViewById(R.id.et_pnum);
        et_name = (EditText) findViewById(R.id.et_name);
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_wu = (TextView) findViewById(R.id.tv_wu);
        tv_you = (TextView) findViewById(R.id.tv_you);


        txt_select_day = (TextView) findViewById(R.id.txt_select_day);
        // Kept across picks so the picker reopens on the last chosen day; until the first pick it
        // starts from the current date.
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The label text comes from ITianLuoUtil while the calendar keeps the raw fields;
                // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored unchanged.
                String time = ITianLuoUtil.getTimeFromDateSet(year, monthOfYear, dayOfMonth);

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txt_select_day.setText(time);
            }
        };

        //选择日期
        findViewById(R.id.btn_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(cxt, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ImageButton iv_jian = (ImageButton) findViewById(R.id.iv_jian);//数量增加减少
        ImageButton iv_jia = (ImageButton) findViewById(R.id.iv_jia);//数量增加减少

        tv_tip.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.btn_yellow) + ">提示：</font><" +
                "font color=" + getResources().getColor(R.color.gray_9) + ">访客通行证只在到访当天有效，逾期请重新生成！</font"));

        iv_jian.setOnClickListener(throughclick);
        iv_jia.setOnClickListener(throughclick);
        tv_you.setOnClickListener(throughclick);
        tv_wu.setOnClickListener(throughclick);


        View button = findViewById(R.id.button);
        RippleUtil.init(button);
        button.setOnClickListener(throughclick);
    }

    //回退
    @Override
    public void onBackPressed() {
        // Back uses the base class's finishwithAnim instead of the default handling.
        finishwithAnim();
    }

    //按钮响应
    View.OnClickListener throughclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_jian:
                    try {
                        // Decrement never goes below 1: "3" becomes "2", but "1" would give 0 and
                        // the field is left as is. Empty or non-numeric text makes parseInt throw
                        // and resets the field to "1".
                        int num = Integer.parseInt(et_pnum.getText().toString());
                        num = num - 1;
                        if (num > 0) {
                            et_pnum.setText(num + "");
                        }
                    } catch (Exception e) {
                        et_pnum.setText("1");
                    }
                    break;
                case R.id.iv_jia:
                    try {
                        // Increment has no upper limit: "5" becomes "6", and empty or non-numeric
                        // text is replaced by "1".
                        String nums = et_pnum.getText().toString();
                        int num1 = Integer.parseInt(nums);
                        et_pnum.setText((num1 + 1) + "");
                    } catch (Exception e) {
                        et_pnum.setText("1");
                    }
                    break;
                case R.id.tv_wu:
                    // The two toggles act as a radio pair: the chosen one gets the blue text and
                    // the checked background, and the other is restored to gray text and the plain
                    // background.
                    hasCar = false;
                    tv_wu.setTextColor(getResources().getColor(R.color.blue_bd));
                    tv_wu.setBackgroundResource(R.drawable.through_item_gou);
                    tv_you.setTextColor(getResources().getColor(R.color.gray_7));
                    tv_you.setBackgroundResource(R.drawable.through_item);
                    break;
                case R.id.tv_you:
                    hasCar = true;
                    tv_you.setTextColor(getResources().getColor(R.color.blue_bd));
                    tv_you.setBackgroundResource(R.drawable.through_item_gou);
                    tv_wu.setTextColor(getResources().getColor(R.color.gray_7));
                    tv_wu.setBackgroundResource(R.drawable.through_item);
                    break;
                case R.id.button:
                    // Validation runs in order, name then day, and stops at the first failure
                    // before any dialog or request is made.
                    String name = et_name.getText().toString();
                    if (name.equals("")) {
                        T.showShort("请输入称呼");
                        return;
                    }

                    String day = txt_select_day.getText().toString();
                    String finalDay = null;
                    // Takes characters 0-3, 5-6 and 8-9 and joins them with slashes, so a
                    // ten-character year-month-day text with any separators becomes
                    // year/month/day. Text of three characters or fewer leaves finalDay null,
                    // which the next check reports as no day chosen.
                    if (day.length() > 3) {
                        finalDay = day.substring(0, 4) + "/" + day.substring(5, 7) + "/" + day.substring(8, 10);
                    }

                    if (StringUtils.isEmpty(finalDay)) {
                        T.showShort("请选择时间");
                        return;
                    }

                    // A new dialog is made for each submit, so the field is null until the first
                    // submit; the handler only shows it after this point.
                    progressDialog = new ProgressDialog(cxt);
                    progressDialog.setMessage(getString(R.string.progress));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The dialog is not shown at once but after one second, so a reply within that
                    // time finishes the activity, onDestroy nulls the handler and no dialog
                    // appears. After an error it appears with the failure text and can be
                    // dismissed by touching outside.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }, 1000);

                    // Party size is sent as the raw text in the field, and hasCar becomes "1" or
                    // "0".
                    Map<String, String> mapsin = new ArrayMap<String, String>();
                    mapsin.put("leader", name);
                    mapsin.put("num", et_pnum.getText().toString() + "");
                    if (hasCar) mapsin.put("hasCar", "1");
                    else mapsin.put("hasCar", "0");
                    mapsin.put("time", finalDay);
                    // finalDay is assigned twice, so the anonymous callback needs this final copy
                    // to send the same day on as the time extra.
                    final String requestDay = finalDay;
                    VolleyManager.RequestPost(StringUtils.urlMigrate("accessManage/guest/create.do"), "str_obj_postTask", mapsin, new VolleyInterface(cxt, true) {
                        @Override
                        public void onMySuccess(String result) {
                            // Any exception while reading the reply shows the server's msg text
                            // (or a failure text when the reply is not JSON) and lets the dialog
                            // be closed by touching outside.
                            JSONObject js = null;
                            try {
                                js = new JSONObject(result);
                                // A reply without a data object makes the next line throw, which
                                // the catch below turns into the server's msg text.
                                JSONObject data = js.optJSONObject("data");
                                String mcode = data.optString("code");
                                int id = data.optInt("id");
                                int type = data.optInt("type");
                                Intent it = new Intent(cxt, ThroughCodeActivity.class);
                                it.putExtra("uid", uid);
                                it.putExtra("code", mcode);
                                it.putExtra("time", requestDay);
                                it.putExtra("id", id);
                                it.putExtra("type", type);
                                // Dismiss only if the timer already showed it; then finish, so
                                // going back from the code screen does not return to this form.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                startActivity(it);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                finish();
                            } catch (Exception e) {
                                progressDialog.setCanceledOnTouchOutside(true);
                                T.showShort(js != null ? js.optString("msg") : "生成失败,请稍后再试!");
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // The dialog text is changed but the dialog is not closed; if the
                            // timer has not fired yet, it still shows after the one-second delay,
                            // now with this text.
                            progressDialog.setMessage("生成失败");
                            progressDialog.setCanceledOnTouchOutside(true);
                            T.showShort("生成失败,请稍后再试!");
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same name in onResume and onPause, so the two
        // calls stay paired.
        UMengUtils.setUMengActNameResume("访客申请", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("访客申请", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling the handler stops a timer that fires after
        // destruction from showing a dialog on a finished screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        AppManager.getAppManager().removeActivity(cxt);
        instance = null;
        cxt = null;
    }
}
