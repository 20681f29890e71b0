/*
 * Normalizes money strings with BigDecimal, either truncating to two decimals or dropping trailing
 * zeros; both methods return "" for empty or non-numeric input.
 */
package com.dorsavik.nuanweishi.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化
 */
public class DecimalUtils {
    /**
     * 保留两位小数，不加千分位（结果会写回输入框并提交给服务器）
     *
     * @return 非数字时返回""
     */
    public static String currencyMicrometerRounded(String money) {
        if (TextUtils.isEmpty(money)) {
            return "";
        }
        try {
            // RoundingMode.DOWN truncates toward zero, so "12.349" gives "12.34" and "-1.239"
            // gives "-1.23"; toPlainString keeps exponent notation out of the result.
            return new BigDecimal(money.trim()).setScale(2, RoundingMode.DOWN).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 不加千分位，去掉末尾的0和小数点，例如"6.00"为"6"，"0.60"为"0.6"
     *
     * @return 非数字时返回""
     */
    public static String currencyMicrometerNoSegmentationAndNoPoint(String money) {
        if (TextUtils.isEmpty(money)) {
            return "";
        }
        try {
            BigDecimal decimal = new BigDecimal(money.trim());
            // Zero is answered directly, so inputs such as "0.00" or "-0" all give "0".
            if (decimal.signum() == 0) {
                return "0";
            }
            // For example, "600" stays "600": stripTrailingZeros yields 6E+2, which toPlainString
            // writes out in full.
            return decimal.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
