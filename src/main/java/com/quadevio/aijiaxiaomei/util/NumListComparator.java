/*
 * Orders numeric strings by their integer value, so "9" sorts before "10"; a non-integer string
 * throws NumberFormatException.
 */
package com.quadevio.aijiaxiaomei.util;

import java.util.Comparator;

public class NumListComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {

        int num1 =Integer.valueOf(o1);
        int num2 =Integer.valueOf(o2);
        if (num1 < num2) {
            return -1;
        } else if (num1 > num2) {
            return 1;
        }
        return 0;
    }

}
