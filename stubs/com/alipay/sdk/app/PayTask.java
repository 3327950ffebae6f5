// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no payment service runs here, so an order comes back unpaid, "user cancelled" (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * The answer comes from the private field resultStatus, which has no setter: only test code
 * changes it, by reflection (set it to "9000" for a paid order, and back to "6001" afterwards).
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's form; a paid order carries the order string back as its result.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = "9000".equals(resultStatus) ? orderInfo : "";
        return "resultStatus={" + resultStatus + "};memo={};result={" + result + "}";
    }
}
