/*
 * Builds, signs and launches an Alipay order, then routes the SDK result back to the caller's
 * Handler. pay copies ids from a Fee, builds the order string with getOrderInfo, signs it through
 * SignUtils with RSA_PRIVATE and URL-encodes the signature. It then runs PayTask.pay on a new
 * thread. That thread posts the raw result to MyHandler, which reads the status, sends PAY_FINISH
 * with the encrypted key or PAY_FAILED to backHandler, shows a toast, and on success opens
 * PayBackSuccessActivity. getOrderInfo also sets ecrypt as a side effect, and pay calls it before
 * the thread starts, so the key is ready when the result arrives.
 */
package com.quadevio.aijiaxiaomei.third.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Fee;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Lottery;
import com.quadevio.aijiaxiaomei.ui.pay.PayActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayBackSuccessActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.XXTEAUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class PayUtil {
    // 商户PID
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
    // 商户私钥，pkcs8格式
    private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    /**
     * Message codes MyHandler switches on; the worker thread in pay sends SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    // 支付完成
    public static final int PAY_FINISH = 100;
    // 支付失败
    public static final int PAY_FAILED = 101;
    // 水电费支付
    public static final int PAY_WATER = 2;
    // 物业费支付
    public static final int PAY_WUYE = 1;

    // 停车支付
    public static final int PAY_PARK = 4;
    // 任务支付
    public static final int PAY_TASK = 6;

    /**
     * PAY_ACT_REG gets the aid/asid/abid JSON and the feed_activity_pay path. PAY_TEMP gets the
     * id/total/z JSON and the default payback path.
     */
    public static final int PAY_ACT_REG = 7;
    public static final int PAY_TEMP = 8;

    /**
     * MyHandler sets this to null once any pay result has been handled.
     */
    private Activity cxt;
    private MyHandler handler;

    private Handler backHandler;
    /**
     * Holds the encoded, URL-adjusted order JSON. It is written by getOrderInfo, embedded as the
     * notify_url key and handed back with PAY_FINISH.
     */
    private String ecrypt;
    private int payType;
    /**
     * Set only by the parking constructor and written only into the PAY_PARK JSON.
     */
    private Long expirce;
    private String date;

    /**
     * Key passed to XXTEAUtil.encode for the order JSON.
     */
    String key = "YOUR_XXTEA_KEY";

    /**
     * Written into the activity-registration JSON as aid and asid.
     */
    private int aid;
    private int asid;

    /**
     * Copied from the Fee at the start of pay, before getOrderInfo reads them. new_bill_id appears
     * in the JSON as abid.
     */
    private int insert_id;
    private int new_bill_id;
    /**
     * Its id becomes "lid" in the default JSON; getOrderInfo replaces a null value with a new
     * Lottery.
     */
    private Lottery lottery;

    /**
     * Used for every payment type except parking; the caller picks payType.
     */
    public PayUtil(Activity cxt, Handler backHandler, int payType, Lottery lottery) {
        this.cxt = cxt;
        this.backHandler = backHandler;
        this.payType = payType;
        this.lottery = lottery;
        handler = new MyHandler(this);
    }

    /**
     * Parking constructor: payType is fixed to 4, which is PAY_PARK, and the expiry and date are
     * kept for the JSON.
     */
    public PayUtil(Activity cxt, Handler backHandler, Long expirce, String date) {
        this.cxt = cxt;
        this.backHandler = backHandler;
        this.payType = 4;
        this.expirce = expirce;
        this.date = date;
        handler = new MyHandler(this);
    }

    /**
     * Holds the PayUtil weakly, so a queued result message does not keep it reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<PayUtil> mActivity;

        MyHandler(PayUtil activity) {
            mActivity = new WeakReference<PayUtil>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception during result handling is printed and swallowed.
            try {
                PayUtil payUtil = mActivity.get();
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // PayResult parses the raw string returned by PayTask.pay.
                        PayResult payResult = new PayResult((String) msg.obj);

                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Message mg = new Message();
                            mg.what = PAY_FINISH;
                            // The success message carries the same key that was sent in
                            // notify_url, so the caller can match the two.
                            mg.obj = payUtil.ecrypt;
                            payUtil.backHandler.sendMessage(mg);

                            Intent intent = new Intent(payUtil.cxt, PayBackSuccessActivity.class);
                            intent.putExtra("type", payUtil.payType);
                            payUtil.cxt.startActivity(intent);
                            // Each branch clears cxt after its toast or screen start.
                            payUtil.cxt = null;

                            // Closes the payment screen through its static instance, if one
                            // exists.
                            if (PayActivity.instance != null) {
                                PayActivity.instance.finish();
                            }
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(payUtil.cxt, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                            payUtil.cxt = null;
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // Cancel, network error and all other statuses send PAY_FAILED and
                            // make the pay button clickable again, so the user can retry.
                            payUtil.backHandler.sendEmptyMessage(PAY_FAILED);

                            if (PayActivity.instance != null) {
                                PayActivity.instance.btn_payment.setClickable(true);
                            }
                            Toast.makeText(payUtil.cxt, "您已取消支付",
                                    Toast.LENGTH_SHORT).show();
                            payUtil.cxt = null;
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            payUtil.backHandler.sendEmptyMessage(PAY_FAILED);

                            if (PayActivity.instance != null) {
                                PayActivity.instance.btn_payment.setClickable(true);
                            }
                            Toast.makeText(payUtil.cxt, "网络异常",
                                    Toast.LENGTH_SHORT).show();
                            payUtil.cxt = null;
                        } else {
                            payUtil.backHandler.sendEmptyMessage(PAY_FAILED);
                            if (PayActivity.instance != null) {
                                PayActivity.instance.btn_payment.setClickable(true);
                            }
                            Toast.makeText(payUtil.cxt, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            payUtil.cxt = null;
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(payUtil.cxt, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(Fee fee) {
        // The ids are stored even when the network check below returns early.
        insert_id = fee.getInsert_id();
        new_bill_id = fee.getNewBillId();
        if (!AppController.getInstance().isNetworkConnected()) {
            T.showShort("请检查网络后再试");
            return;
        }
        String orderId = fee.getId();

        // The fee number becomes out_trade_no, the body is the fixed text "无", and the fee id and
        // total go into the encrypted JSON.
        String orderInfo = getOrderInfo(fee.getTitle(), "无", fee.getNumber(), orderId, String.valueOf(fee.getTotal()));

        String sign = sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(cxt);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The message is handled on the thread whose Looper was current when this PayUtil
                // was constructed.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String orderNo,
                               String orderId, String totalFee) {
        // 签约合作者身份ID
        String orderInfo = "partner=\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"" + orderNo + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // ecrypt
        if (null == lottery) {
            lottery = new Lottery();
        }
        String json;
        // The JSON is built by string concatenation. In PAY_TEMP, orderId is written unquoted, so
        // it must be numeric text. For example, orderId "12", totalFee "0.01" and zid 3 give
        // {"id":12,"total":"0.01","z":3}.
        switch (payType) {
            case PAY_PARK://停车
                json = "{\"insert_id\":" + insert_id + ",\"id\":\"" + orderId + "\",\"total\":\"" + totalFee + "\",\"expirce\":" + expirce + ",\"date\":\"" + date + "\",\"z\":" + AppController.zid + "}";
                break;

            case PAY_ACT_REG://活动
                json = "{\"insert_id\":" + insert_id + ",\"total\":\"" + totalFee + "\",\"aid\":" + aid + ",\"asid\":" + asid + ",\"abid\":" + new_bill_id + "}";
                break;

            case PAY_TEMP://临时
                json = "{\"id\":" + orderId + ",\"total\":\"" + totalFee + "\",\"z\":" + AppController.zid + "}";
                break;

            // Covers PAY_WUYE, PAY_WATER, PAY_TASK and any other type besides park, activity and
            // temporary.
            default://物业
                json = "{\"insert_id\":" + insert_id + ",\"id\":\"" + orderId + "\",\"total\":\"" + totalFee + "\",\"z\":" + AppController.zid + ",\"lid\":" + lottery.getId() + "}";
                break;
        }

        L.d("payback json=" + json);
        ecrypt = XXTEAUtil.encode(json, key);
        // Replaces +, / and = so the key can sit in the notify URL query. For example, "a+b/c="
        // becomes "a-b_c,".
        ecrypt = ecrypt.replace("+", "-");
        ecrypt = ecrypt.replace("/", "_");
        ecrypt = ecrypt.replace("=", ",");

        // 商品金额
        orderInfo += "&total_fee=\"" + totalFee + "\"";

        // 服务器异步通知页面路径
        switch (payType) {
            case PAY_WUYE://物业
                orderInfo += "&notify_url=\"" + StringUtils.url("paybill?key=" + ecrypt) + "\"";
                break;

            case PAY_WATER://水电费
                orderInfo += "&notify_url=\"" + StringUtils.url("paywater?key=" + ecrypt) + "\"";
                break;

            case PAY_PARK://停车
                orderInfo += "&notify_url=\"" + StringUtils.url("paycar?key=" + ecrypt) + "\"";
                break;

            case PAY_ACT_REG://活动
                orderInfo += "&notify_url=\"" + StringUtils.url("feed_activity_pay?key=" + ecrypt) + "\"";
                break;

            default:
                orderInfo += "&notify_url=\"" + StringUtils.url("payback?key=" + ecrypt) + "\"";
                break;
        }

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs the complete order string with RSA_PRIVATE; pay URL-encodes the result.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature so the SDK knows RSA was used.
        return "sign_type=\"RSA\"";
    }
}
