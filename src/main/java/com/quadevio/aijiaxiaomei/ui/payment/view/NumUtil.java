/*
 * Formats numbers for display: twoPoint rounds a double to two decimals, and totalColor gives the
 * end of a string one fixed foreground colour.
 */
package com.quadevio.aijiaxiaomei.ui.payment.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;

public class NumUtil {
    /**
     * 保留两位小数
     */
    public static String twoPoint(double value) {
        // Building the BigDecimal from the decimal text, not from the double, makes 2.675 round
        // HALF_UP to 2.68.
        BigDecimal b = new BigDecimal(String.valueOf(value));
        // Going back through double drops trailing zeros, so 1.5 returns "1.5", not "1.50".
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.valueOf(f1);
    }

    public static SpannableString totalColor(String str){
        SpannableString spannableString = new SpannableString(str);
        // The span runs from index 3 to the end of the string, so the string needs at least three
        // characters for the range to be valid.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6AA7F7")),3, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
