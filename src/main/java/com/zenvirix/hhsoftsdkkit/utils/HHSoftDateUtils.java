/*
 * Formats and reformats dates with SimpleDateFormat in the default locale. Null or empty input
 * gives an empty string, and so does input that fails to parse.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与转换
 */
public class HHSoftDateUtils {

    /**
     * 当前时间按指定格式输出，例如 "yyyy-MM-dd"
     */
    public static String currentDateString(String pattern) {
        return convertDateToString(new Date(), pattern);
    }

    /**
     * 日期按指定格式输出
     */
    public static String convertDateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 把一种格式的日期字符串转成另一种格式；无法解析时返回 ""
     */
    public static String convertStringToString(String date, String fromPattern, String toPattern) {
        if (date == null || date.length() == 0) {
            return "";
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.getDefault());
        // Strict parsing rejects out-of-range fields, such as month 13, which lenient parsing
        // would roll over into the next year.
        from.setLenient(false);
        try {
            return convertDateToString(from.parse(date), toPattern);
        } catch (ParseException e) {
            return "";
        }
    }
}
