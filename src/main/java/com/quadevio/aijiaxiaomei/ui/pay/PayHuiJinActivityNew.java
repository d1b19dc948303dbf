/*
 * Shows a payment screen for a bill, a shared activity payment or a marketing-activity purchase,
 * loads its charge items, discounts and payment methods from the server, and starts payment.
 * onCreate reads billIdStr, whose value selects the URLs used by both initData and pay, wires the
 * advance-payment switch, subscribes to RxBus payment results, then calls initData. initData fills
 * payInfoEntity, totalAmount, mChargeItemList and the item and method rows; clickItemRule and the
 * switch listener then adjust totalAmount and discountJsonLists, which pay reads to build the
 * order request. pay hands the server reply to ZFBPayUtils or the WX SDK, and bindRx routes the
 * reported outcome to judgePayCode.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.pay.DiscountRuleEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PayInfoEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PayItemEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PayMethodNew;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PaymentVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.third.alipay.PayResult;
import com.quadevio.aijiaxiaomei.third.alipay.ZFBPayUtils;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.FrequentClick;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.suke.widget.SwitchButton;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Relies on BaseProgressActivity for cxt, dismiss, setFailed, setUnCanceled and finishwithAnim,
 * which the methods below call on load success, on failure and when the screen should close.
 */
public class PayHuiJinActivityNew extends BaseProgressActivity {

    /**
     * Holds one inflated row per charge item, and row i always matches mChargeItemList index i;
     * clickItemRule depends on that match to find the row for a tapped item.
     */
    @BindView(R.id.ll_pay_base_view) LinearLayout llPayBaseView;
    /**
     * Shows totalAmount, the net sum after discounts and, with the switch on, after the advance
     * deduction; pay parses this text back as the amount to charge.
     */
    @BindView(R.id.tv_money) TextView tvMoney;//合计金额
    /**
     * The advance-payment switch: its state decides whether advanceAmount is taken off
     * totalAmount, and it is sent to the server as useAdvanceMoney 1 or 0.
     */
    @BindView(R.id.sb_pay) SwitchButton sbPay;
    @BindView(R.id.tv_deduction_money) TextView tvDeductionMoney;
    /**
     * Holds one row per online payment method, built by addPayMethod; each row's click handler
     * walks these children to reset their check icons.
     */
    @BindView(R.id.li_pay_type_views) LinearLayout llPayMethods;

    @BindView(R.id.btn_payment) Button btnPayment;
    /**
     * Shows the gross amount before the advance deduction: set from payInfoEntity.totalAmount on
     * load and recomputed in the discount picker listener.
     */
    @BindView(R.id.tv_amount_pay) TextView mTvAmountPay;//付款金额

    /**
     * Sent as paymentPlatform. It is set by the default method or a tap, and pay refuses to
     * continue while it is empty. The value WX goes to the WX SDK; any other value goes to
     * ZFBPayUtils.
     */
    private String mPayType;//选中的支付方式
    /**
     * The chosen discounts, at most one entry per thingId and type pair for each productId. Built
     * in clickItemRule and serialized as discountJson in pay; it stays null until the first
     * successful load.
     */
    private ArrayList<DiscountRuleEntity> discountJsonLists;//参加优惠的
    /**
     * Gate for pay: it opens once a discount is picked or cleared, when pay finds nothing to pick,
     * or after the one-time reminder dialog.
     */
    private boolean isSelectDiscount;
    /**
     * Either a real bill id or one of FROM_ACTIVE and FROM_ACTIVI_PAY; the value selects both the
     * load URL and the order URL.
     */
    private String billIdStr;//账单Id

    public static final String FROM_ACTIVE = "active";//通用的分享补缴

    /**
     * Set in initData only when billIdStr is FROM_ACTIVI_PAY and stays 0 otherwise; pay and
     * callZFB2Pay pass it on as it is.
     */
    private int mActiviId;//活动id
    private int mBuyCount;//活动购买数量
    private String mActiviType;//活动类型

    public static final String FROM_ACTIVI_PAY = "from_activi_pay";//活动的

    /**
     * RxBus event name; bindRx sends PayResult payloads posted under it to judgePayCode, and pay
     * also posts a Boolean under it.
     */
    public static final String PAY_SUCCESS_FINISH = "pay_success_finish";
    /**
     * Posted by pay once the server reports the order as already paid.
     */
    public static final String PAY_SUCCESS = "pay_success";
    /**
     * Created on the first discount tap and then reused; each tap replaces its picker items and
     * listener.
     */
    private OptionsPopupWindow pwOptions;//优惠选择的

    /**
     * The same list as payInfoEntity.chargeItemList, set only when that list is non-empty;
     * clickItemRule ignores taps while this is null.
     */
    private List<PayItemEntity> mChargeItemList;
    /**
     * Collects the three RxBus subscriptions from bindRx so that onDestroy can end them together.
     */
    private CompositeSubscription mPaySubscriptions = new CompositeSubscription();

    /**
     * 跳转到缴费页面
     * @param cxt
     * @param paymentVO
     */
    public static void navTo(Context cxt, String id, PaymentVO paymentVO) {
        // Route for bills and the shared activity flow. Passing FROM_ACTIVE as id makes initData
        // and pay read paymentVO; any other id is sent as billIdStr.
        Intent intent = new Intent(cxt, PayHuiJinActivityNew.class);
        intent.putExtra("billIdStr", id);
        intent.putExtra("payment_vo", paymentVO);
        cxt.startActivity(intent);
    }

