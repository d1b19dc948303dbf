/*
 * Lets a resident rent a parking spot by the month or the year and pay for it. onResume calls
 * init, which loads the zone's monthly and yearly fees and shows a running total. The click
 * listener switches between yearly and monthly mode and steps the month count, and each change
 * calls setMoney to refresh the total and the end date. Pressing pay with a plate entered opens a
 * confirm dialog. Confirming runs addCar, which registers the plate, then productOrder, which
 * creates the order for the current total and hands it to PayUtil; the payment flow reports back
 * through handler messages 100 and 101.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Fee;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.third.alipay.PayUtil;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.DateUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 租车位
 */
public class PaymentPark_Zu extends BaseProgressActivity {

    /**
     * Holds the month-count controls; whether it is shown is how the code tells monthly mode
     * (shown) from yearly mode (hidden).
     */
    private LinearLayout line_choose;
    private TextView tv_parkfee;//月租费
    private TextView tv_laterfee;//年租费
    private TextView tv_total;//总费用
    private ImageView iv_year;
    private ImageView iv_month;
    private ImageView iv_jia;
    private ImageView iv_jian;
    private TextView et_mnum;
    private EditText et_carnum;
    private Button btn_pay;

    /**
     * Set from insert_id in the add_car response and passed to productOrder, where it becomes the
     * fee id.
     */
    private int id; //添加车辆返回的id

    /**
     * year, month and day are filled in addCar from the current time, with a one-based month, and
     * setMoney reads them through getNextDay; until addCar runs they stay at their default of 0.
     */
    private int year;//年
    private int month;//月
    private int day;//日
    /**
     * Current time from DateUtil.getLongFromNow, used only to derive the date parts.
     */
    private Long time;
    /**
     * Seconds since the epoch of the rental end date; every getNextDay call writes it, and it is
     * handed to PayUtil.
     */
    private Long expirce;//到期时间（秒）

