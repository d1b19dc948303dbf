/*
 * Lists a house's outstanding fee groups with checkboxes, keeps a running total of the selected
 * amounts, and submits the chosen items for payment. initView starts initData, which fetches the
 * bill bundle over Volley. On success, showData fills feeItemDTOS, builds the adapter and wires
 * the item-check, title and select-all listeners, each of which recomputes total2 from the
 * adapter's boolean list. The submit listener reads that same adapter state and total2. A
 * confirmed payment hands its result to the host activity, which must be a PaymentForLifeActivity.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.collection.ArrayMap;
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
import com.quadevio.aijiaxiaomei.ui.payment.adapter.BillByEstateAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillByHouseBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillInfoDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ChargePayResultBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.FeeItemDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.SubmitChargeBean;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumUtil;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillByHouseFragment extends BaseFragment {
    @BindView(R.id.bill_list)
    RecyclerView billList;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    @BindView(R.id.tv_total_all)
    TextView tvTotalAll;
    @BindView(R.id.tv_submit_pay)
    TextView tvSubmitPay;
    /**
     * Units gathered at submit time; cleared and refilled on every tap so repeated taps never
     * stack earlier picks.
     */
    private List<BillInfoDTO> selects = new ArrayList<>();
    /**
     * Created in showData, so it stays null until the first successful load; the submit listener
     * relies on total2 still being 0 until then.
     */
    private BillByEstateAdapter adapter;
    /**
     * Backing list shared with the adapter; index i here lines up with index i of
     * adapter.getBooleanlist() in every total loop.
     */
    private List<FeeItemDTO> feeItemDTOS = new ArrayList<>();
    private BillByHouseBean mBean;
    /**
     * Owed amount of the current selection as last computed; it starts from the server's totalOwe
     * and a value of 0 blocks submission.
     */
    private double total2 = 0;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_bill_list_by_house;
    }

    @Override
    public void initView() {
        // initData is asynchronous and the listener is registered at once, so a tap before the
        // response arrives finds total2 at 0 and does nothing.
        initData();
        tvSubmitPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero total, whether from no data yet or an empty selection, sends no request.
                if (total2 != 0) {
                    // With select-all ticked, every group's units are taken without consulting the
                    // per-row flags.
                    if (cbSelectAll.isChecked()) {
                        selects.clear();
                        for (int i = 0; i < adapter.getmData().size(); i++) {
                            selects.addAll(adapter.getmData().get(i).getToPayUnitList());
                        }
                    } else {
                        selects.clear();
                        for (int i = 0; i < adapter.getmData().size(); i++) {
                            // Otherwise only groups whose adapter flag at the same index is true
                            // contribute their units.
                            if (adapter.getBooleanlist().get(i)) {
                                selects.addAll(adapter.getmData().get(i).getToPayUnitList());
                            }
                        }
                    }
                    // Zone and house come from the same app-wide singletons used to build the
                    // fetch URL in initData.
                    SubmitChargeBean submitChargeBean = new SubmitChargeBean();
                    submitChargeBean.setZoneId(AppController.getInstance().zid);
                    submitChargeBean.setHouseInfoId(AppConfig.getInstance().getHouseId());
                    submitChargeBean.setToPayUnitList(selects);
                    submitCharge(submitChargeBean);
                }
            }
        });

    }

    private void submitCharge(SubmitChargeBean submitChargeBean) {

        // The whole bean travels as one JSON string under the single form field "jsonParam".
        Map<String, String> map = new ArrayMap<>();
        map.put("jsonParam", new com.google.gson.Gson().toJson(submitChargeBean));
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestPost(StringUtils.urlMigrate("finance/lifeFee/confirmToPay.do"), "payment_record", map, new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the code "111111" is handled as success; any other code shows the
                        // server's msg as a toast.
                        if (jsonObject.getString("code").equals("111111")) {
                            Type jsonType = new TypeToken<Result<ChargePayResultBean>>() {
                            }.getType();
                            Result<ChargePayResultBean> bean = new Gson().fromJson(result, jsonType);
                            // The typed result goes to the host activity; the cast throws
                            // ClassCastException if mActivity is some other activity.
                            ChargePayResultBean payResultBean = bean.data;
                            ((PaymentForLifeActivity) mActivity).change2SubmitCharge(payResultBean);
                        } else {
                            T.showShort(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing "code" or "msg" ends here with a stack trace
                        // and no message to the user.
                        e.printStackTrace();
                    }
                }

                // The body is empty, so a failed submit request shows no toast.
                @Override
                public void onMyError(VolleyError error) {

                }
            });
        } else {
            // When offline no request is sent; a short toast is posted to the UI thread instead.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // The query carries the zone id from AppController and the house id from AppConfig.
            VolleyManager.RequestGet(StringUtils.urlMigrate("finance/lifeFee/v2/billBagByHouse.do?" +
                    "&zoneId=" + AppController.zid + "&houseInfoId=" + AppConfig.getInstance().getHouseId()), "payment_record", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    Type jsonType = new TypeToken<Result<BillByHouseBean>>() {
                    }.getType();
                    Result<BillByHouseBean> bean = new Gson().fromJson(result, jsonType);
                    if (bean.code.equals("111111")) {
                        // mBean must be set before showData, which reads the fee list and totalOwe
                        // from it.
                        mBean = bean.data;
                        showData();
                    } else {
                        T.showShort(bean.msg);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                        // Request failures show a short server-error toast.
                        T.showShort("服务器开小差");
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void showData() {
        // Clearing first makes a reload replace the list instead of appending to it.
        feeItemDTOS.clear();
        feeItemDTOS.addAll(mBean.getFee());
        // The screen starts fully selected, which matches total2 being set from the server's
        // totalOwe just below.
        cbSelectAll.setChecked(true);
        // The first header total is the server's totalOwe string formatted by
        // NumberUtils.saveNumbser, not a sum computed on the device.
        tvTotalAll.setText(NumUtil.totalColor(getString(R.string.total_charge, NumberUtils.saveNumbser(mBean.getTotalOwe()))));
        // Double.valueOf throws NumberFormatException if totalOwe is not numeric text.
        total2 = Double.valueOf(mBean.getTotalOwe());
        adapter = new BillByEstateAdapter(feeItemDTOS, mActivity);
        adapter.setMListener(new BillByEstateAdapter.CheckItemClick() {
            @Override
            public void onItemCheckClick(View v, int position, boolean countAll, boolean isChecked) {
                // When the adapter reports isChecked, the total is rebuilt from every group
                // regardless of individual flags and select-all is ticked; owe amounts "10.5" and
                // "20" give 30.5, shown through NumUtil.twoPoint.
                if (isChecked) {
                    total2 = 0;
                    for (int i = 0; i < feeItemDTOS.size(); i++) {
                        total2 = total2 + Double.valueOf(feeItemDTOS.get(i).getOweAmount());
                    }
                    cbSelectAll.setChecked(true);
                    tvTotalAll.setText(NumUtil.totalColor(getString(R.string.total_charge, NumberUtils.saveNumbser(NumUtil.twoPoint(total2)))));
                } else {

                    // Otherwise select-all is cleared and only flagged groups count; flags [true,
                    // false] with owe amounts "10.5" and "20" give 10.5.
                    cbSelectAll.setChecked(false);
                    total2 = 0;
                    for (int i = 0; i < feeItemDTOS.size(); i++) {
                        if (adapter.getBooleanlist().get(i)) {
                            total2 = total2 + Double.valueOf(feeItemDTOS.get(i).getOweAmount());
                        }
                    }
                    tvTotalAll.setText(NumUtil.totalColor(getString(R.string.total_charge, NumberUtils.saveNumbser(NumUtil.twoPoint(total2)))));
                }

            }
        });
        // A title tap opens that group's payment detail, passing its rule id, estate type and
        // estate id, with 1 as the last argument.
        adapter.setTitleItemClickListener(new BillByEstateAdapter.TitleItemClickListener() {
            @Override
            public void onTitleItemClick(View v, int prosition) {
                ((PaymentForLifeActivity) mActivity).change2PaymentDetail(feeItemDTOS.get(prosition).getPayCostRuleId(),
                        feeItemDTOS.get(prosition).getRuleEstateType(), feeItemDTOS.get(prosition).getRuleEstateId(), 1);
            }
        });
        billList.addItemDecoration(new RecyclerViewItemDecoration(
                RecyclerView.VERTICAL, 8));

        billList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The CheckBox toggles itself before this click runs, so isChecked already holds the new
        // state.
        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticked: the adapter clears its flags, then the loop sums whatever flags remain
                // set.
                if (!cbSelectAll.isChecked()) {
                    cbSelectAll.setChecked(false);
                    adapter.unSelectAll();
                    total2 = 0;
                    for (int i = 0; i < feeItemDTOS.size(); i++) {
                        if (adapter.getBooleanlist().get(i)) {
                            total2 = total2 + Double.valueOf(feeItemDTOS.get(i).getOweAmount());
                        }
                    }
                    tvTotalAll.setText(NumUtil.totalColor(getString(R.string.total_charge, NumberUtils.saveNumbser(NumUtil.twoPoint(total2)))));
                } else {
                    // Ticked: the adapter selects every row and the total becomes the sum of all
                    // groups' owe amounts.
                    cbSelectAll.setChecked(true);
                    adapter.selectAll();
                    total2 = 0;
                    for (int i = 0; i < feeItemDTOS.size(); i++) {
                        total2 = total2 + Double.valueOf(feeItemDTOS.get(i).getOweAmount());
                    }
                    tvTotalAll.setText(NumUtil.totalColor(getString(R.string.total_charge, NumberUtils.saveNumbser(NumUtil.twoPoint(total2)))));

                }
                // The list refresh is posted 200 ms later on the calling thread's looper, after
                // the flags and total have been updated.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });

    }

}
