/*
 * Formats count strings for display, switching to a unit of 万 with one decimal from ten thousand
 * up.
 */
package com.melnetia.smallDvr.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 数字显示转换
 */
public class StringChangeUtils {

    /**
     * 计数显示：空为 "0"，一万及以上显示为 "x.x万"（如 12345 -> 1.2万），非数字原样返回
     */
    public static String initString(String num) {
        if (TextUtils.isEmpty(num)) {
            return "0";
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives "42". Negative values stay under the
            // threshold and are printed plainly.
            long count = Long.parseLong(num.trim());
            if (count < 10000) {
                return String.valueOf(count);
            }
            // ROUND_DOWN truncates, so 19999 gives 1.9万 rather than 2.0万. stripTrailingZeros then
            // drops ".0", so 20000 gives "2万".
            BigDecimal value = new BigDecimal(count).divide(new BigDecimal(10000), 1, BigDecimal.ROUND_DOWN);
            return value.stripTrailingZeros().toPlainString() + "万";
        } catch (NumberFormatException e) {
            // This also covers numbers too large for a long.
            return num;
        }
    }
}
