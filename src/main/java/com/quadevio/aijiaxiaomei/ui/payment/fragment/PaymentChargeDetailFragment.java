/*
 * Loads one charge bill by id and shows its title, amounts, discount, paid mark and line items.
 * getInstance stores the id in the arguments, and initView reads it and calls initData. initData
 * fetches the bill over Volley and, on a success code with non-null data, passes it to showData,
 * which fills the bound views. setNewInstance swaps the id and fetches again without touching the
 * arguments.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.ChargeOrderDetailAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ChargeBillDetailBean;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChargeDetailFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_discount)
    TextView tvDiscount;
    @BindView(R.id.iv_full_pay)
    ImageView ivFullPay;
    @BindView(R.id.tv_owe)
    TextView tvOwe;
    @BindView(R.id.tv_owe_amount)
    TextView tvOweAmount;
    @BindView(R.id.tv_real)
    TextView tvReal;
    @BindView(R.id.tv_real_amount)
    TextView tvRealAmount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Set from the arguments in initView or by setNewInstance and appended to the URL as is, so a
     * null id is sent as "billId=null".
     */
    private Integer billId;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_payment_order_detail;
    }

    @Override
    public void initView() {
        Bundle arguments = getArguments();
        // Expects construction through getInstance; without arguments getArguments returns null
        // and this line throws, and a missing key gives 0.
        billId = arguments.getInt("billId");
        initData();
    }

    private void showData(ChargeBillDetailBean bean) {

        // Title and owed total fall back to empty text when null.
        tvTitle.setText(bean.getTitle() == null ? "" : bean.getTitle());
        tvTotal.setText(bean.getOughtAmount() == null ? "" : bean.getOughtAmount().toString());
        // The discount line shows only for a positive amount, such as 5.00 producing "已优惠5.00元";
        // zero hides it. This amount, the owe amount and the real amount are read without null
        // checks, so the response must carry them.
        if (bean.getDiscountAmount().doubleValue()>0){
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("已优惠"+bean.getDiscountAmount().toString()+"元");
        }else {
            tvDiscount.setVisibility(View.GONE);
        }
        if (bean.getPaid()) {
            //已完成付费
            ivFullPay.setVisibility(View.VISIBLE);
        } else {
            ivFullPay.setVisibility(View.GONE);
        }
        tvOweAmount.setText(bean.getOweAmount().toString());
        tvRealAmount.setText(bean.getRealAmount().toString());
        // The adapter is replaced only when the list has items; for a null or empty list, any
        // adapter already set stays in place.
        if (bean.getList() != null && bean.getList().size() != 0) {
            ChargeOrderDetailAdapter adapter = new ChargeOrderDetailAdapter(bean.getList());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void initData() {

        // Builds "finance/bill/detail.do?billId=<id>", which StringUtils.urlMigrate then turns
        // into the full request URL.
        String url = "finance/bill/detail.do?";
        url = url + "billId=" + billId;
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "payment_record", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the code "111111" leads to parsing; any other code shows the
                        // server's msg.
                        if (jsonObject.getString("code").equals("111111")) {
                            Type jsonType = new TypeToken<Result<ChargeBillDetailBean>>() {
                            }.getType();
                            Result<ChargeBillDetailBean> bean = new Gson().fromJson(result, jsonType);
                            final ChargeBillDetailBean data = bean.data;
                            // A success response with null data leaves the screen unchanged.
                            if (data != null) {
                                showData(data);
                            }
                        } else {
                            T.showShort(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON or a missing "code" or "msg" is only printed, and the
                        // user sees nothing.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // Offline, no request is made and a short network toast is posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    /**
     * Reloads in place for another bill; the views must already be bound, because showData writes
     * to them when the response arrives.
     */
    public void setNewInstance(Integer billId) {
        this.billId = billId;
        initData();
    }

    /**
     * Stores the id under "billId" for initView to read; putInt unboxes id, so a null id throws
     * NullPointerException here.
     */
    public static PaymentChargeDetailFragment getInstance(Integer id) {
        PaymentChargeDetailFragment fragment = new PaymentChargeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("billId",id);
        fragment.setArguments(bundle);
        return fragment;
    }
}
