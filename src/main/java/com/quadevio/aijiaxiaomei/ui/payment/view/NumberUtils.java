/*
 * String helpers for two-decimal amounts. saveNumbser formats a number with two decimals.
 * hasTwoPoint checks whether the text has exactly two decimals and a non-zero last digit.
 * clearZero and getZero split such a value into the amount with its last digit set to zero and
 * that digit on its own as "0.0x".
 */
package com.quadevio.aijiaxiaomei.ui.payment.view;

import java.text.DecimalFormat;

public class NumberUtils {
	/**
	 * 保留两位小数
	 */
	public static String saveNumbser(String str) {
		String num = str;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// The pattern "0.00" always gives two decimals, for example "3.1" becomes "3.10" and "7"
		// becomes "7.00".
		String p = decimalFormat.format(Double.valueOf(num));
		if (p.equals(".00")) {
			p = "0.00";
		}
		return p;
	}

	/**
	 * 判断字符串是否有两位小数且末位不为0
	 */
	public static boolean hasTwoPoint(String str) {
		boolean flag = false;
		String[] strs = str.split("\\.");
		// The text must contain a dot, or strs[1] does not exist. "1.25" gives "25" with last
		// digit 5 and returns true; "1.20" and "1.2" return false.
		if (strs[1].length() == 2) {
			if (Double.valueOf(strs[1].substring(strs[1].length() - 1)) != 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 将末位小数置为0
	 */
	public static String clearZero(String str) {
		String strs = str;
		if (hasTwoPoint(str)) {
			// For example "1.25" becomes "1.20"; any text that fails hasTwoPoint comes back
			// unchanged.
			strs = str.substring(0, str.length() - 1) + "0";
		}
		return strs;
	}

	/**
	 * 取出末位小数，如0.05
	 */
	public static String getZero(String str) {
		String strs = "";
		if (hasTwoPoint(str)) {
			// For example "1.25" gives "0.05"; any text that fails hasTwoPoint gives an empty
			// string.
			strs = "0.0" + str.substring(str.length()-1);
		}
		return strs;
	}

}
