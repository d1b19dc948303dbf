/*
 * Screen where a user reviews an activity order, chooses a quantity and a remark, and goes on to
 * payment. onCreate reads the activity id from the intent and picks the loading route: with no
 * stored user id it sets isLaqi, shows an SMS code dialog, and loads by mobile only after the code
 * is verified; otherwise it loads by the stored mobile. The data arrives in the view callback
 * getActOrderPayInfo, which fills the fields that click2PayBtn later passes to
 * PayHuiJinActivityNew. When the user has no account yet, the screen detours through
 * PerfectContactInfoActivity and reloads through onActivityResult. Two RxBus subscriptions react
 * to payment failure or success, and onDestroy releases them.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderPayInfo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviOrderPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayFulfilActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayHuiJinActivityNew;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.dialog.AuthCodeDialog;
import com.quadevio.aijiaxiaomei.widget.view.AddOrSubView;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * @Description 查看并支付活动
 */

public class ActiviOrderPayActivity extends BaseActivity implements ActiviOrderView {

    @BindView(R.id.tv_act_title)
    TextView tvTitle;
    @BindView(R.id.tv_act_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.tv_address_or_name)
    TextView tvAddressName;
    @BindView(R.id.tv_count_remark)
    TextView tvCountRemark;
    @BindView(R.id.asv_order_count)
    AddOrSubView mOrderCount;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;

