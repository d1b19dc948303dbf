/*
 * Runs an Alipay payment for an already built payInfo string on a background thread. It reports
 * the outcome through RxBus events and success screens, chosen by proType. An empty proType and
 * "NEWACT" both post PAY_SUCCESS_FINISH and PAY_SUCCESS on status 9000; any other proType posts
 * PAY_HUODONG_SUCCESS_FINISH instead. On any other status, "NEWACT" still posts the success
 * events, while every other proType posts PAY_FILED.
 */
package com.quadevio.aijiaxiaomei.third.alipay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.pay.PayBackSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayFulfilActivity;
import com.quadevio.aijiaxiaomei.util.T;

public class ZFBPayUtils {

    /**
     * Event names that subscribers listen for; the PayResult travels as the payload, except for
     * PAY_SUCCESS, which carries an empty string.
     */
    public static final String PAY_SUCCESS_FINISH = "pay_success_finish";
    public static final String PAY_SUCCESS = "pay_success";
    public static final String PAY_HUODONG_SUCCESS_FINISH  = "pay_huodong_success_finish";
    public static final String PAY_FILED = "PAY_filed";

    /**
     * Returns at once and reports the outcome only through events and screens. proType must not be
     * null, because isEmpty is called on it. bizId is used only for the NEWACT success screen.
     */
    public static void pay(final Activity cxt, final String payInfo, final String proType, final int bizId) {
        if (!AppController.getInstance().isNetworkConnected()) {
            T.showShort("请检查网络后再试");
            return;
        }
        // 必须异步调用
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(cxt);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                // Everything below runs on the worker thread after PayTask.pay returns.
                PayResult payResult = new PayResult(result);

                // 判断resultStatus 为"9000"则代表支付成功
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    if(proType.isEmpty()){
                        Intent intent = new Intent(cxt, PayBackSuccessActivity.class);
                        cxt.startActivity(intent);
                        RxBus.getDefault().postEvent(PAY_SUCCESS_FINISH, payResult);
                        RxBus.getDefault().postEvent(PAY_SUCCESS,"");
                    }else{
                        if("NEWACT".equals(proType)){
                            // NEWACT success opens the fulfil screen with the business id and the
                            // stored mobile number instead of the generic success screen.
                            PayFulfilActivity.navTo(cxt, true, bizId, AppConfig.getInstance().getMobile(),"");
                            RxBus.getDefault().postEvent(PAY_SUCCESS_FINISH, payResult);
                            RxBus.getDefault().postEvent(PAY_SUCCESS,"");
                        }else{
                            Intent intent = new Intent(cxt, PayBackSuccessActivity.class);
                            cxt.startActivity(intent);
                            RxBus.getDefault().postEvent(PAY_HUODONG_SUCCESS_FINISH, payResult);
                        }
                    }
                } else {
                    // NEWACT subscribers receive the success events even when the payment fails,
                    // and can read the status from the posted PayResult.
                    if("NEWACT".equals(proType)){
                        RxBus.getDefault().postEvent(PAY_SUCCESS_FINISH, payResult);
                        RxBus.getDefault().postEvent(PAY_SUCCESS,"");
                    }else{
                        RxBus.getDefault().postEvent(PAY_FILED, payResult);
                    }
                }
            }
        });
        payThread.start();
    }
}
