/*
 * Writes info-level log lines, passing the message through String.valueOf first, so a null message
 * is logged as the text "null".
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.util.Log;

/**
 * 日志
 */
public class HHSoftLogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