    /**
     * Null until the first getActOrderPayInfo callback; the count listener and the pay button both
     * return early while it is null.
     */
    private ActOrderPayInfo mPayInfo;
    private ActiviOrderPersenter mOrderPersenter;
    private AuthCodeDialog mAuthCodeDialog;
    private int mDetailId;
    /**
     * Set only when no user id was stored at creation, then forwarded unchanged to the payment
     * screen.
     */
    private boolean isLaqi;
    /**
     * Stored account id read in onCreate; a value of 0 or less selects the SMS-verification path.
     */
    private int userId;
    //临时填楼号的用户id
    private int userIdTem;
    private int houseInfoId; //楼号
    private int zoneId; //小区id
    private String token;
    /**
     * Starts as the stored mobile and is overwritten with whatever number is typed in the code
     * dialog, both when requesting and when confirming a code.
     */
    private String mobileNum;
    /**
     * 完善联系信息页面的请求码
     */
    private final int REQUEST_CONTACT_INFO_CODE = 8755;
    private int eachLimit; //每个最多购买数量
    private Subscription mPayFailedSubscription;
    private Subscription mPaySuccessSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_activi_order);
        cxt = this;
        ButterKnife.bind(this);
        setSwipeBackEnable(true);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        setTitle("参加活动");

        mOrderPersenter = new ActiviOrderPersenter(this, this);
        mDetailId = getIntent().getIntExtra("detail_id", 0);

        userId = AppConfig.getInstance().getUid();
        mobileNum = AppConfig.getInstance().getMobile();
        if (userId <= 0) {
            isLaqi = true;
            // Both loads are issued at once: pay info by activity id only, while the dialog
            // collects a phone number for the later mobile-based reload.
            mOrderPersenter.getActOrderPayInfo(mDetailId);
            showAuthCodeDialog();
        } else {
            mOrderPersenter.getActOrderPayInfoOfMobile(mDetailId, mobileNum);
        }

        mOrderCount.setOnNumChangeListener(new AddOrSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int oldNum, int newNum) {
                // Skips recalculation until pay info with a non-empty unit amount has arrived.
                if (mPayInfo == null || !StringUtils.isNotEmpty(mPayInfo.amount)) return;
                String amountCount = mPayInfo.amount;
                // Total is unit price times the new count, for example amount "12.5" with newNum 3
                // gives 37.5 before money formatting.
                String totalMoney = "合计: ¥" + MoneyUtils.convert2Money(Float.parseFloat(mPayInfo.amount) * newNum);
                tvTotalMoney.setText(totalMoney);
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so leading and trailing spaces do not count
                // toward the limit.
                String remarkStr = s.toString().trim();
                if(StringUtils.isNotEmpty(remarkStr)) {
                    int length = remarkStr.length();
                    // Only shows a toast once the trimmed text reaches 100 characters; the text
                    // itself is left as typed.
                    if(length >= 100) {
                        T.showShort("备注最多100个汉字");
                    }
                }
            }
        });

        // Any event on this key opens the result screen in its failure form, with the current
        // mobileNum.
        mPayFailedSubscription = RxBus.getDefault().registOnUiThread("rx_bus_pay_failed")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        PayFulfilActivity.navTo(cxt, false, 0, mobileNum, "");
                    }
                });

        // Only String payloads on "pay_success" pass the filter, and any one of them closes this
        // screen.
        mPaySuccessSubscription = RxBus.getDefault().registOnUiThread("pay_success")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof String;
                    }
                })
                .cast(String.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String action) {
                        finish();
                    }
                });
    }

    private void showAuthCodeDialog() {
        // Built and shown only on the no-user-id path; the field is kept so later steps can
        // dismiss it.
        mAuthCodeDialog = new AuthCodeDialog(this, 0);
        mAuthCodeDialog.setOnAuthDialogBtnClickListener("确定", new AuthCodeDialog.OnAuthDialogBtnClickListener() {
            @Override
            public void clickConfirm(AuthCodeDialog dialog, String mobile,  String code) {
                if (AppController.getInstance().isNetworkConnected()) {
                    // The mobile and code are concatenated into the query without encoding before
                    // the URL is rewritten by urlMigrate.
                    String url = "sms/verifyCode?mobile=" + mobile + "&code=" + code + "&templateCode=SMS_158036108";
                    final String url_end = StringUtils.urlMigrate(url);
                    VolleyManager.RequestGet(url_end, "check_sms", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);
                                String Code = resultJsonObject.optString("code");
                                if (StringUtils.isResponseOK(Code)) {
                                    int values = resultJsonObject.optInt("data");
                                    // Only a response code accepted by isResponseOK with data
                                    // equal to 1 counts as verified; any other data value shows a
                                    // wrong-code toast, and a rejected response code shows
                                    // nothing.
                                    if (values == 1) {
                                        mAuthCodeDialog.dismiss();
                                        mobileNum = mobile;
                                        // Verification makes the typed number the current mobile
                                        // and reloads pay info for it, which can lead to the
                                        // contact-info detour in getActOrderPayInfo.
                                        mOrderPersenter.getActOrderPayInfoOfMobile(mDetailId, mobile);
                                    } else {
                                        T.showShort("验证码错误");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                        }
                    });
                } else {
                    T.showShort("请检查网络");
                }
            }

            @Override
            public void clickAuthCode(String mobile) {
                mobileNum = mobile;
                try {
                    if (AppController.getInstance().isNetworkConnected()) {
                        String url = "sms/generateCode?mobile=" + mobileNum + "&templateCode=SMS_158036108";
                        final String url_end = StringUtils.urlMigrate(url);
                        VolleyManager.RequestGet(url_end, "sms", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject resultJsonObject = new JSONObject(result);
                                    String Code = resultJsonObject.optString("code");
                                    if (StringUtils.isResponseOK(Code)) {
                                        // The server's data text is shown directly as the toast
                                        // message.
                                        T.showShort(resultJsonObject.optString("data"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onMyError(VolleyError error) {

                            }
                        });
                    } else {
                        T.showShort("请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort("发送短信出现错误... ");
                }
            }
        });
        mAuthCodeDialog.show();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void getActOrderPayInfo(ActOrderPayInfo result , boolean needContactInfo) {
        mPayInfo = result;
        // Screen fields, the ids sent to payment and the count limit are filled only for
        // registered users; otherwise they keep their previous values.
        if(mPayInfo.registered) {
            tvTitle.setText(mPayInfo.title);
            tvSubTitle.setText(mPayInfo.subtitle);
            tvAddressName.setText(mPayInfo.contact);
            tvCountRemark.setText("数量(每个最多" + mPayInfo.eachLimit + "份)");
            String totalMoney = "合计: ¥" + mPayInfo.amount;
            tvTotalMoney.setText(totalMoney);
            userIdTem = mPayInfo.userId;
            houseInfoId = mPayInfo.houseInfoId;
            zoneId = mPayInfo.zoneId;
            token = mPayInfo.token;
            eachLimit = mPayInfo.eachLimit;
            // Caps the add/sub control at the per-person limit, so the check in click2PayBtn is a
            // second guard.
            mOrderCount.setMaxNum(eachLimit);
        }
        //首次用手机验证获取数据，检查是否有用户数据，未注册，必须注册
        if(needContactInfo && !mPayInfo.registered && StringUtils.isNotEmpty(mobileNum)) {
            if(mAuthCodeDialog != null) mAuthCodeDialog.dismiss();
            Intent perfect = new Intent(this, PerfectContactInfoActivity.class);
            perfect.putExtra("mobile", mobileNum);
            startActivityForResult(perfect, REQUEST_CONTACT_INFO_CODE);
        }
    }

    @OnClick(R.id.btn_to_pay)
    public void click2PayBtn(View view){
        if (mPayInfo == null) return;
        int count = mOrderCount.getNum();
        // Rejects a count above eachLimit, for example 4 when the limit is 3, instead of opening
        // payment.
        if(count > mPayInfo.eachLimit) {
            T.showShort("不能超过最多 购买数量");
        } else {
            String remar = etRemark.getText().toString().trim();
            PayHuiJinActivityNew.navToByAaciviPay(this, mDetailId, count, mPayInfo.type, remar, userIdTem, zoneId, houseInfoId, isLaqi, token);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contact-info request that carries data is handled;
        // cancels and other request codes fall through to super.
        if(requestCode == REQUEST_CONTACT_INFO_CODE
                && Activity.RESULT_OK == resultCode && data != null) {
             // Missing extras default to 0 for the ids and null for the strings.
             int zone_id = data.getIntExtra("zone_id", 0); //小区id
             int house_id = data.getIntExtra("house_id", 0); //楼号id
             String name = data.getStringExtra("name");
             String type = data.getStringExtra("house_type");
             String address = data.getStringExtra("address");
             tvAddressName.setText(address);
            // Reloads pay info with the new contact details while the current info is still
            // unregistered; a registered result from that reload will then fill the screen.
            if(!mPayInfo.registered) {
                 mOrderPersenter.getPayInfoByRegister(mDetailId, mobileNum, zone_id, house_id, name, type);
             }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showError(String errorMsg) {
        L.e(errorMsg);
        T.showShort(errorMsg);
        // Every reported error closes the screen after it is logged and shown.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each subscription is released so RxBus events after destruction no longer run finish or
        // open a new screen.
        if (mOrderPersenter != null)
            mOrderPersenter.onDestroy();
        if (mPayFailedSubscription != null)
            mPayFailedSubscription.unsubscribe();
        if (mPaySuccessSubscription != null)
            mPaySuccessSubscription.unsubscribe();
        super.onDestroy();
    }
}
