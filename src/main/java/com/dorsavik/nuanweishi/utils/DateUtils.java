/*
 * Turns a month's first day, given as text, into that month's last day in yyyy-MM-dd form. It
 * parses the input into a Calendar, moves to the month's largest day and formats the result again.
 */
package com.dorsavik.nuanweishi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 获取某月最后一天
     *
     * @param firstDayOfMonth 当月第一天，"yyyy-MM-01" 或 "yyyy-M-01"
     * @return 当月最后一天，"yyyy-MM-dd"
     */
    public static String getLastDayOfMonthStr(String firstDayOfMonth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Lenient parsing lets out-of-range fields roll over instead of throwing; for example,
        // month 13 becomes January of the following year.
        format.setLenient(true);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(firstDayOfMonth));
        } catch (ParseException e) {
            // On a parse failure the calendar keeps the current time, so the method quietly
            // returns the last day of the current month.
            e.printStackTrace();
        }
        // getActualMaximum follows the real month length: February gives 28 or 29 depending on the
        // year, and April gives 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format.format(calendar.getTime());
    }
}
