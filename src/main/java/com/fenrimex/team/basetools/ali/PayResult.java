/*
 * Parses a raw payment result made of ";"-separated key={value} entries and keeps only the
 * resultStatus and result values. A key that never appears leaves its getter returning null.
 */
package com.fenrimex.team.basetools.ali;

/**
 * 支付宝支付结果，原始格式为 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String entry : rawResult.split(";")) {
            if (entry.startsWith("resultStatus={")) {
                // The value runs from just after "{" to the entry's last "}", so
                // "resultStatus={9000}" gives "9000"; a value that itself contains ";" is cut at
                // the split.
                resultStatus = entry.substring("resultStatus={".length(), entry.lastIndexOf("}"));
            } else if (entry.startsWith("result={")) {
                result = entry.substring("result={".length(), entry.lastIndexOf("}"));
            }
        }
    }

    /**
     * "9000" paid, "8000" being confirmed, anything else not paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
