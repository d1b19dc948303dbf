/*
 * Shows the charges passed in a ChargePayResultBean with their total, lets the user pick a payment
 * method, and starts an in-app payment. initView reads the bean from the arguments, fills the list
 * and the total, and wires the submit button and the two checkboxes, which exclude each other. It
 * also asks the server which methods are offered and reveals their rows. On submit, a PayParamBean
 * built from the bean is posted to get payment parameters, which go to ZFBPayUtils for the Alipay
 * route or to the WeChat SDK. Results come back on two RxBus topics and are handled in
 * judgePayCode; commitCharge stays disabled while a request is pending.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.third.alipay.PayResult;
import com.quadevio.aijiaxiaomei.third.alipay.ZFBPayUtils;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentForLifeActivity;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.SubmitChangeAdpter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ChargePayResultBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ConfirmToPaySubjectXObjectDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PayParamBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PropertyChargeSubjectXObjectParam;
import com.quadevio.aijiaxiaomei.ui.payment.bean.chekPayWayResponseData;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SubmitChargeFragment extends BaseFragment{
    /**
     * Charges being paid. initView reads it from the arguments and setNewInstance can replace it;
     * setPayParam, showData and setTotal all read it.
     */
    private ChargePayResultBean resultBean;
    @BindView(R.id.charge_list)
    RecyclerView chargeList;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.rl_wx)
    RelativeLayout rlWx;
    @BindView(R.id.rl_ali)
    RelativeLayout rlAli;
    @BindView(R.id.cb_wechat_pay)
    CheckBox cbWechatPay;
    @BindView(R.id.cb_ali_pay)
    CheckBox cbAliPay;

    @BindView(R.id.relative_bottom)
    RelativeLayout relativeBottom;

    @BindView(R.id.commit_charge)
    TextView commitCharge;

    private SubmitChangeAdpter mAdapter;
    /**
     * Backing list of mAdapter; showData changes it in place.
     */
    private List<ConfirmToPaySubjectXObjectDTO> confirmToPaySubjectXObjectDTOS = new ArrayList<>();
    /**
     * Holds the two RxBus subscriptions made in bindRx. They are cleared in onDestroyView so pay
     * results stop reaching a view that has been destroyed.
     */
    private CompositeSubscription mPaySubscriptions = new CompositeSubscription();


    /**
     * Stores the bean in the arguments under the key initView reads, so it is restored when the
     * framework recreates the fragment.
     */
    public static SubmitChargeFragment getInstance(ChargePayResultBean bean) {
        SubmitChargeFragment fragment = new SubmitChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ChargePayResultBean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_submit_charge;
    }

    @Override
    public void initView() {
        // Subscriptions are added on each initView and cleared in onDestroyView, so each view
        // lifetime has its own pair.
        bindRx();
        // Requires the fragment to have been created through getInstance; without arguments,
        // getArguments() returns null.
        resultBean = getArguments().getParcelable("ChargePayResultBean");
        mAdapter = new SubmitChangeAdpter(confirmToPaySubjectXObjectDTOS, mActivity);
        chargeList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        showData();
        setTotal();

        commitCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block double submission; the branches below or the request
                // callbacks turn it back on.
                commitCharge.setEnabled(false);
                // getCheckSautes rereads the checkboxes on each call and returns 0 for Alipay, 1
                // for WeChat or 3 for neither. When neither is checked, every call shows the
                // prompt again.
                if (0 == getCheckSautes()) {
                    getAlipayData(setPayParam("ALI_PAY_IN_APP"), "ALI_PAY_IN_APP");
                } else if (1 == getCheckSautes()) {
                    // The WeChat route is taken only if the WeChat app package is installed;
                    // otherwise the button is re-enabled at once.
                    boolean ifinstall = isWeixinAvilible(getActivity());
                    if (ifinstall) {
                        getAlipayData(setPayParam("WX_PAY_IN_APP"), "WX_PAY_IN_APP");
                    } else {
                        commitCharge.setEnabled(true);
                        T.showShort("您尚未安装微信");
                    }
                } else {
                    // 未选择支付方式时再次提示
                    commitCharge.setEnabled(true);
                    getCheckSautes();
                }

            }
        });
        initCheck();
        getPayWay();
    }

    /**
     * 生成请求参数
     */
    private PayParamBean setPayParam(String payWay) {
        // Copies zone, house, owner, the chosen payWay and the owed total from resultBean. For
        // each subject, only subjectId and toPayUnitList are copied into a new param. resultBean
        // and its subject list must be non-null.
        PayParamBean bean = new PayParamBean();
        bean.setZoneId(AppController.getInstance().zid);
        bean.setHouseInfoId(AppConfig.getInstance().getHouseId() + "");
        bean.setOwnerId(AppController.getInstance().uid);
        bean.setPayWay(payWay);
        bean.setTotalPayAmount(resultBean.getOweAmount());
        List<PropertyChargeSubjectXObjectParam> list = new ArrayList<>();
        for (int i = 0; i < resultBean.getSubjectXObjectList().size(); i++) {
            PropertyChargeSubjectXObjectParam param = new PropertyChargeSubjectXObjectParam();
            param.setSubjectId(resultBean.getSubjectXObjectList().get(i).getSubjectId());
            param.setToPayUnitList(resultBean.getSubjectXObjectList().get(i).getToPayUnitList());
            list.add(param);
        }
        bean.setSubjectXObjectList(list);

        return bean;
    }

    /**
     * 获得当前选中的支付方式
     */
    private int getCheckSautes() {
        // Starts at 0 and checks Alipay first, so Alipay wins if both were checked. The result is
        // 1 when only WeChat is checked and 3 when neither is; there is no 2.
        int i = 0;
        if (cbAliPay.isChecked()) {
            i = 0;
        } else if (cbWechatPay.isChecked()) {
            i = 1;
        } else if (!cbAliPay.isChecked() && !cbAliPay.isChecked()) {
            i = 3;
            T.showShort("请选择支付方式");
        }

        return i;
    }

    private void initCheck() {

        // 监听支付宝多选框
        cbAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbWechatPay.setChecked(false); // 选中此项，其他项为不选中状态
                }
            }
        });

        // 监听微信多选框
        cbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbAliPay.setChecked(false); // 选中此项，其他项为不选中状态
                }
            }
        });

    }

    /**
     * 获得支持的支付方式
     */

    private void getPayWay() {

        // The zone id is sent as a query parameter on a GET request.
        final String url = "finance/lifeFee/payMethodOfAj.do?zoneId=" + String.valueOf(AppConfig.getInstance().getKeyInt("zone_id"));

        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "payment_wx", new VolleyInterface(mActivity) {

                @Override
                public void onMySuccess(String response) {
                    Log.d("respnse", "response:" + response);

                    // Rows are only made visible here, for entries whose code is ALI or WX;
                    // nothing in this file hides them again.
                    chekPayWayResponseData data = new Gson().fromJson(response, chekPayWayResponseData.class);
                    if (data.getCode().equals("111111")) {

                        for (int i = 0; i < data.getData().size(); i++) {
                            if (data.getData().get(i).getCode().equals("ALI")) {
                                rlAli.setVisibility(View.VISIBLE);
                            }
                            if (data.getData().get(i).getCode().equals("WX")) {
                                rlWx.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        T.showShort(data.getMsg());
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitCharge.setEnabled(true);
                    T.showShort("网络不给力");
                }
            });

        }
    }


    /**
     * Maps the result status to a UI reaction. 9000 tells the host PaymentForLifeActivity to
     * switch to its success screen; the cast requires that host. 8000 shows the pending message
     * and keeps submit disabled. 6001, 6002 and any other status re-enable submit with their own
     * messages.
     */
    private void judgePayCode(PayResult result) {
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            ((PaymentForLifeActivity) mActivity).chang2PaidSuccess();

        } else if (TextUtils.equals(result.getResultStatus(), "8000")) {
            T.showShort("支付结果确认中");
            // Keeps submit disabled while the result is still being confirmed, so no second
            // payment can start.
            commitCharge.setEnabled(false);

        } else if (TextUtils.equals(result.getResultStatus(), "6001")) {
            commitCharge.setEnabled(true);
            T.showShort("您已取消支付");

        } else if (TextUtils.equals(result.getResultStatus(), "6002")) {
            commitCharge.setEnabled(true);
            T.showShort("网络异常");

        } else {
            commitCharge.setEnabled(true);
            T.showShort("支付失败");

        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() unsubscribes both subscriptions but leaves the composite usable, so the next
        // view's bindRx can add new ones.
        mPaySubscriptions.clear();
    }

    private void bindRx() {
        // Both topics deliver to the same handler. The filter drops any object that is not a
        // PayResult, so the cast after it cannot fail.
        mPaySubscriptions.add(RxBus.getDefault().registOnUiThread("pay_success_finish").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object aBoolean) {
                return PayResult.class.isInstance(aBoolean);
            }
        }).cast(PayResult.class).subscribe(new Action1<PayResult>() {
            @Override
            public void call(PayResult bean) {
                judgePayCode(bean);
            }
        }));
        mPaySubscriptions.add(RxBus.getDefault().registOnUiThread("PAY_filed").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object aBoolean) {
                return PayResult.class.isInstance(aBoolean);
            }
        }).cast(PayResult.class).subscribe(new Action1<PayResult>() {
            @Override
            public void call(PayResult bean) {
                judgePayCode(bean);
            }
        }));

    }


    /**
     * Used for both payment routes: the whole PayParamBean is serialized as JSON into a single
     * jsonParam form field and posted. On success, the payWay decides which SDK receives the
     * returned data.
     */
    private void getAlipayData(PayParamBean bean, final String payWay) {

        Map<String, String> params = new ArrayMap<>();


        params.put("jsonParam", new Gson().toJson(bean));

        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestPost(StringUtils.urlMigrate("finance/lifeFeePay/pullUpPayParam.do"), "payment_record", params, new VolleyInterface(mActivity) {

                @Override
                public void onMySuccess(String response) {
                    Log.d("respnse", "response:" + response);
                    // Re-enabled as soon as any response arrives, before the SDK payment starts.
                    commitCharge.setEnabled(true);
                    // Parsed into a raw Result, so data is a generic Gson value. The Alipay route
                    // passes its toString() on; the WeChat route parses the raw response again
                    // with org.json to get data as a JSONObject.
                    Result result = new Gson().fromJson(response, Result.class);

                    if (result.code.equals("111111")) {

                        if (payWay.equals("ALI_PAY_IN_APP")) {
                            ZFBPayUtils.pay(mActivity, result.data.toString(), "", 0);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject mWXJsonObject = jsonObject.optJSONObject("data");
                                callWX2Pay(mWXJsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        T.showShort(result.msg);
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    commitCharge.setEnabled(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitCharge.setEnabled(true);
                    T.showShort("网络不给力");
                }
            });

        }
    }

    /**
     * 设置合计
     */
    private void setTotal() {
        // Fills the total string with the owed amount, or with an empty string when the bean or
        // its amount is null.
        tvTotal.setText(getString(R.string.total_charge, resultBean != null && resultBean.getOweAmount() != null ? resultBean.getOweAmount() : ""));
    }

    private void showData() {
        // Cleared first, so a bean with no subjects leaves the list empty.
        confirmToPaySubjectXObjectDTOS.clear();
        if (resultBean != null && resultBean.getSubjectXObjectList() != null && resultBean.getSubjectXObjectList().size() != 0) {
            confirmToPaySubjectXObjectDTOS.clear();
            confirmToPaySubjectXObjectDTOS.addAll(resultBean.getSubjectXObjectList());
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Replaces the charges on an existing fragment and redraws the list and total without touching
     * the arguments. Call it only after initView, since showData and setTotal use mAdapter and
     * tvTotal.
     */
    public void setNewInstance(ChargePayResultBean bean) {
        this.resultBean = bean;
        showData();
        setTotal();
    }


    /**
     * Builds a PayReq from the lowercase keys of the server's data object. The API is created and
     * registered with the appid from that same object before the request is sent.
     */
    private void callWX2Pay(JSONObject data) {

        IWXAPI iwxapi;

        String appId = data.optString("appid"); //微信APPID

        iwxapi = WXAPIFactory.createWXAPI(getContext(), appId, false);
        iwxapi.registerApp(appId);
        PayReq request = new PayReq();//调起微信的请求对象


        request.appId = data.optString("appid");
        request.partnerId = data.optString("partnerid");
        request.timeStamp = data.optString("timestamp");
        request.prepayId = data.optString("prepayid");
        request.packageValue = data.optString("package");
        request.nonceStr = data.optString("noncestr");
        request.sign = data.optString("sign");

        iwxapi.sendReq(request);
    }
  /**
   * Scans every installed package for com.tencent.mm. Returns true on the first match, and false
   * when the list is null or has no match.
   */
  public static boolean isWeixinAvilible(Context context) {
    final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
     List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
    if (pinfo != null) {
     for (int i = 0; i < pinfo.size(); i++) {
    String pn = pinfo.get(i).packageName;
     if ("com.tencent.mm".equals(pn)) {
         return true;
                }
                }
            }
    return false;
     }

}