    private double month_fee;
    private double year_fee;
    /**
     * Amount set by the last setMoney call; sent as money in productOrder and copied into fee.
     */
    private double total;
    private MyHandler handler;
    /**
     * addCar first uses it for the current date, then setMoney overwrites it with the end date in
     * yyyy/MM/dd, which PayUtil receives.
     */
    private String date;
    private Fee fee = null;
    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static PaymentPark_Zu instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_park_zu);
        cxt = this;
        instance = this;
        setTitle("\u79df\u8f66\u4f4d");
        StatusBarUtils.setStatusBar(this);
        // Message 100 means the payment finished and closes the screen; 101 re-enables the pay
        // button that productOrder disabled.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100://支付完成
                        finish();
                        break;
                    case 101://可再次支付
                        btn_pay.setClickable(true);
                        break;
                }
            }
        });
        LinearLayout li_year = (LinearLayout) findViewById(R.id.li_year);
        LinearLayout li_month = (LinearLayout) findViewById(R.id.li_month);
        line_choose = (LinearLayout) findViewById(R.id.line_choose);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        /* 年租、月租选择标签 */
        iv_year = (ImageView) findViewById(R.id.iv_year);
        iv_month = (ImageView) findViewById(R.id.iv_month);
        /* 月数加减 */
        iv_jia = (ImageButton) findViewById(R.id.iv_jia);
        iv_jian = (ImageButton) findViewById(R.id.iv_jian);
        et_carnum = (EditText) findViewById(R.id.et_carnum);
        et_mnum = (TextView) findViewById(R.id.et_mnum);
        /* 价格 */
        tv_parkfee = (TextView) findViewById(R.id.tv_parkfee);
        tv_laterfee = (TextView) findViewById(R.id.tv_laterfee);
        tv_total = (TextView) findViewById(R.id.tv_total);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_address.setText(AppConfig.getInstance().getAddress());
        /* 点击事件 */
        findViewById(R.id.li_background).setOnClickListener(payxuclick);
        li_year.setOnClickListener(payxuclick);
        li_month.setOnClickListener(payxuclick);
        iv_jia.setOnClickListener(payxuclick);
        iv_jian.setOnClickListener(payxuclick);
        btn_pay.setOnClickListener(payxuclick);
        setLeftBack();

        // Created once and refilled by setFee for each order, so a second payment reuses the same
        // object.
        fee = new Fee();
    }

    /**
     * 获取指定日期加n个月后的日期
     *
     * @return 返回格式为 yyyy/MM/dd
     */
    public String getNextDay(int year, int month, int day, int n) {
        // Calendar months are zero-based, hence month - 1. Adding n + 1 months means callers pass
        // one less than the rental length: month 3 with n = 2 gives month 6, three months on. When
        // the target month is shorter, Calendar clamps the day.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        c.add(Calendar.MONTH, n + 1);
        Date d = c.getTime();
        // Every call updates expirce, so the most recent setMoney call decides the expiry sent to
        // payment.
        expirce = d.getTime() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String nextDay = format.format(d);
        L.d(nextDay);
        return nextDay;
    }

    //根据租车时长计算金额
    private void setMoney(int number) {
        // Twelve months is the yearly plan and is charged the flat year_fee rather than 12 ×
        // month_fee; the plus button stops at 11, so monthly counts never reach this branch.
        if (number == 12) {
            total = year_fee;
            date = getNextDay(year, month, day, 11);
        } else {
            // BigDecimal keeps the product exact before it returns to double, e.g. 0.1 × 3 gives
            // 0.3 rather than 0.30000000000000004.
            total = BigDecimal.valueOf(month_fee).multiply(BigDecimal.valueOf(number)).doubleValue();
            date = getNextDay(year, month, day, number - 1);
        }
        tv_total.setText("\uffe5" + total);
    }

    //填充费用信息
    private void setFee(int insertId, String title, String number, String id, float total) {
        fee.setInsert_id(insertId);
        fee.setTitle(title);
        fee.setNumber(number);//订单编号
        fee.setId(id);//费用ID
        fee.setTotal(total);
    }

    //从服务器获取月租费、年租费
    public void init() {
        // Without a network only a toast is shown, and the fee fields keep their previous values,
        // which are zero on the first load.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.url("zone?id=" + AppController.zid);
            VolleyManager.RequestGet(url, "str_obj_bills_month", new VolleyInterface(this.cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // An empty JSON array means there is no zone record, so the progress view
                        // is dismissed and the fees stay unset.
                        if (result.equals("[]")) {
                            PaymentPark_Zu.this.dismiss();
                            return;
                        } else {
                            JSONArray array = new JSONArray(result);
                            // Only the first element is read; optDouble yields NaN when a field is
                            // absent.
                            JSONObject data = (JSONObject) array.get(0);//获取服务器数据
                            /* 月租费、年租费字段 */
                            month_fee = data.optDouble("car_rent");
                            year_fee = data.optDouble("rent_year");

                            tv_parkfee.setText(month_fee + "");
                            tv_laterfee.setText(year_fee + "");

                            String s_months = et_mnum.getText().toString();
                            // Recomputes the total in the selected mode. Hidden means yearly;
                            // shown with a count means that many months; shown with an empty count
                            // leaves the total unchanged.
                            if (!line_choose.isShown()) {
                                setMoney(12);
                            } else if (!s_months.equals("")) {
                                int months = Integer.parseInt(s_months);
                                setMoney(months);
                            }

                            PaymentPark_Zu.this.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PaymentPark_Zu.this.setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("\u670d\u52a1\u5668\u5f00\u5c0f\u5dee");
                    PaymentPark_Zu.this.setFailed();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("\u7f51\u7edc\u4e0d\u7ed9\u529b");
                }
            });
        }
    }

    //添加车辆，成功后生成订单
    public void addCar(String number) {
        if (AppController.getInstance().isNetworkConnected()) {
            reShow();
            String url = StringUtils.url("add_car");
            Map<String, String> keyValues = new ArrayMap<>();
            keyValues.put("zone_id", AppController.zid + "");
            keyValues.put("house_id", AppConfig.getInstance().getHouseId() + "");
            // The plate exactly as typed; the click handler only checks that it is not empty.
            keyValues.put("car", number);
            VolleyManager.RequestPost(url, "str_obj_bills_month", keyValues, new VolleyInterface(this.cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        if (result.equals("[]")) {
                            new NoticeView(PaymentPark_Zu.this.cxt, "\u65e0\u6cd5\u751f\u6210\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d").show();
                            PaymentPark_Zu.this.dismiss();
                            return;
                        } else {
                            JSONObject o = new JSONObject(result);
                            id = o.optInt("insert_id");

                            /* 获取当前日期 */
                            time = DateUtil.getLongFromNow();
                            L.d("time = " + time);
                            date = DateUtil.getDateFromTime(time);
                            // Expects three slash-separated numbers in year/month/day order. If
                            // parsing fails, the previous parts stay and the exception is only
                            // logged.
                            String[] array = date.split("/");
                            try {
                                year = Integer.parseInt(array[0]);
                                month = Integer.parseInt(array[1]);
                                day = Integer.parseInt(array[2]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String s_months = et_mnum.getText().toString();
                            // Same mode check as init, now with the real start date, so date and
                            // expirce are current before the order is made.
                            if (!line_choose.isShown()) {
                                setMoney(12);
                            } else if (!s_months.equals("")) {
                                int months = Integer.parseInt(s_months);
                                setMoney(months);
                            }
                            // The order request runs only after the car is added, chaining the two
                            // calls.
                            productOrder(id + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PaymentPark_Zu.this.setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("\u670d\u52a1\u5668\u5f00\u5c0f\u5dee");
                    PaymentPark_Zu.this.setFailed();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("\u7f51\u7edc\u4e0d\u7ed9\u529b");
                }
            });
        }
    }

    //生成服务订单
    public void productOrder(final String id) {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.url("cars_pay");
            Map<String, String> keyValues = new ArrayMap<>();
            keyValues.put("zone_id", AppController.zid + "");
            keyValues.put("house_id", AppConfig.getInstance().getHouseId() + "");
            // The total's double string, e.g. 451.5.
            keyValues.put("money", total + "");
            VolleyManager.RequestPost(url, "bills_parts", keyValues, new VolleyInterface(this.cxt, true) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        if (result.equals("[]")) {
                            PaymentPark_Zu.this.dismiss();
                            return;
                        } else {
                            JSONObject object = new JSONObject(result);
                            String number = object.optString("bid");
                            int insert_id = object.optInt("insert_id");
                            // The fee id is the car insert_id from addCar and the order number is
                            // bid. The total reaches float by way of its decimal string.
                            setFee(insert_id, "\u79df\u8f66\u8d39\u7f34\u8d39-" + number, number, id, Float.parseFloat(String.valueOf(total)));
                            //调用支付
                            PayUtil pay = new PayUtil(PaymentPark_Zu.this.cxt, handler, expirce, date);
                            pay.pay(fee);
                            // The button stays disabled until the handler receives 101 from the
                            // payment flow.
                            btn_pay.setClickable(false);
                            PaymentPark_Zu.this.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PaymentPark_Zu.this.setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("\u670d\u52a1\u5668\u5f00\u5c0f\u5dee");
                    PaymentPark_Zu.this.setFailed();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("\u7f51\u7edc\u4e0d\u7ed9\u529b");
                }
            });
        }
    }

    /**
     * Asks the user to confirm the plate; only the confirm button goes on to addCar, while cancel
     * just closes the dialog.
     */
    public void showDialog(final String car_num) {

        final Dialog dialog = new Dialog(cxt, R.style.mask_dialog);

        LayoutInflater mInflater = LayoutInflater.from(cxt);
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_confirm, null);
        TextView cancel = (TextView) layout.findViewById(R.id.win_cannel);

        TextView tv_check = (TextView) layout.findViewById(R.id.win_title);
        tv_check.setText("\u786e\u8ba4\u8f66\u724c\u53f7\u586b\u5199\u6b63\u786e");
        /* 取消按钮 */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /* 确定按钮 */
        TextView confirm = (TextView) layout.findViewById(R.id.win_sure);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addCar(car_num);
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        dialog.show();
        // The width is set after show, once the dialog window's attributes exist, so the
        // bottom-anchored dialog spans the screen width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度铺满
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("\u79df\u8f66\u4f4d", this);

        // Runs on every resume, so the fees and total reload after returning from payment or from
        // the background.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("\u79df\u8f66\u4f4d", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all queued messages keeps a late 100 or 101 from reaching a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        instance = null;
    }

    View.OnClickListener payxuclick = new View.OnClickListener() {//点击事件
        @Override
        public void onClick(View v) {
            // This local month hides the field of the same name, so steps here never change the
            // start date parts.
            int month = 0;
            switch (v.getId()) {
                case R.id.li_background://点击背景
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏虚拟键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
                case R.id.li_year://点击年租
                    // Yearly mode hides the month controls, which init and addCar then read as
                    // yearly.
                    setMoney(12);//年租按12个月计
                    line_choose.setVisibility(View.GONE);
                    iv_year.setBackgroundResource(R.drawable.iv_gou);
                    iv_month.setBackgroundResource(R.drawable.iv_check_un);
                    break;
                case R.id.li_month://点击月租
                    String s_num = et_mnum.getText().toString();
                    if (!s_num.equals("")) {
                        month = Integer.parseInt(s_num);
                        setMoney(month);
                    }
                    line_choose.setVisibility(View.VISIBLE);
                    iv_month.setBackgroundResource(R.drawable.iv_gou);
                    iv_year.setBackgroundResource(R.drawable.iv_check_un);
                    break;
                // Adds one only while the result stays below 12, so the maximum is 11. From "10"
                // the count becomes 11 and the plus icon switches to jia_enable; from "11" it
                // stays at 11. Text that is not a number resets the count to 1.
                case R.id.iv_jia://点击加按钮
                    try {
                        month = Integer.parseInt(et_mnum.getText().toString());
                        month += 1;
                        if (month < 12) {
                            et_mnum.setText(month + "");
                            setMoney(month);
                        }
                        if (month == 2) {
                            iv_jian.setBackgroundResource(R.drawable.jian);
                        }
                        if (month == 11) {
                            iv_jia.setBackgroundResource(R.drawable.jia_enable);
                        }
                    } catch (Exception e) {
                        setMoney(1);
                        et_mnum.setText("1");
                    }
                    break;
                // Subtracts one only while the result stays above 0, so the minimum is 1. From "2"
                // the count becomes 1 and the minus icon switches to jian_enable; going from 11 to
                // 10 restores the plus icon to jia.
                case R.id.iv_jian://点击减按钮
                    try {
                        month = Integer.parseInt(et_mnum.getText().toString());
                        month -= 1;
                        if (month > 0) {
                            et_mnum.setText(month + "");
                            setMoney(month);
                        }
                        if (month == 1) {
                            iv_jian.setBackgroundResource(R.drawable.jian_enable);
                        }
                        if (month == 10) {
                            iv_jia.setBackgroundResource(R.drawable.jia);
                        }
                    } catch (Exception e) {
                        setMoney(1);
                        et_mnum.setText("1");
                    }
                    break;
                case R.id.btn_pay://点击支付
                    String license = et_carnum.getText().toString();
                    // Only an empty plate is rejected here; the dialog then asks the user to
                    // confirm what was typed.
                    if (license.equals("")) {
                        new NoticeView(cxt, "\u8bf7\u8f93\u5165\u8f66\u724c\u53f7").show();
                        return;
                    }
                    showDialog(license);
                    break;
                default:
                    break;
            }
        }
    };
}
