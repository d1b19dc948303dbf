/*
 * Rounds doubles and floats half-up to a given number of decimals through BigDecimal, going via
 * String.valueOf so the printed decimal is rounded rather than the binary value, e.g. 2.675 rounds
 * to 2.68.
 */
package com.quadevio.aijiaxiaomei.util;

import java.math.BigDecimal;

public class MoneyUtils {
    /**
     * 数字格式化
     * @param value
     * @param size  保留几位小数
     * @return
     */
    public static double numberFormat(double value,int size) {
        String doubleStr = String.valueOf(value);
        if ("NaN".equals(doubleStr)) {
            return 0;
        }
        BigDecimal bigDecimal = new BigDecimal(doubleStr);
        double number=bigDecimal.setScale(size, BigDecimal.ROUND_HALF_UP).doubleValue();
        return number;
    }

    public static String formatNum2String(double value,int size){
        String doubleStr = String.valueOf(value);
        if("NaN".equals(doubleStr)){
           return "0.00";
        }
        BigDecimal bigDecimal=new BigDecimal(doubleStr);
        double number=bigDecimal.setScale(size,BigDecimal.ROUND_HALF_UP).doubleValue();
        // Converting back to double drops trailing zeros, so formatNum2String(2.5, 2) returns
        // "2.5", not "2.50".
        return number+"";
    }

    public static String convert2Money(float num){
        String str = "";
        if (num <= 0){
            return "0.00";
        }
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(num));
        // For example, 3.456f becomes "3.46"; non-positive input has already returned "0.00"
        // above.
        str = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
        String[] ss = str.split("\\.");
        if (ss[1].length() == 1){
            return str + "0";
        }
        return str;
    }
}
