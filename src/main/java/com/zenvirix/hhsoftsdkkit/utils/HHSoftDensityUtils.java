/*
 * Converts dp and sp values to whole pixels using the current display metrics.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 与 px 的换算
 */
public class HHSoftDensityUtils {

    /**
     * dp 转 px，负值同样按四舍五入取整
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, at density 2.75, 10dp gives 27.5, which rounds to 28px. Math.round rounds
        // halves up, so -0.5 becomes 0.
        return Math.round(dpValue * scale);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        // The sp conversion also applies the user's font scale, unlike dip2px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()));
    }
}
