/*
 * Payment screen for the Fee passed in the "fee" extra, with a "type" extra. It shows the fee
 * title and total, then posts the zone, user, type and amount to the coupon endpoint. If the
 * response's 1-based "index" selects a coupon in "valid", setLottery subtracts that coupon from
 * the stored total, rounds the result and writes it back into the fee. onActivityResult applies a
 * coupon returned for request code 100 in the same way. The pay button stays unclickable until the
 * coupon request answers, and the static instance points at the live screen until onDestroy.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Fee;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Lottery;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseProgressActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no PayActivity is alive.
     */
    public static PayActivity instance;
    private int type;
    private int id;
    public Button btn_payment;
    private Fee fee;
    /**
     * Holds the undiscounted amount read once from the fee. setLottery always subtracts from this
     * value, so a second coupon replaces the first: with a total of 50, a coupon of 5 and then one
     * of 10 give 40, not 35.
     */
    private Float total;
    private TextView tv_lottery, tv_money;
    private String get_data;
    private Lottery lottery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        cxt = this;
        // 记录当前activity
        instance = this;
        setTitle("付款");
        // Any exception during setup, for example from a missing "fee" extra at fee.getTitle(), is
        // printed and leaves the screen partly initialised.
        try {
            Intent intent = getIntent();
            fee = (Fee) intent.getSerializableExtra("fee");
            type = intent.getIntExtra("type", 0);
            setLeftBack();
            StatusBarUtils.setStatusBar(this);
            btn_payment = (Button) findViewById(R.id.btn_payment);

            btn_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        default:
                            break;
                    }
                }
            });

            // Stays unclickable until the coupon request answers (see the note in onMySuccess).
            btn_payment.setClickable(false);
            setUnCanceled();

            TextView title_name = (TextView) findViewById(R.id.tv_title);
            title_name.setText(fee.getTitle());

            tv_lottery = (TextView) findViewById(R.id.tv_lottery);
            TextView price_tv = (TextView) findViewById(R.id.tv_price);
            price_tv.setText("" + fee.getTotal());
            tv_money = (TextView) findViewById(R.id.tv_money);

            total = fee.getTotal();
            tv_money.setText("" + total);

            findViewById(R.id.li_lottery);

            Map<String, String> params = new ArrayMap<>();
            params.put("zone_id", String.valueOf(AppController.zid));
            params.put("uid", String.valueOf(AppController.uid));
            params.put("type", type + "");
            // Sends the fee's original total, because setLottery has not run yet at this point.
            params.put("money", fee.getTotal() + "");
            params.put("uid", String.valueOf(AppController.uid));
            if (AppController.getInstance().isNetworkConnected()) {
                VolleyManager.RequestPost(StringUtils.urlMigrate("lifePayCost/lotteryInfo.do"), "lot_list", params, new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            lottery = new Lottery();
                            JSONObject jObj = new JSONObject(result);
                            if (StringUtils.isResponseOK(jObj.optString("code"))) {
                                get_data = result;
                                JSONArray array;
                                array = jObj.optJSONArray("valid");
                                // The index is 1-based, and 0 means the server chose no coupon.
                                // For example, an index of 2 selects array element 1 below.
                                int index = jObj.optInt("index");
                                if (index != 0 && array != null && array.length() != 0) {
                                    tv_lottery.setTextColor(getResources().getColor(R.color.btn_yellow));
                                    JSONObject obj = (JSONObject) array.opt(index - 1);
                                    Double money = obj.optDouble("money");
                                    id = obj.optInt("id");
                                    setLottery(id, money);
                                } else {
                                    // With no chosen coupon, the label turns grey and the amount
                                    // stays at the full total.
                                    tv_lottery.setTextColor(getResources().getColor(R.color.gray_9));
                                    tv_lottery.setText("暂无可用优惠券");
                                }
                            } else {
                                T.showShort("无法获取优惠券");
                            }
                            // Enabled after any parsed response, even a non-OK code, and after a
                            // network error, but not after a parse exception or no network.
                            btn_payment.setClickable(true);
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A network error still enables the button, without any coupon applied.
                        T.showShort("服务器开小差");
                        btn_payment.setClickable(true);
                        dismiss();
                    }
                });
            } else {
                // 没有网络
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort("网络不给力");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the coupon in lottery, creating it if needed, and recomputes the payable amount from
     * total.
     */
    private void setLottery(int id, Double money) {
        if (lottery == null) {
            lottery = new Lottery();
        }
        lottery.setId(id);
        lottery.setMoney(money);
        tv_lottery.setText("减" + money + "元");
        // For example, a total of 19.9 with a coupon of 5 gives 14.9 after rounding half up to two
        // decimals.
        Double allm = total - money;
        BigDecimal b = new BigDecimal(allm);
        float af = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // The amount never drops to zero or below: a coupon of 30.5 against a total of 30 gives
        // -0.5, which becomes 0.01.
        if (af <= 0) {
            af = (float) 0.01;
        }
        // Overwrites the fee's total, so later readers of fee see the discounted amount, not the
        // original.
        fee.setTotal(af);
        tv_money.setText("" + af);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 returns the chosen coupon's "id" and "lot_money" extras. A null result
        // intent leaves the current coupon unchanged.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            Bundle bl = data.getExtras();
            id = bl.getInt("id");
            Double lot_money = bl.getDouble("lot_money");
            setLottery(id, lot_money);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("付款", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("付款", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
