// Stand-in for the Alipay SDK (PayTask): billing is not reachable, so every payment answers unpaid (resultStatus 4000) unless a test's own call sets the next status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK, no Alipay payment page opens and showPayLoading is ignored, so this returns at
 * once without the user's input.
 */
public class PayTask {
    private static final String UNPAID = "4000";
    private static String nextResultStatus = UNPAID;
    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payV2 answers with; it resets to unpaid after that call. */
    public static synchronized void setNextResultStatusForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = UNPAID;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        String status = takeResultStatus();
        boolean paid = "9000".equals(status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", paid ? "" : "订单支付失败");
        try {
            JSONObject response = new JSONObject();
            response.put("code", paid ? "10000" : "40004");
            response.put("msg", paid ? "Success" : "Business Failed");
            response.put("out_trade_no", outTradeNo(orderInfo));
            response.put("trade_no", paid ? String.valueOf(System.currentTimeMillis()) : "");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            result.put("result", "");
        }
        return result;
    }

    /** Reads out_trade_no from the biz_content parameter of an app-pay order string. */
    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                try {
                    return new JSONObject(Uri.decode(pair.substring("biz_content=".length()).replace('+', ' ')))
                            .optString("out_trade_no");
                } catch (JSONException e) {
                    return "";
                }
            }
        }
        return "";
    }

    private static volatile String lastOrderInfo;

    /** For tests only: the order string of the last payV2 call. */
    public static String lastOrderForTest() {
        return lastOrderInfo;
    }
}
