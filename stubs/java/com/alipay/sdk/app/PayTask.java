// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (not served).
// No payment can be made: pay() answers "not paid" in the SDK's result form
//   resultStatus={6001};memo={用户中途取消};result={}
// (6001: the user cancelled). Only a test's own call setPaidForTest(true) makes it answer
// resultStatus={9000} (paid). The order string it was handed is kept (getLastOrderInfo).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    private static volatile boolean paidForTest = false;
    private static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付，返回支付结果串；调用方在子线程调用
     */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading and the activity are ignored, while the SDK uses them for its loading dialog
        // and payment screen.
        lastOrderInfo = orderInfo;
        String status;
        String memo;
        if (paidForTest) {
            status = "9000";
            memo = "";
        } else {
            status = "6001";
            memo = "用户中途取消";
        }
        Log.d(TAG, "pay answered " + status);
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    // ---- for tests only ----

    /**
     * FOR TESTS ONLY: makes pay() answer paid (9000) while set; false restores "not paid".
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The order string of the last pay() call, or null.
     */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
