// Stands in for Alipay's PayTask: every payment is cancelled by the user unless a test sets the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result map (resultStatus, result, memo) the next payV2 answers. */
    public static synchronized void setTestResult(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * Ignores both arguments and shows nothing, while Alipay's payV2 runs the payment that
     * orderInfo describes.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "user cancelled");
        return cancelled;
    }
}
