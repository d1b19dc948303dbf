/*
 * Fetches the fee bags returned for the current house and shows them as one flat list, with a
 * title row before each estate's fees. initView attaches EstateFeeBagDTOAdapter to allFee and
 * calls initData. A 111111 reply is parsed by Gson and flattened by showData. Tapping a row passes
 * that row's rule id, estate type and estate id to the host PaymentForLifeActivity through
 * change2PaymentDetail.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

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
import com.quadevio.aijiaxiaomei.ui.payment.adapter.EstateFeeBagDTOAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.EstateFeeBagDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.FeeItemDTO;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPaidRecordFragment extends BaseFragment implements EstateFeeBagDTOAdapter.OnEstateClickListener {

    @BindView(R.id.list_paid_record)
    RecyclerView listPaidRecord;
    private EstateFeeBagDTOAdapter mAdapter;
    /**
     * Flat list of title and fee rows; onEstateClick indexes it by adapter position, so its order
     * must match what is shown.
     */
    private List<FeeItemDTO> allFee = new ArrayList<>();

    @Override
    public void initView() {
        mAdapter = new EstateFeeBagDTOAdapter(mActivity,allFee);
        listPaidRecord.addItemDecoration(new RecyclerViewItemDecoration(1));
        listPaidRecord.setAdapter(mAdapter);
        mAdapter.setOnEstateClickListener(this);
        mAdapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Example: estate A with two fees and estate B with one give five rows: title A, fee, fee,
     * title B, fee. Each fee from the reply is marked NORMAL in place before being appended, and a
     * null or empty list just clears the rows.
     */
    private void showData(List<EstateFeeBagDTO> estateFeeList) {
        allFee.clear();
        if (estateFeeList != null && estateFeeList.size() != 0) {
            for(int i = 0;i< estateFeeList.size();i++){
                FeeItemDTO estateTitle = new FeeItemDTO();
                estateTitle.setTitle(estateFeeList.get(i).getEstateName());
                estateTitle.setItemType(EstateFeeBagDTOAdapter.TITLE);//设置为datasource类型——父标题类型
                allFee.add(estateTitle);//将fee的父类型标题加到list里面
                for(int j = 0 ; j < estateFeeList.get(i).getFee().size() ;j++){
                    estateFeeList.get(i).getFee().get(j).setItemType(EstateFeeBagDTOAdapter.NORMAL);
                }
                allFee.addAll(estateFeeList.get(i).getFee());
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    private void initData() {
        // Only the zone id and the house id from AppConfig, sent as houseInfo, are passed; no rule
        // id is sent for this listing.
        String url = "finance/lifeFee/billBagByHouseFullPay.do?"+"&zoneId=" + AppController.getInstance().zid + "&houseInfo="+AppConfig.getInstance().getHouseId();
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "payment_record", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("111111")) {
                            Type type = new TypeToken<Result<List<EstateFeeBagDTO>>>() {
                            }.getType();
                            Result<List<EstateFeeBagDTO>> info = new Gson().fromJson(result, type);
                            List<EstateFeeBagDTO> estateFeeList = info.data;
                            // data goes to showData even when null, and showData then clears the
                            // list.
                            showData(estateFeeList);
                        } else {
                            T.showShort(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed body, or a missing code or msg, ends here with a printed
                        // trace and no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // Offline, no request is made and the toast is posted on the UI thread.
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
        return R.layout.fragment_paid_record;
    }

    /**
     * The values follow the order of PaymentDetailFragment.getInstance; as a from value, 2 would
     * select the FullPay endpoint there, since only 1 picks billByPayCostRule.
     */
    @Override
    public void onEstateClick(View view, int position) {
        ((PaymentForLifeActivity)mActivity).change2PaymentDetail(allFee.get(position).getPayCostRuleId(),allFee.get(position).getRuleEstateType(),allFee.get(position).getRuleEstateId(),2);
    }
}
