/*
 * Renewal screen for a parking space. It reads a Park from the intent, loads monthly and yearly
 * rates for the current zone on every resume, and lets the user pick the yearly option or a count
 * of months. setMoney derives the total and the new expiry date from the expiry parsed in
 * initView. productOrder then posts an order and passes a Fee, together with that expiry, to
 * PayUtil. PayUtil reports back through the handler, which closes the screen on code 100 or
 * re-enables the pay button on code 101.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.park.Park;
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentPark_Xu extends BaseProgressActivity {
	private Park park;
	private Fee fee = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static PaymentPark_Xu instance = null;
	private TextView tv_parkfee, tv_laterfee, tv_total, et_mnum;
	private LinearLayout line_choose;
	private ImageView iv_month, iv_year, iv_jia, iv_jian;
	/**
	 * Chooses between the rent rate keys and the car fee keys in init, and hides li_num in
	 * initView.
	 */
	private boolean iszu = false;
	/**
	 * total is written only by setMoney and is sent both as the order's money and as the Fee
	 * total.
	 */
	private double month_fee, year_fee, total;
	private Button btn_pay;
	/**
	 * Parsed from the current expiry text; if parsing fails they keep their earlier values, which
	 * are zero on first use.
	 */
	private int day, month, year;
	/**
	 * Starts as the current expiry text, is replaced with the new expiry by setMoney, and is
	 * passed to PayUtil.
	 */
	private String date;
	private MyHandler handler;
	/**
	 * Seconds since the epoch of the new expiry, written as a side effect of getNextDay.
	 */
	private Long expirce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_park_xu);
		cxt = this;
		instance = this;
		setTitle("续费");
		StatusBarUtils.setStatusBar(this);
		// PayUtil receives this handler in productOrder and posts the result codes back to it.
		handler = new MyHandler(new HandlerInterface() {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// payment succeeded
				case 100:
					finish();
					break;
				// payment failed, allow retry
				case 101:
					btn_pay.setClickable(true);
					break;
				default:
					break;
				}
			}
		});
		// initData must come first because initView dereferences park.
		initData();
		initView();
	}

	private void initView() {
		LinearLayout li_year = (LinearLayout) findViewById(R.id.li_year);
		LinearLayout li_month = (LinearLayout) findViewById(R.id.li_month);
		LinearLayout li_num = (LinearLayout) findViewById(R.id.li_num);
		line_choose = (LinearLayout) findViewById(R.id.line_choose);
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		TextView tv_num = (TextView) findViewById(R.id.tv_num);
		TextView tv_carnum = (TextView) findViewById(R.id.tv_carnum);
		TextView tv_expirce = (TextView) findViewById(R.id.tv_expirce);
		iv_year = (ImageView) findViewById(R.id.iv_year);
		iv_month = (ImageView) findViewById(R.id.iv_month);
		iv_jia = (ImageButton) findViewById(R.id.iv_jia);
		iv_jian = (ImageButton) findViewById(R.id.iv_jian);
		et_mnum = (TextView) findViewById(R.id.et_mnum);
		tv_parkfee = (TextView) findViewById(R.id.tv_parkfee);
		tv_laterfee = (TextView) findViewById(R.id.tv_laterfee);
		tv_total = (TextView) findViewById(R.id.tv_total);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_address.setText(AppConfig.getInstance().getAddress());
		li_year.setOnClickListener(payxuclick);
		li_month.setOnClickListener(payxuclick);
		iv_jia.setOnClickListener(payxuclick);
		iv_jian.setOnClickListener(payxuclick);
		btn_pay.setOnClickListener(payxuclick);
		tv_num.setText(park.getNum());
		tv_carnum.setText(park.getCar_num());
		date = DateUtil.getDateFromTime(park.getTime());
		tv_expirce.setText(date);
		// Relies on DateUtil giving year/month/day separated by slashes, in that order.
		String[] darray = date.split("/");
		try {
			year = Integer.parseInt(darray[0]);
			month = Integer.parseInt(darray[1]);
			day = Integer.parseInt(darray[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (iszu) {
			li_num.setVisibility(View.GONE);
		}
		setLeftBack();
	}

	/**
	 * A num of 12 means the yearly plan: total is year_fee rather than twelve times month_fee, and
	 * getNextDay with 11 moves the date twelve months ahead.
	 */
	private void setMoney(int num) {
		String newdate = "";
		if (12 == num) {
			total = year_fee;
			newdate = getNextDay(year, month, day, 11);
		} else {
			// BigDecimal keeps the product exact in decimal terms: a month_fee of 150.5 with num 3
			// gives 451.5, and the date moves three months past expiry.
			total = BigDecimal.valueOf(month_fee).multiply(BigDecimal.valueOf(num)).doubleValue();
			newdate = getNextDay(year, month, day, num - 1);
		}
		date = newdate;
		tv_total.setText("￥" + total);
	}

	/**
	 * Calendar months are zero-based, so j, the 1-based month from the text, is lowered by one for
	 * set(). Adding m + 1 with m = num - 1 therefore gives num months past expiry. For
	 * 2020/03/15: num 1 gives 2020/04/15, and num 12 adds 11 to give 2021/03/15.
	 */
	public String getNextDay(int i, int j, int k, int m) {
		Calendar calendar = Calendar.getInstance();
		// set(y, m, d) changes only the date fields, so the time of day stays at the current clock
		// time and ends up in expirce.
		calendar.set(i, j - 1, k);
		calendar.add(Calendar.MONTH, m + 1);
		Date nextDate = calendar.getTime();
		long time = nextDate.getTime();
		// Stores the instant in seconds; productOrder later hands it to PayUtil with the formatted
		// date.
		expirce = time / 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		String format = sdf.format(nextDate);
		L.d(format);
		return format;
	}

	private void initData() {
		iszu = getIntent().getBooleanExtra("iszu", false);
		park = (Park) getIntent().getSerializableExtra("park");
		fee = new Fee();
	}

	private void setFee(int inid, String title, String bid, String pid, float total) {
		fee.setInsert_id(inid);
		fee.setTitle(title);
		fee.setNumber(bid);
		fee.setId(pid);
		fee.setTotal(total);
	}

	/**
	 * Runs on every onResume, so rates are refetched each time the screen returns. A "[]" reply
	 * only dismisses the progress and leaves the old fees in place.
	 */
	public void init() {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.url("zone?id=" + AppController.zid), "str_obj_bills_month",
					new VolleyInterface(this.cxt) {

						@Override
						public void onMySuccess(String result) {
							try {
								if (result.equals("[]")) {
									dismiss();
								} else {
									JSONArray jsonArry = new JSONArray(result);
									JSONObject json = (JSONObject) jsonArry.get(0);
									if (iszu) {
										month_fee = json.optDouble("car_rent");
										year_fee = json.optDouble("rent_year");
									} else {
										month_fee = json.optDouble("cars_fee");
										year_fee = json.optDouble("cars_year");
									}
									tv_parkfee.setText("" + month_fee);
									tv_laterfee.setText("" + year_fee);
									String count = et_mnum.getText().toString();
									// A hidden line_choose means the yearly option is active, so
									// the yearly price is applied. Otherwise the current month
									// count is used, and an empty count leaves total unchanged.
									if (!line_choose.isShown()) {
										setMoney(12);
									} else {
										if (!count.equals("")) {
											int num = Integer.parseInt(count);
											setMoney(num);
										}
									}
									dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								setFailed();
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							T.showShort("服务器开小差");
							setFailed();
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
	 * Uses total, date and expirce as last set by setMoney. The server reply supplies bid and
	 * insert_id for the Fee. The pay button stays unclickable until the handler receives 101.
	 */
	public void productOrder(final String pid) {
		if (AppController.getInstance().isNetworkConnected()) {
			Map<String, String> params = new ArrayMap<>();
			params.put("zone_id", AppController.zid + "");
			params.put("house_id", AppConfig.getInstance().getHouseId() + "");
			params.put("money", total + "");
			VolleyManager.RequestPost(StringUtils.url("cars_pay"), "bills_parts", params, new VolleyInterface(cxt,
					true) {

				@Override
				public void onMySuccess(String result) {
					try {
						if (result.equals("[]")) {
							dismiss();
						} else {
							JSONObject json = new JSONObject(result);
							String bid = json.optString("bid");
							int inid = json.optInt("insert_id");
							setFee(inid, "停车费缴费-" + bid, bid, pid,
									Float.parseFloat(String.valueOf(total)));
							new PayUtil(cxt, handler, expirce, date).pay(fee);
							btn_pay.setClickable(false);
							dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						setFailed();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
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

	View.OnClickListener payxuclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The new count is applied only below 12, so months top out at 11. The icon swaps
			// happen at 2 for minus and at 11 for plus. Text that is not a number resets the count
			// to 1.
			case R.id.iv_jia: {
				try {
					int count = Integer.parseInt(et_mnum.getText().toString());
					count++;
					if (count < 12) {
						setMoney(count);
						et_mnum.setText("" + count);
					}
					if (count == 2) {
						iv_jian.setBackgroundResource(R.drawable.jian);
					}
					if (count == 11) {
						iv_jia.setBackgroundResource(R.drawable.jia_enable);
					}
				} catch (Exception e) {
					setMoney(1);
					et_mnum.setText("1");
				}
				break;
			}
			// The count is applied only above 0, so the minimum is 1. At 1 the minus icon changes,
			// and at 10 the plus icon is restored.
			case R.id.iv_jian: {
				try {
					int count = Integer.parseInt(et_mnum.getText().toString());
					count--;
					if (count > 0) {
						et_mnum.setText("" + count);
						setMoney(count);
					}
					if (count == 1) {
						iv_jian.setBackgroundResource(R.drawable.jian_enable);
					}
					if (count == 10) {
						iv_jia.setBackgroundResource(R.drawable.jia);
					}
				} catch (Exception e) {
					setMoney(1);
					et_mnum.setText("1");
				}
				break;
			}
			// Making line_choose visible is what init later uses to treat the screen as month
			// mode.
			case R.id.li_month: {
				String count = et_mnum.getText().toString();
				if (!count.equals("")) {
					int num = Integer.parseInt(count);
					setMoney(num);
				}
				line_choose.setVisibility(View.VISIBLE);
				iv_month.setBackgroundResource(R.drawable.iv_gou);
				iv_year.setBackgroundResource(R.drawable.iv_check_un);
				break;
			}
			// Hiding line_choose marks yearly mode for init.
			case R.id.li_year:
				setMoney(12);
				line_choose.setVisibility(View.GONE);
				iv_year.setBackgroundResource(R.drawable.iv_gou);
				iv_month.setBackgroundResource(R.drawable.iv_check_un);
				break;
			case R.id.btn_pay: {
				// The park id becomes the pid stored in the Fee.
				String id = park.getId() + "";
				productOrder(id);
				break;
			}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("续费", this);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("续费", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so no payment result reaches this activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		instance = null;
	}
}
