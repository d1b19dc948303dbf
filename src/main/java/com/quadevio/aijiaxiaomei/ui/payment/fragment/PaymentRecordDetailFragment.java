/*
 * Shows one payment record: its amount, payment id, time, channel, invoice and receipt text, plus
 * a list of its sub-items. getInstance stores the record id in the arguments. initView reads it,
 * attaches BPaymentSubDetailDTOAdapter to detailDTOS and calls initData, which requests
 * finance/payment/bDetail.do with that id and hands a 111111 reply to showData. setNewInstance
 * repeats the request for another id on the same fragment.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.os.Bundle;
import android.widget.RelativeLayout;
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
import com.quadevio.aijiaxiaomei.ui.payment.adapter.BPaymentSubDetailDTOAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BPaymentSubDetailDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PaymentRecordDetailBean;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordDetailFragment extends BaseFragment {

    @BindView(R.id.tv_total_number)
    TextView tvTotalNumber;
    @BindView(R.id.tv_charge_id)
    TextView tvChargeId;
    @BindView(R.id.tv_time_payment)
    TextView tvTimePayment;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.tv_receipt)
    TextView tvReceipt;
    @BindView(R.id.layout_receipt)
    RelativeLayout layoutReceipt;
    @BindView(R.id.tv_acquittance)
    TextView tvAcquittance;
    @BindView(R.id.layout_acquittance)
    RelativeLayout layoutAcquittance;
    @BindView(R.id.recyler_list)
    RecyclerView recylerList;
    private BPaymentSubDetailDTOAdapter mAdapter;
    /**
     * The list handed to the adapter in initView; showData clears and refills this same instance.
     */
    private List<BPaymentSubDetailDTO> detailDTOS = new ArrayList<>();
    private Integer id;

    @Override
    public void initView() {
        // Requires arguments from getInstance; without them getArguments returns null and this
        // throws NullPointerException.
        id = getArguments().getInt("id");
        mAdapter = new BPaymentSubDetailDTOAdapter(detailDTOS);
        recylerList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Changes only the id field, not the arguments Bundle, then reloads.
     */
    public void setNewInstance(Integer id){
        this.id = id;
        initData();
    }

    /**
     * Every text field except the total falls back to an empty string when its value is null, and
     * the payment id is turned into text with String.valueOf. The sub-item list is emptied first,
     * so a null subList leaves it empty.
     */
    private void showData(PaymentRecordDetailBean paymentRecordDetailBean) {
        tvTotalNumber.setText(paymentRecordDetailBean.getTotalAmount());
        tvChargeId.setText(paymentRecordDetailBean.getPaymentId() != null?String.valueOf(paymentRecordDetailBean.getPaymentId()):"");
        tvTimePayment.setText(paymentRecordDetailBean.getPayTime() != null?paymentRecordDetailBean.getPayTime():"");
        tvPayType.setText(paymentRecordDetailBean.getPayChannel() != null?paymentRecordDetailBean.getPayChannel():"");
        tvReceipt.setText(paymentRecordDetailBean.getInvoice() != null?paymentRecordDetailBean.getInvoice():"");
        tvAcquittance.setText(paymentRecordDetailBean.getReceipt() != null?paymentRecordDetailBean.getReceipt():"");
        detailDTOS.clear();
        if (paymentRecordDetailBean.getSubList() != null) {
            detailDTOS.addAll(paymentRecordDetailBean.getSubList());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Worked case: id 42 requests finance/payment/bDetail.do?id=42 through
            // StringUtils.urlMigrate, tagged payment_record like the other two fragments here.
            VolleyManager.RequestGet(StringUtils.urlMigrate("finance/payment/bDetail.do?id=" + id), "payment_record", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // The code is read from a JSONObject first; only 111111 triggers the typed
                        // Gson parse, and any other code shows the server's msg as a toast.
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("111111")) {
                            Type type = new TypeToken<Result<PaymentRecordDetailBean>>() {
                            }.getType();
                            Result<PaymentRecordDetailBean> info = new Gson().fromJson(result, type);
                            PaymentRecordDetailBean paymentRecordDetailBean = info.data;
                            showData(paymentRecordDetailBean);
                        } else {
                            T.showShort(jsonObject.getString("msg"));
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
        } else {
            // Offline, nothing is sent and the toast is posted on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }
    @Override
    public int getContentViewId() {
        return R.layout.fragment_payment_record_detail;
    }

    /**
     * id is unboxed by putInt, so null throws NullPointerException.
     */
    public static PaymentRecordDetailFragment getInstance(Integer id) {
        PaymentRecordDetailFragment detailFragment = new PaymentRecordDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id",id);
        detailFragment.setArguments(args);
        return detailFragment;
    }
}
