/*
 * Loads the bills of one pay-cost rule and shows them as a grouped list, where tapping a bill asks
 * the host activity to open its charge detail. getInstance stores the rule id, estate values and
 * mode in the arguments. initView reads them back, attaches PaymentDetailAdapter to dtos and calls
 * initData, whose successful reply flows into showData. The host must be a PaymentForLifeActivity,
 * since showData and onBillClick both cast mActivity to it.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentForLifeActivity;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.BillDetailItemAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.PaymentDetailAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillByPayCostRuleDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillByPayCostRuleObject;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailFragment extends BaseFragment implements BillDetailItemAdapter.OnBillClickListener {


    @BindView(R.id.payment_detail_list)
    RecyclerView paymentDetailList;
    private PaymentDetailAdapter mAdapter;
    /**
     * The instance handed to the adapter in initView; showData clears and refills this same object
     * rather than assigning a new list.
     */
    private List<BillByPayCostRuleDTO> dtos = new ArrayList<>();
    private Integer payCostRuleId;
    private String estateType;
    private Integer estateId;
    /**
     * Request mode read from the "from" argument: 1 selects the billByPayCostRule endpoint and any
     * other value the FullPay one; PaymentPaidRecordFragment passes 2 as the last argument of
     * change2PaymentDetail.
     */
    private int mFrom;

    public int getmFrom() {
        return mFrom;
    }

    @Override
    public void initView() {
        Bundle arguments = getArguments();
        payCostRuleId = arguments.getInt("payCostRuleId");
        estateType = arguments.getString("estateType");
        estateId = arguments.getInt("estateId");
        mFrom = arguments.getInt("from");
        mAdapter = new PaymentDetailAdapter(dtos,mActivity,this);
        paymentDetailList.setAdapter(mAdapter);
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(1);
        itemDecoration.setDividerWidth(8);
        paymentDetailList.addItemDecoration(itemDecoration);
        mAdapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Sets the host title to the rule name, or an empty string when it is null, then replaces the
     * list contents; a null fee list leaves the list empty.
     */
    private void showData(BillByPayCostRuleObject billByPayCostRuleObject) {
        ((PaymentForLifeActivity) mActivity).newTitle(billByPayCostRuleObject.getPayCostRuleName() != null ? billByPayCostRuleObject.getPayCostRuleName() : "");
        dtos.clear();
        if (billByPayCostRuleObject.getFeeDetailByPayCostRule() != null) {
            dtos.addAll(billByPayCostRuleObject.getFeeDetailByPayCostRule());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // Worked case: mFrom 1 and rule 7 give
        // finance/lifeFee/billByPayCostRule.do?&zoneId=…&payCostRuleId=7&estateType=HOUSE_INFO&estateId=…,
        // with the zone id from AppController and the house id from AppConfig; any other mFrom
        // swaps in billByPayCostRuleFullPay.do.
        String url = (mFrom == 1?"finance/lifeFee/billByPayCostRule.do?":"finance/lifeFee/billByPayCostRuleFullPay.do?") + "&zoneId=" + AppController.getInstance().zid + "&payCostRuleId=" + payCostRuleId+"&estateType=HOUSE_INFO&estateId="+AppConfig.getInstance().getHouseId();
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "payment_record", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // Only code 111111 leads to a second, typed parse by Gson; a missing code
                        // or msg, or a body that is not JSON, throws JSONException, which is only
                        // printed, so nothing is shown.
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("111111")) {
                            Type type = new TypeToken<Result<BillByPayCostRuleObject>>() {
                            }.getType();
                            Result<BillByPayCostRuleObject> info = new Gson().fromJson(result, type);
                            BillByPayCostRuleObject billByPayCostRuleObject = info.data;
                            // A null data payload leaves the current list and title untouched.
                            if (billByPayCostRuleObject != null) {
                                showData(billByPayCostRuleObject);
                            }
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
            // Offline, no request is sent and the toast is posted on the UI thread.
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
        return R.layout.fragment_paygment_detail;
    }

    /**
     * Reloads an existing fragment with new values; only the fields change, and the arguments
     * Bundle is left as it was.
     */
    public void setNewInstance(Integer payCostRuleId,String estateType,Integer estateId,int from){
        this.payCostRuleId = payCostRuleId;
        this.estateType = estateType;
        this.estateId = estateId;
        this.mFrom = from;
        initData();
    }

    /**
     * payCostRuleId and estateId are unboxed by putInt, so passing null for either throws
     * NullPointerException.
     */
    public static PaymentDetailFragment getInstance(Integer payCostRuleId,String estateType,Integer estateId,int from) {
        PaymentDetailFragment paymentFragment = new PaymentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("payCostRuleId",payCostRuleId);
        bundle.putString("estateType",estateType);
        bundle.putInt("estateId",estateId);
        bundle.putInt("from",from);
        paymentFragment.setArguments(bundle);
        return paymentFragment;
    }

    /**
     * groupPosition picks the DTO in dtos and position picks the unit within its toPayUnitList;
     * that unit's id goes to the host activity to open the charge detail.
     */
    @Override
    public void onBillClick(View view, int position, int groupPosition) {
        ((PaymentForLifeActivity)mActivity).change2PaymentChargeDetail(dtos.get(groupPosition).getToPayUnitList().get(position).getId());
    }
}
