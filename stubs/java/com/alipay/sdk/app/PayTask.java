/*
 * Billing stand-in for the Alipay SDK's PayTask (not rebuilt, not served here): it answers unpaid.
 * payV2 returns result status 4000 (the order was not paid) for every order.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用，订单未支付");
        result.put("result", "");
        return result;
    }
}
