/* Plain stand-in for Alipay's PayTask (billing; the SDK is not served by any registry). No payment is made: pay() always
 * answers "resultStatus={6001};memo={...};result={}", the user left without paying, which the app reads as not paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={payment not completed};result={}";
    }
}
