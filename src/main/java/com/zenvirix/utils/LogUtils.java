/*
 * Prints a log message of any length by splitting it into chunks of at most 2000 characters.
 */
package com.zenvirix.utils;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftLogUtils;

/**
 * 描述：日志
 */
public class LogUtils {

    /**
     * 将过长的日志按每段2000个字符分段打印
     *
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void printAll(String tag, String msg) {
        int start = 0;
        int end = 2000;
        int msgLength = msg.length();
        // At most 100 chunks are printed, so only the first 200,000 characters appear; e.g. 4500
        // characters print as 0–2000, 2000–4000 and 4000–4500.
        for (int i = 0; i < 100; i++) {
            if (msgLength > end) {
                HHSoftLogUtils.i(tag, msg.substring(start, end));
                start = end;
                end = end + 2000;
            } else {
                HHSoftLogUtils.i(tag, msg.substring(start, msgLength));
                break;
            }
        }
    }
}
