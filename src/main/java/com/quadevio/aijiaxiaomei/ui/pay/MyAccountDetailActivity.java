/*
 * Loads one bill by the id passed in the starting intent and shows its paid and unpaid amounts and
 * its grouped key/value detail lines. The electronic receipt row is shown only when the response
 * sets needShowElectronicBill to 1. Tapping that row opens a web page for the same bill id, with
 * app, client, version, user, house, zone and token added as query parameters. A single request in
 * onCreate fills the screen; there is no reload path.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.AccountDetailEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.TV;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.util.List;

import org.json.JSONObject;

public class MyAccountDetailActivity extends BaseProgressActivity {

    @BindView(R.id.tv_pay_money)
    TextView mTvPayMoney;
    @BindView(R.id.tv_not_pay_money)
    TextView mTvNotPayMoney;
    @BindView(R.id.ll_detail_list)
    LinearLayout mLlDetailListView;
    @BindView(R.id.rl_ele_receipt)
    RelativeLayout rl_ele_receipt;

    /**
     * Read from the "id" extra and defaults to 0 when the extra is missing. The same value is used
     * for both the detail request and the receipt page.
     */
    private int billId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_detail);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
        setLeftBack();
        setTitle("账单详情");
        if (getIntent() != null) {
            billId = getIntent().getIntExtra("id", 0);
        }

        initData();
    }

    private void initData() {
        VolleyManager.RequestGet(StringUtils.urlMigrate("money/billDetail.do?billId=" + billId), "history_orders",
                new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only an OK code leads to parsing; "data" is read as a string and
                            // parsed again, and a missing field throws into the catch below.
                            if (StringUtils.isResponseOK(object.optString("code"))) {
                                JSONObject regData = new JSONObject(object.getString("data"));
                                AccountDetailEntity entity = new Gson().fromJson(regData.toString(), AccountDetailEntity.class);
                                if (entity != null) {
                                    // Both amounts go through MoneyUtils.convert2Money and then
                                    // the string_money format, so the currency layout comes from
                                    // that resource.
                                    mTvPayMoney.setText(String.format(getString(R.string.string_money),
                                            MoneyUtils.convert2Money(entity.realAmount)));
                                    mTvNotPayMoney.setText(String.format(getString(R.string.string_money),
                                            MoneyUtils.convert2Money(entity.financialIncome)));

                                    // info is a list of groups. Example: [[a, b], [c]] adds
                                    // separator, a, b, separator, c, which is five children, each
                                    // group preceded by a 10dp line.
                                    if (entity.info != null && entity.info.size() > 0) {
                                        // Old rows are cleared first so that running this again
                                        // does not duplicate the detail lines.
                                        mLlDetailListView.removeAllViews();
                                        View view0;
                                        LayoutInflater inflater = LayoutInflater.from(cxt);
                                        for (List<TV> infoList : entity.info) {
                                            view0 = inflater.inflate(R.layout.layout_10dp_line, null);
                                            mLlDetailListView.addView(view0);

                                            for (TV tv : infoList) {
                                                View v = inflater.inflate(R.layout.kv_list_item_view, null);
                                                TextView tvKey = v.findViewById(R.id.tv_key);
                                                TextView tvValue = v.findViewById(R.id.tv_value);
                                                tvKey.setText(tv.text);
                                                tvValue.setText(tv.value);
                                                mLlDetailListView.addView(v);
                                            }
                                        }
                                    }

                                    // Only the value 1 shows the receipt row; any other value,
                                    // including a missing field read as 0, hides it.
                                    if (entity.needShowElectronicBill == 1) {
                                        rl_ele_receipt.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_ele_receipt.setVisibility(View.GONE);
                                    }
                                }
                                // dismiss() runs for every OK response, even when Gson returns
                                // null and nothing is filled in.
                                dismiss();
                            } else {
                                setFailed(object.optString("msg"));
                                T.showShort(object.optString("msg"));
                            }
                        } catch (Exception e) {
                            setFailed();
                            T.showShort(e.toString());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        setFailed();
                        // The Volley error's message is shown as is, which can be null when the
                        // error carries none.
                        T.showShort(error.getMessage());
                    }
                });
    }

    @OnClick(R.id.rl_ele_receipt)
    public void eleReceipt(View view) {
        //跳转h5页面，传递billId
        String url = "household/electronicBilling.do?billId=" + billId;
        String params = "app=AJ&client=Android&version=" + AppController.p_version + "&outerType=users&userId="
                + AppController.uid + "&houseInfoId=" +
                AppConfig.getInstance().getKeyInt("house_id") + "&zoneId="
                + AppConfig.getInstance().getKeyInt("zone_id")
                + "&token=" + AppConfig.getInstance().getToken();
        // The path literal already contains "?billId=", so this check always takes the "&" branch
        // and the parameters follow billId.
        if (url.contains("?")) {
            url += "&" + params;
        } else {
            url += "?" + params;
        }
        // urlMigrate turns the relative path into the final address before the web view opens it.
        MainWebViewActivity.navTo(cxt, StringUtils.urlMigrate(url), "电子回执", 0,
                false, false, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("账单详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("账单详情", this);
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; there is no receiver or subscription here to release.
        super.onDestroy();
    }

}
