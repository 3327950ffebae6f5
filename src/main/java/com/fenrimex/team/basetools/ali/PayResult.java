package com.fenrimex.team.basetools.ali;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，原始格式为 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    /**
     * One "key={value}" entry; the value ends at the "}" that is followed by the next known key or
     * by the end, so braces and semicolons inside result stay in it.
     */
    private static final Pattern ENTRY = Pattern.compile(
            "(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher matcher = ENTRY.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    /**
     * "9000" paid, "8000" being confirmed, anything else (or null) not paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
