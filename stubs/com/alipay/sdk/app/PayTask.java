/* Plain stand-in for Alipay's PayTask (billing; the SDK is not served by any registry). No payment is made: pay() answers
 * "resultStatus={6001};memo={...};result={}", the user left without paying, which the app reads as not paid. Only a test's
 * own call to setResultStatusForTest makes it answer another status; for "9000" the result then echoes the order with
 * success="true", as a paid order would. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String testStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer; null brings back the unpaid answer. */
    public static void setResultStatusForTest(String status) {
        testStatus = status;
    }

    public String pay(String orderInfo) {
        String status = testStatus != null ? testStatus : "6001";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        String memo = "9000".equals(status) ? "" : "payment not completed";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
