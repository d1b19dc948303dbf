/*
 * Parses the raw Alipay result string by splitting it on ";" and taking the braced value of each
 * known key. getResultStatus returns the status code, and toString rebuilds the string from the
 * three parts.
 */
package com.quadevio.aijiaxiaomei.third.alipay;

/**
 * 支付宝支付结果. 原始结果形如 resultStatus={9000};memo={...};result={...},
 * resultStatus 为 "9000" 表示支付成功, "8000" 表示结果确认中.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, because a part starting with
            // "resultStatus" also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /**
     * "key={value}" 中花括号里的值
     */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // lastIndexOf lets the value itself contain "}", e.g. "memo={a}b}" gives "a}b". A part
        // without the expected prefix or closing brace gives "", and keys that never appear stay
        // null.
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