    /**
     * 从活动的付款跳转过来
     * @param cxt
     * @param detailId
     * @param buyCount
     * @param activiType
     * @param zoneId
     */
    public static void navToByAaciviPay(Context cxt, int detailId, int buyCount, String activiType,
                                        String remarks, int userId, int zoneId, int houseInfoId, boolean isLaqi, String token) {
        // Sets billIdStr to FROM_ACTIVI_PAY so that initData reads detail_id and detail_buy_count.
        // With isLaqi true, both requests go through RequestGetTem with userId, zoneId,
        // houseInfoId and token instead of RequestGet.
        Intent intent = new Intent(cxt, PayHuiJinActivityNew.class);
        intent.putExtra("billIdStr", FROM_ACTIVI_PAY);
        intent.putExtra("detail_id", detailId);//活动
        intent.putExtra("detail_buy_count", buyCount);
        intent.putExtra("activi_type", activiType);
        intent.putExtra("remarks", remarks);
        intent.putExtra("userId", userId);
        intent.putExtra("zoneId", zoneId);
        intent.putExtra("houseInfoId", houseInfoId);
        intent.putExtra("isLaqi", isLaqi);
        intent.putExtra("token", token);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_hui_jin_activity_new);
        // Views must be bound here before initViewListener and initData touch them.
        ButterKnife.bind(this);
        setSwipeBackEnable(false);
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        setTitle("付款");
        setLeftBack();
        if (getIntent() != null) {
            // Read before initData branches on it. A null value matches neither sentinel, so the
            // bill URL is used.
            this.billIdStr = getIntent().getStringExtra("billIdStr");
        }
        // Order matters: the switch listener first, then the RxBus subscriptions, then the request
        // whose callbacks fill the views.
        initViewListener();
        bindRx();
        initData();
    }

    private void initViewListener() {
        // Keeps totalAmount net of the advance: with a current total of 100 and an advance of 30,
        // switching on gives 70 and switching off restores 100. Does nothing until payInfoEntity
        // has loaded.
        sbPay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (payInfoEntity != null) {
                    if (isChecked) {
                        totalAmount = totalAmount - payInfoEntity.advanceAmount;
                    } else {
                        totalAmount = totalAmount + payInfoEntity.advanceAmount;
                    }
                    tvMoney.setText(MoneyUtils.convert2Money(totalAmount));
                }

            }
        });
    }


    /**
     * PAY_SUCCESS_FINISH and PAY_filed both feed judgePayCode, which decides success or failure
     * from the result status and not from the event name.
     */
    private void bindRx() {
        //支付完成后通知
        mPaySubscriptions.add(RxBus.getDefault().registOnUiThread(PAY_SUCCESS_FINISH)
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // Drops payloads that are not PayResult, such as the Boolean that pay
                        // posts under PAY_SUCCESS_FINISH, so the cast below cannot fail.
                        return PayResult.class.isInstance(o);
                    }
                })
                .cast(PayResult.class)
                .subscribe(new Action1<PayResult>() {
                    @Override
                    public void call(PayResult payResult) {
                        judgePayCode(payResult);
                    }
                }));
        //支付失败后通知
        mPaySubscriptions.add(RxBus.getDefault().registOnUiThread("PAY_filed")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return PayResult.class.isInstance(o);
                    }
                })
                .cast(PayResult.class)
                .subscribe(new Action1<PayResult>() {
                    @Override
                    public void call(PayResult payResult) {
                        judgePayCode(payResult);
                    }
                }));
        //活动支付成功后，关闭该页面
        mPaySubscriptions.add(RxBus.getDefault().registOnUiThread("pay_huodong_success_finish")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return PayResult.class.isInstance(o);
                    }
                })
                .cast(PayResult.class)
                .subscribe(new Action1<PayResult>() {
                    @Override
                    public void call(PayResult payResult) {
                        // Closes the screen without looking at the status inside the payload.
                        finish();
                    }
                }));
    }


    /**
     * Server reply parsed in initData and null until then; every amount calculation reads
     * advanceAmount from it.
     */
    private PayInfoEntity payInfoEntity;
    /**
     * The payable sum after discounts. While the switch is on, advanceAmount is already
     * subtracted, so code that shows the gross sum adds advanceAmount back.
     */
    private float totalAmount;
    private void initData() {
        // When offline, this shows a toast and leaves the screen without data; nothing retries the
        // load.
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        // A relative path, later passed through StringUtils.urlMigrate; it stays empty if the
        // FROM_ACTIVE intent carries no paymentVO.
        String url = "";
        boolean isLaqi = getIntent().getBooleanExtra("isLaqi", false);
        if(FROM_ACTIVE.equals(billIdStr)) {
            PaymentVO paymentVO = (PaymentVO)getIntent().getSerializableExtra("payment_vo");
            if(paymentVO != null) {
                // Title, activityId and payAmount come from paymentVO and are appended as they
                // are.
                url = "money/coupon/confirmPayInfoNoBill.do?productId=29&title=" + paymentVO.getTitle() + "&activityId=" + paymentVO.getActivityId() + "&payAmount=" + paymentVO.getTotalMoney();
            }
        } else if(FROM_ACTIVI_PAY.equals(billIdStr)) {
            Intent intent = getIntent();
            mActiviId = intent.getIntExtra("detail_id", 0);
            mBuyCount = intent.getIntExtra("detail_buy_count", 0);
            mActiviType = intent.getStringExtra("activi_type");
            // The activity id and buy count are kept in fields because pay reuses them in the
            // order URL, and callZFB2Pay passes mActiviId on.
            url = "money/marketingActivity/confirmPayInfoMa.do?detailId="
                    + mActiviId + "&buyNum=" + mBuyCount;
        } else {
            url = "money/coupon/confirmPayInfoWithBill.do?billIdStr=" + billIdStr;
        }

        // Both branches parse the reply the same way and differ only in the request call. The Laqi
        // call passes identity values from the intent, which default to 0 or null.
        if (isLaqi) {
            int userId = getIntent().getIntExtra("userId", 0);
            int zoneId = getIntent().getIntExtra("zoneId", 0);
            int houseInfoId = getIntent().getIntExtra("houseInfoId", 0);
            String token = getIntent().getStringExtra("token");
            VolleyManager.RequestGetTem(StringUtils.urlMigrate(url), "pay_hui", userId, zoneId, houseInfoId, token, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONObject object = new JSONObject(jsonObject.getString("data"));
                            payInfoEntity = new Gson().fromJson(object.toString(), PayInfoEntity.class);
                            // The capacity is only a hint, and the list starts empty, meaning no
                            // discount is chosen. A null chargeItemList throws here and lands in
                            // the catch below.
                            discountJsonLists = new ArrayList<DiscountRuleEntity>(payInfoEntity.chargeItemList.size());
                            totalAmount = payInfoEntity.totalAmount;
                            mTvAmountPay.setText("¥" + MoneyUtils.convert2Money(totalAmount));
                            // The deduction label shows the smaller of total and advance: a total
                            // of 100 with an advance of 30 shows 30, and a total of 20 with an
                            // advance of 30 shows 20.
                            if (payInfoEntity.totalAmount > payInfoEntity.advanceAmount) {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.advanceAmount) + "元");
                            } else {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.totalAmount) + "元");
                            }
                            // The notice is hidden only when the advance is negative.
                            mYuFuNotice.setVisibility(payInfoEntity.advanceAmount >= 0 ? View.VISIBLE : View.GONE);
                            // The switch starts on whenever there is any advance.
                            sbPay.setChecked(payInfoEntity.advanceAmount > 0);//默认
                            // With a total of 100 and an advance of 30, tvMoney shows 70 while
                            // mTvAmountPay still shows 100.
                            totalAmount = totalAmount - payInfoEntity.advanceAmount;
                            tvMoney.setText(MoneyUtils.convert2Money(totalAmount));

                            if(payInfoEntity.chargeItemList != null && payInfoEntity.chargeItemList.size() > 0) {
                                mChargeItemList = payInfoEntity.chargeItemList;

                                // Clearing first keeps child positions equal to list indexes when
                                // the data is loaded again.
                                llPayBaseView.removeAllViews();//先移除，以前的view
                                LayoutInflater inflater = LayoutInflater.from(cxt);
                                int size = payInfoEntity.chargeItemList.size();

                                for (int i = 0; i < size; i++) {
                                    PayItemEntity payItemEntity = payInfoEntity.chargeItemList.get(i);
                                    final View child = inflater.inflate(R.layout.pay_type_item_layout, null);
                                    // The index tag lets the click handler find the matching
                                    // charge item and row in clickItemRule.
                                    child.setTag(Integer.valueOf(i));
                                    ((TextView)(child.findViewById(R.id.tv_pay_name))).setText(payItemEntity.title);
                                    ((TextView)(child.findViewById(R.id.tv_pay_money))).setText(MoneyUtils.convert2Money(payItemEntity.financialIncome));
                                    TextView tvPayRuleTips = (TextView) child.findViewById(R.id.tv_pay_rule);
                                    tvPayRuleTips.setText(payItemEntity.defaultText);
                                    // Rule text is red when the flag is 1 and dark grey otherwise.
                                    // clickItemRule later overwrites this text, and the total
                                    // recalculation parses it.
                                    tvPayRuleTips.setTextColor(Color.parseColor(payItemEntity.mustFocusOnOfDefaultText == 1 ? "#F43531" : "#333333"));
                                    //选择优惠信息
                                    child.findViewById(R.id.rl_item_rule_view).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Integer index = (Integer) child.getTag();
                                            clickItemRule(index);
                                        }
                                    });
                                    llPayBaseView.addView(child);
                                }
                            }

                            //支付方式
                            List<PayMethodNew> onlinePayMethodListOfAj = payInfoEntity.onlinePayMethodListOfAj;
                            if(onlinePayMethodListOfAj != null && onlinePayMethodListOfAj.size() > 0) {
                                // Rows are added in server order by addPayMethod, and a default
                                // method sets mPayType.
                                llPayMethods.removeAllViews();
                                PayMethodNew method;
                                View itemView;
                                for (int i = 0; i < onlinePayMethodListOfAj.size(); i++) {
                                    method = onlinePayMethodListOfAj.get(i);
                                    itemView = LayoutInflater.from(cxt).inflate(R.layout.huijin_pay_type_view, null);
                                    addPayMethod(itemView, method);
                                }
                            }
                            // Ends the loading state once all rows are built.
                            dismiss();
                        } else {
                            // On a server refusal, the payment button is disabled and the message
                            // is shown both as the failed state and as a toast.
                            btnPayment.setClickable(false);
                            setFailed(jsonObject.optString("msg"));
                            T.showShort(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // Any exception, including a JSON or Gson failure or a null list, shows
                        // the failed state and the exception text.
                        setFailed();
                        T.showShort(e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    setFailed();
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // Same parsing as the Laqi branch above; keep the two in step when changing either.
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "pay_hui", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONObject object = new JSONObject(jsonObject.getString("data"));
                            payInfoEntity = new Gson().fromJson(object.toString(), PayInfoEntity.class);
                            discountJsonLists = new ArrayList<DiscountRuleEntity>(payInfoEntity.chargeItemList.size());
                            totalAmount = payInfoEntity.totalAmount;
                            mTvAmountPay.setText("¥" + MoneyUtils.convert2Money(totalAmount));
                            if (payInfoEntity.totalAmount > payInfoEntity.advanceAmount) {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.advanceAmount) + "元");
                            } else {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.totalAmount) + "元");
                            }
                            mYuFuNotice.setVisibility(payInfoEntity.advanceAmount >= 0 ? View.VISIBLE : View.GONE);
                            sbPay.setChecked(payInfoEntity.advanceAmount > 0);//默认
                            totalAmount = totalAmount - payInfoEntity.advanceAmount;
                            tvMoney.setText(MoneyUtils.convert2Money(totalAmount));

                            if(payInfoEntity.chargeItemList != null && payInfoEntity.chargeItemList.size() > 0) {
                                mChargeItemList = payInfoEntity.chargeItemList;

                                llPayBaseView.removeAllViews();//先移除，以前的view
                                LayoutInflater inflater = LayoutInflater.from(cxt);
                                int size = payInfoEntity.chargeItemList.size();

                                for (int i = 0; i < size; i++) {
                                    PayItemEntity payItemEntity = payInfoEntity.chargeItemList.get(i);
                                    final View child = inflater.inflate(R.layout.pay_type_item_layout, null);
                                    child.setTag(Integer.valueOf(i));
                                    ((TextView)(child.findViewById(R.id.tv_pay_name))).setText(payItemEntity.title);
                                    ((TextView)(child.findViewById(R.id.tv_pay_money))).setText(MoneyUtils.convert2Money(payItemEntity.financialIncome));
                                    TextView tvPayRuleTips = (TextView) child.findViewById(R.id.tv_pay_rule);
                                    tvPayRuleTips.setText(payItemEntity.defaultText);
                                    tvPayRuleTips.setTextColor(Color.parseColor(payItemEntity.mustFocusOnOfDefaultText == 1 ? "#F43531" : "#333333"));
                                    //选择优惠信息
                                    child.findViewById(R.id.rl_item_rule_view).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Integer index = (Integer) child.getTag();
                                            clickItemRule(index);
                                        }
                                    });
                                    llPayBaseView.addView(child);
                                }
                            }

                            //支付方式
                            List<PayMethodNew> onlinePayMethodListOfAj = payInfoEntity.onlinePayMethodListOfAj;
                            if(onlinePayMethodListOfAj != null && onlinePayMethodListOfAj.size() > 0) {
                                llPayMethods.removeAllViews();
                                PayMethodNew method;
                                View itemView;
                                for (int i = 0; i < onlinePayMethodListOfAj.size(); i++) {
                                    method = onlinePayMethodListOfAj.get(i);
                                    itemView = LayoutInflater.from(cxt).inflate(R.layout.huijin_pay_type_view, null);
                                    addPayMethod(itemView, method);
                                }
                            }
                            dismiss();
                        } else {
                            btnPayment.setClickable(false);
                            setFailed(jsonObject.optString("msg"));
                            T.showShort(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        setFailed();
                        T.showShort(e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    setFailed();
                    T.showShort("服务器开小差");
                }
            });

        }
    }

    /**
     * Advance-payment notice, shown or hidden in initData according to advanceAmount.
     */
    @BindView(R.id.rl_yufukuan_notice) RelativeLayout mYuFuNotice;

    //添加支付方式
    private void addPayMethod(View itemView, final PayMethodNew method) {
        ImageView icon = (ImageView) itemView.findViewById(R.id.pay_type_img);
        TextView mName = (TextView) itemView.findViewById(R.id.tv_pay_name);
        TextView mDesc = (TextView) itemView.findViewById(R.id.tv_pay_desc);
        final ImageView ivChoose = (ImageView) itemView.findViewById(R.id.iv_is_choose);

        // The icon is loaded from method.icon, with a fallback drawable.
        GlideUtils.loadImage(method.icon, R.drawable.iv_reading_index, icon);
        mName.setText(method.name);
        mDesc.setText(method.remark);
        // isDefault is compared with byte 1. If several methods are marked, each one shows as
        // checked and mPayType ends as the last one's code until the user taps.
        ivChoose.setImageResource(method.isDefault == (byte)1 ? R.drawable.iv_check : R.drawable.iv_check_un);
        if(method.isDefault == (byte)1) {//默认的
            mPayType = method.code;
        }

        // The tap clears mPayType and every row icon before marking the tapped row, so after any
        // tap exactly one row is checked.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //恢复所有的
                mPayType = "";
                int childCount = llPayMethods.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((ImageView)llPayMethods.getChildAt(i).findViewById(R.id.iv_is_choose)).setImageResource(R.drawable.iv_check_un);
                }

                ivChoose.setImageResource(R.drawable.iv_check);
                mPayType = method.code;
            }
        });
        llPayMethods.addView(itemView);
    }

    /**
     * Opens a picker of the discounts for the charge item at index. A choice updates that row's
     * rule text, discountJsonLists and both totals.
     */
    private void clickItemRule(int index) {
        if (mChargeItemList != null && mChargeItemList.size() > 0) {
            // The index comes from the row tag, so it goes out of range only if the list changed
            // after the rows were built.
            if (index < mChargeItemList.size()) {
                final PayItemEntity payItemEntity = mChargeItemList.get(index);
                List<DiscountRuleEntity> discountList = payItemEntity.discountList;
                // Items with no discounts do nothing when tapped.
                if (discountList == null || discountList.size() <= 0) {
                    return;
                }

                if (pwOptions == null) {
                    pwOptions = new OptionsPopupWindow(cxt);
                }
                // The row view at the same index; the listener writes the chosen discount into its
                // rule text.
                final View child = llPayBaseView.getChildAt(index);
                final ArrayList<String> titles = new ArrayList<String>(discountList.size());
                // titles and showItemList are filled together, so a picker position maps directly
                // to the entity at that position.
                final List<DiscountRuleEntity> showItemList = new ArrayList<DiscountRuleEntity>(discountList.size());//最终展示给用户的数据
                for (DiscountRuleEntity discountTail : discountList) {
                    boolean isOk = true;
                    //最后一次匹配到的已选优惠决定是否展示：属于本费用项则展示，属于其他费用项则不展示
                    for (DiscountRuleEntity discountHead : discountJsonLists) {
                        if (discountTail.thingId == discountHead.thingId && discountTail.type.equals(discountHead.type)) {
                            // A discount already claimed by another product's item is hidden, so
                            // one thingId and type pair is used by one item at a time; a pair this
                            // item holds stays listed.
                            if (payItemEntity.productId.intValue() != discountHead.productId) {
                                isOk = false;
                            } else {
                                isOk = true;
                            }
                        }
                    }
                    if (isOk) {//不允许重复的
                        String title = discountTail.title;
                        // Titles over 12 characters become the first 11 plus "...", so a
                        // 15-character title shows as 14 characters.
                        if (title.length() > 12) {
                            title = new StringBuilder(title.substring(0, 11)).append("...").toString();
                        }
                        showItemList.add(discountTail);
                        titles.add(title);
                    }
                }
                pwOptions.setPicker(titles);
                // Preselects position 0, which the listener treats as not using a discount.
                pwOptions.setSelectOptions(0);
                pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3, int i1) {
                        //处理业务逻辑
                        TextView tvPayRuleTips = (TextView) child.findViewById(R.id.tv_pay_rule);
                        // Indexes showItemList, not discountList, because the filtered positions
                        // are what the picker shows.
                        DiscountRuleEntity discountRuleEntity = showItemList.get(options1);
                        //重新计算总价
                        for (int i = 0; i < llPayBaseView.getChildCount(); i++) {
                            // Undo pass: each row whose rule text contains a minus sign is parsed
                            // and subtracted. A label of -5.00 parses to -5, so totalAmount grows
                            // by 5, giving the sum before any discount while the change is
                            // applied.
                            String payRuleMoney = ((TextView) (llPayBaseView.getChildAt(i).findViewById(R.id.tv_pay_rule))).getText().toString();
                            if (payRuleMoney.contains("-")) {//有优惠的
                                float v = Float.parseFloat(payRuleMoney);
                                totalAmount = totalAmount - v;
                            }
                        }

                        // Position 0 clears the item: its title has no minus sign, so both passes
                        // skip it, and this item's entries for the listed pairs are removed.
                        if (options1 == 0) {//不使用的
                            tvPayRuleTips.setText(discountRuleEntity.title);
                            //先清空一下该类型的选择
                            for (DiscountRuleEntity model : showItemList) {
                                for (DiscountRuleEntity entity : discountJsonLists) {
                                    if (entity.thingId == model.thingId && entity.type.equals(model.type)) {
                                        if (entity.productId == payItemEntity.productId) {
                                            // break right after remove leaves the inner loop
                                            // before its iterator advances again, which avoids a
                                            // ConcurrentModificationException.
                                            discountJsonLists.remove(entity);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Clearing also counts as a decision for the reminder gate in pay.
                            isSelectDiscount = true;
                        } else {//使用折扣券
                            //这里要判断一下，如果金额超过了该项费用，则展示实收项的费用，否则扣减金额
                            if (Float.parseFloat(discountRuleEntity.amount) > payItemEntity.financialIncome) {
                                // The discount is capped at the item's income: a discount of 50 on
                                // an item of 30 shows minus 30, and a discount of 10 on the same
                                // item shows minus 10.
                                tvPayRuleTips.setText("-" + MoneyUtils.convert2Money(payItemEntity.financialIncome));
                            } else {
                                tvPayRuleTips.setText("-" + MoneyUtils.convert2Money(Float.parseFloat(discountRuleEntity.amount)));
                            }

                            //先清空一下该类型的选择
                            for (DiscountRuleEntity model : showItemList) {
                                for (DiscountRuleEntity entity : discountJsonLists) {
                                    if (entity.thingId == model.thingId && entity.type.equals(model.type)) {
                                        if (entity.productId == payItemEntity.productId) {
                                            discountJsonLists.remove(entity);
                                            break;
                                        }
                                    }
                                }
                            }
                            //重新加进入
                            DiscountRuleEntity entity = new DiscountRuleEntity();
                            // Only type, productId and thingId are copied; pay later sets
                            // discountType from type before serializing.
                            entity.type = discountRuleEntity.type;
                            entity.productId = payItemEntity.productId;
                            entity.thingId = discountRuleEntity.thingId;
                            discountJsonLists.add(entity);
                        }

                        //重新计算总价
                        for (int i = 0; i < llPayBaseView.getChildCount(); i++) {
                            // Re-apply pass: every row is parsed again, so one row at -5 plus a
                            // new row at -8 lowers totalAmount by 13 from the undiscounted sum.
                            String payRuleMoney = ((TextView) (llPayBaseView.getChildAt(i).findViewById(R.id.tv_pay_rule))).getText().toString();
                            if (payRuleMoney.contains("-")) {//有优惠的
                                float v = Float.parseFloat(payRuleMoney);
                                totalAmount = totalAmount + v;
                            }
                        }

                        // With the switch on, totalAmount excludes the advance, so the gross
                        // figure adds it back. The next comparison reduces to totalAmount > 0, and
                        // the label again shows the smaller of gross and advance.
                        if (sbPay.isChecked()) {//选中预付款
                            mTvAmountPay.setText("¥" + MoneyUtils.convert2Money(totalAmount + payInfoEntity.advanceAmount));
                            if (totalAmount + payInfoEntity.advanceAmount > payInfoEntity.advanceAmount) {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.advanceAmount) + "元");
                            } else {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(totalAmount + payInfoEntity.advanceAmount) + "元");
                            }
                        } else {
                            // With the switch off, totalAmount is already the gross sum.
                            mTvAmountPay.setText("¥" + MoneyUtils.convert2Money(totalAmount));
                            if (totalAmount > payInfoEntity.advanceAmount) {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(payInfoEntity.advanceAmount) + "元");
                            } else {
                                tvDeductionMoney.setText("预付款可抵扣" + MoneyUtils.convert2Money(totalAmount) + "元");
                            }
                        }
                        // tvMoney shows the net sum in both cases, and pay parses it as the
                        // charge.
                        tvMoney.setText(MoneyUtils.convert2Money(totalAmount));
                    }
                });
                pwOptions.showAtLocation(child, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Validates the screen, builds the order URL for the current mode, asks the server for payment
     * parameters, then opens the chosen payment channel.
     */
    @OnClick(R.id.btn_payment)
    public void pay(View view) {
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        //判断资费项有没有去使用优惠
        int totalDiscountCount = 0;
        // Counts all discounts offered across items; zero means there is nothing to pick, so the
        // gate opens.
        List<PayItemEntity> chargeItemList = null;
        if (payInfoEntity != null) {
            chargeItemList = payInfoEntity.chargeItemList;
            if (chargeItemList.size() > 0) {
                for (int i = 0; i < chargeItemList.size(); i++) {
                    List<DiscountRuleEntity> discountList = chargeItemList.get(i).discountList;
                    if (discountList != null) {
                        totalDiscountCount = totalDiscountCount + discountList.size();
                    }
                }
            }
        }

        if (totalDiscountCount == 0) {//没有优惠，也可以点击
            isSelectDiscount = true;
        }

        // Any chosen discount also opens the gate.
        if (discountJsonLists.size() > 0) {//只有使用过优惠，才可以点击
            isSelectDiscount = true;
        }

        //没有点击优惠项
        if (!isSelectDiscount) {
            // The first press with unused discounts shows a reminder and returns, but it sets the
            // flag, so the next press goes through even if nothing is picked.
            isSelectDiscount = true;
            new AlertDialog.Builder(this)
                    .setTitle("还有优惠没有使用")
                    .setNegativeButton("我知道了", null)
                    .show();
            return;
        }

        // Checked after the discount reminder, so a press that only showed the dialog does not
        // reach it.
        if(FrequentClick.isFastClick()) {//防止重复点击
            return;
        }

        if(StringUtils.isEmpty(mPayType)) {
            T.showShort("请选择支付方式");
            return;
        }

        // The charge is read back from tvMoney, so that text must hold a number Float.parseFloat
        // accepts.
        float amount = Float.parseFloat(tvMoney.getText().toString());

        // originalPayAmount is the gross sum before the advance: totalAmount plus advanceAmount
        // with the switch on, otherwise the displayed amount. It stays 0 if payInfoEntity is null.
        float originalPayAmount = 0;
        if (payInfoEntity != null) {
            if (sbPay.isChecked()) {
                originalPayAmount = totalAmount + payInfoEntity.advanceAmount;
            } else {
                originalPayAmount = amount;
            }
        }

        String url = "";
        if(FROM_ACTIVE.equals(billIdStr)) {
            PaymentVO paymentVO = (PaymentVO)getIntent().getSerializableExtra("payment_vo");
            if(paymentVO != null) {
                if(discountJsonLists != null && discountJsonLists.size() > 0) {
                    // discountType is copied from type on each chosen entry before Gson
                    // serialization, so both fields go into discountJson.
                    for (int i = 0; i < discountJsonLists.size(); i++) {
                        DiscountRuleEntity discountRuleEntity = discountJsonLists.get(i);
                        discountRuleEntity.discountType = discountRuleEntity.type;
                    }
                }
                // Shared activity order: isActivityPay=1 with the paymentVO values; only
                // discountJson is URL-encoded here.
                url = "coupon/pay/paramOfAppPay.do?paymentPlatform=" + mPayType + "&isActivityPay=1&activityId=" + paymentVO.getActivityId() + "&activityInfo=" + paymentVO.getActivityInfo() + "&payAmount=" + MoneyUtils.convert2Money(amount) + "&originalPayAmount=" + MoneyUtils.convert2Money(originalPayAmount) + "&useAdvanceMoney=" + (sbPay.isChecked()?1:0);
                if (discountJsonLists != null && discountJsonLists.size() > 0) {
                    url = url + "&discountJson=" + StringUtils.toURLEncoded(GsonUtils.toJson(discountJsonLists));
                }
            }
        } else if(FROM_ACTIVI_PAY.equals(billIdStr)) {
            //设置以下,优惠项
            if (discountJsonLists != null && discountJsonLists.size() > 0) {
                for (int i = 0; i < discountJsonLists.size(); i++) {
                    DiscountRuleEntity discountRuleEntity = discountJsonLists.get(i);
                    discountRuleEntity.discountType = discountRuleEntity.type;
                }
            }
            String remarks = null;
            if (getIntent() != null) {
                remarks = getIntent().getStringExtra("remarks");
            }

            // Activity order URL: remark and discountJson are URL-encoded, and the other values
            // are numbers, fixed text or mPayType.
            url = "pay/marketingActivity/paramOfAppPay.do?marketingActivityId=" + mActiviId
                    + "&paymentPlatform=" + mPayType + "&buyNum=" + mBuyCount
                    + "&payAmount=" + MoneyUtils.convert2Money(amount)
                    + "&originalPayAmount=" + MoneyUtils.convert2Money(originalPayAmount)
                    +"&useAdvanceMoney=" + (sbPay.isChecked()?1:0);
            if (StringUtils.isNotEmpty(remarks)) {
                url = url + "&remark=" + StringUtils.toURLEncoded(remarks);
            }
            if (discountJsonLists != null && discountJsonLists.size() > 0) {
                url = url + "&discountJson=" + StringUtils.toURLEncoded(GsonUtils.toJson(discountJsonLists));
            }
        } else {
            //设置以下,优惠项
            if (discountJsonLists != null && discountJsonLists.size() > 0) {
                for (int i = 0; i < discountJsonLists.size(); i++) {
                    DiscountRuleEntity discountRuleEntity = discountJsonLists.get(i);
                    discountRuleEntity.discountType = discountRuleEntity.type;
                }
            }
            // Bill order URL carries billIdStr and isActivityPay=0.
            url = "coupon/pay/paramOfAppPay.do?paymentPlatform=" + mPayType + "&isActivityPay=0&payAmount=" + MoneyUtils.convert2Money(amount) + "&billIdStr=" + billIdStr + "&originalPayAmount=" + MoneyUtils.convert2Money(originalPayAmount) + "&useAdvanceMoney=" + (sbPay.isChecked()?1:0);
            if (discountJsonLists != null && discountJsonLists.size() > 0) {
                url = url + "&discountJson=" + StringUtils.toURLEncoded(GsonUtils.toJson(discountJsonLists));
            }
        }
        // Caret characters from values that are added without toURLEncoded, such as titles or
        // activityInfo, are percent-encoded here before the request is made.
        if (url.contains("^")) {
            url = url.replace("^", "%5E");
        }

        // Disabled during the request; the response handlers enable it again.
        btnPayment.setClickable(false);
        // Same Laqi choice as in initData; the Laqi request is tagged pay_hui and the other
        // create_payment.
        boolean isLaqi = getIntent().getBooleanExtra("isLaqi", false);
        if (isLaqi) {
            int userId = getIntent().getIntExtra("userId", 0);
            int zoneId = getIntent().getIntExtra("zoneId", 0);
            int houseInfoId = getIntent().getIntExtra("houseInfoId", 0);
            String token = getIntent().getStringExtra("token");
            VolleyManager.RequestGetTem(StringUtils.urlMigrate(url), "pay_hui", userId, zoneId, houseInfoId, token, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            // Data equal to DOWN is treated as already paid with no external
                            // payment step: a success toast, the fulfil screen, a PAY_SUCCESS
                            // event, then the screen closes.
                            if("DOWN".equals(jsonObject.optString("data"))) {
                                T.showShort("支付成功");
                                //从支付结果中跳过来的弹层
                                PayFulfilActivity.navTo(cxt, true, mActiviId, AppConfig.getInstance().getMobile(), "");
                                RxBus.getDefault().postEvent(PAY_SUCCESS, "");
                                PayHuiJinActivityNew.this.finishwithAnim();
                                return ;
                            }

                            // For WX the data is a JSON object of SDK fields; for any other method
                            // it is passed as an order string to ZFBPayUtils.
                            if("WX".equals(mPayType)) {
                                JSONObject optJSONObject = jsonObject.optJSONObject("data");
                                if (isWeixinAvilible(cxt)) {
                                    callWX2Pay(optJSONObject);
                                } else {
                                    T.showShort("您尚未安装微信");
                                }
                            } else {
                                String orderInfo = jsonObject.optString("data");
                                callZFB2Pay(orderInfo);
                            }

                        } else {
                            T.showShort(jsonObject.optString("msg"));
                            Log.d("pay", jsonObject.optString("msg"));
                        }
                        // Runs after a channel has started or after an error toast, but not after
                        // a JSONException, which only logs.
                        dismiss();
                        btnPayment.setClickable(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pay", e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    setFailed();
                    T.showShort("服务器开小差");
                }
            });
        } else {
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "create_payment", new VolleyInterface(this) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            if("DOWN".equals(jsonObject.optString("data"))) {
                                // Activity payments open the fulfil screen and post
                                // PAY_SUCCESS_FINISH with a Boolean, which this screen's own
                                // filter ignores. Other payments post the list refresh event
                                // instead.
                                if(FROM_ACTIVI_PAY.equals(billIdStr)) {
                                    PayFulfilActivity.navTo(cxt, true, mActiviId, AppConfig.getInstance().getMobile(), "");
                                    RxBus.getDefault().postEvent(PAY_SUCCESS_FINISH, true);
                                    RxBus.getDefault().postEvent(PAY_SUCCESS, "");
                                    //完结撒花
                                    PayHuiJinActivityNew.this.finishwithAnim();
                                } else {
                                    T.showShort("支付成功");
                                    btnPayment.setClickable(true);
                                    //刷新订单
                                    RxBus.getDefault().postEvent("rx_bus_refresh_pay_list");
                                    //直接退出吧
                                    PayHuiJinActivityNew.this.finishwithAnim();
                                }
                                return ;
                            }

                            if("WX".equals(mPayType)) {
                                JSONObject optJSONObject = jsonObject.optJSONObject("data");
                                if (isWeixinAvilible(cxt)) {
                                    callWX2Pay(optJSONObject);
                                } else {
                                    T.showShort("您尚未安装微信");
                                }
                            } else {
                                String orderInfo = jsonObject.optString("data");
                                callZFB2Pay(orderInfo);
                            }

                        } else {
                            T.showShort(jsonObject.optString("msg"));
                            Log.d("pay", jsonObject.optString("msg"));
                        }
                        dismiss();
                        btnPayment.setClickable(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pay", e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    btnPayment.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        }
    }

    /**
     * Passes the server order string with a mode tag and the activity id, which is 0 outside
     * activity payments; bindRx listens for the PayResult events that report the outcome.
     */
    private void callZFB2Pay(String result) {
        if (FROM_ACTIVE.equals(billIdStr)) {
            ZFBPayUtils.pay(cxt, result, "活动", 0);
        } else if (FROM_ACTIVI_PAY.equals(billIdStr)) {
            ZFBPayUtils.pay(cxt, result, "NEWACT", mActiviId);
        } else {//直接补缴费用
            ZFBPayUtils.pay(cxt, result, "", 0);
        }
        // Keeps the button disabled while the external payment runs.
        btnPayment.setClickable(false);
        setUnCanceled();
    }

    private void callWX2Pay(JSONObject data) {
        // The app id from the reply both creates and registers the API object before sendReq.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(cxt, data.optString("appid"), false);
        msgApi.registerApp(data.optString("appid"));

        // Each PayReq field is read from the matching lower-case key in the reply; a missing key
        // becomes an empty string through optString.
        PayReq request = new PayReq();
        request.appId = data.optString("appid");
        request.partnerId = data.optString("partnerid");
        request.timeStamp = data.optString("timestamp");
        request.prepayId = data.optString("prepayid");
        request.packageValue = data.optString("package");
        request.nonceStr = data.optString("noncestr");
        request.sign = data.optString("sign");

        msgApi.sendReq(request);
    }

    // 判断手机是否安装了微信
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the WX package name; returns false if the list is null
        // or nothing matches.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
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

    /**
     * Maps the result status to the UI: success closes the screen, processing keeps the button
     * disabled, and cancel, network error or any other status enable it again with a toast.
     */
    private void judgePayCode(PayResult payResult) {
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {//9000	订单支付成功
            finishwithAnim();
        } else if (TextUtils.equals(payResult.getResultStatus(), "8000")) {//8000	正在处理中
            T.showShort("支付结果确认中");
            btnPayment.setClickable(false);
        } else if (TextUtils.equals(payResult.getResultStatus(), "6001")) {//	6001	用户中途取消
            btnPayment.setClickable(true);
            T.showShort("您已取消支付");
        } else if (TextUtils.equals(payResult.getResultStatus(), "6002")) {//	6002	网络连接出错
            btnPayment.setClickable(true);
            T.showShort("网络异常");
        } else {
            btnPayment.setClickable(true);
            T.showShort("支付失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name pairs with onPause for UMeng page statistics, so both calls must use the
        // same name.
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
        // Ends all RxBus subscriptions so that no payment event reaches a destroyed screen.
        mPaySubscriptions.unsubscribe();
    }
}
