/*
 * Accepts only a string of exactly 11 digits starting with 1 followed by a digit from 3 to 9; null
 * gives false.
 */
package com.dorsavik.nuanweishi.utils;

import java.util.regex.Pattern;

/**
 * 手机号工具
 */
public class PhoneUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为大陆手机号
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
