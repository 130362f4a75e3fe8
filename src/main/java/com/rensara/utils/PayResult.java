/*
 * Copies two entries from a payment result map into fields. A null map leaves both fields null,
 * and a map missing a key leaves that field null.
 */
package com.rensara.utils;

import java.util.Map;

/**
 * Alipay's payV2 result map: "resultStatus" ("9000" is paid) and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
