/*
 * Rejects any edit whose resulting text would not be an unsigned decimal within the digit limits,
 * by rebuilding the would-be text and matching it against one regex built in the constructor.
 */
package com.dorsavik.nuanweishi;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入限制：整数部分最多digitsBeforeDot位，小数部分最多digitsAfterDot位
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeDot, int digitsAfterDot) {
        // With 6 and 2 this is ^\d{0,6}(\.\d{0,2})?$, so "12." and ".5" pass but "12.345" and
        // "1234567" fail.
        pattern = Pattern.compile("^\\d{0," + digitsBeforeDot + "}(\\.\\d{0," + digitsAfterDot + "})?$");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            // 删除总是允许
            return null;
        }
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            // 接受本次输入
            return null;
        }
        return "";
    }
}
