/*
 * Returns the display width or height in pixels from the given context's resource display metrics.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class HHSoftScreenUtils {

    /**
     * 屏幕宽度（px）
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
