/*
 * Parses strings into int, double and float, and falls back to a caller's default on null or
 * malformed text. It also formats a double to a fixed number of decimals with half-up rounding.
 */
package com.zenvirix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串与数字的安全转换
 */
public class TurnsUtils {

    /**
     * 转 int，为空或格式不对时返回默认值
     */
    public static int getInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Leading and trailing spaces are trimmed first, so " 12 " gives 12. "1.5", "" and
            // values beyond the int range throw NumberFormatException and yield the default.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 转 double，为空或格式不对时返回默认值
     */
    public static double getDouble(String str, double defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Accepts forms such as "1e3" (1000.0) and "NaN", which are returned as parsed.
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 转 float，为空或格式不对时返回默认值
     */
    public static float getFloat(String str, float defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 同 getDouble
     */
    public static double convertToDouble(String str, double defaultValue) {
        return getDouble(str, defaultValue);
    }

    /**
     * 保留指定位数的小数（四舍五入），例如 setDecimalCount(3.1, 2) 得到 "3.10"
     */
    public static String setDecimalCount(double value, int count) {
        // BigDecimal cannot represent NaN or infinity, so these are returned as "NaN", "Infinity"
        // or "-Infinity" without rounding.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Going through Double.toString rounds the shortest decimal form. For 2.675 with count 2
        // this gives "2.68", while new BigDecimal(2.675) would hold 2.67499… and give "2.67".
        return new BigDecimal(Double.toString(value)).setScale(count, RoundingMode.HALF_UP).toPlainString();
    }
}
