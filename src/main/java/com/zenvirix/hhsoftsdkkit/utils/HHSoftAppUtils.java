/*
 * Static helpers that read this app's package info and check whether another package is installed.
 * Each lookup failure is turned into a default value, not an exception.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class HHSoftAppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields null, which each public method maps to its own default.
            return null;
        }
    }

    /**
     * 版本名称
     */
    public static String appVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns an empty string when the info or its versionName is missing, never null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号
     */
    @SuppressWarnings("deprecation")
    public static int appVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Uses the int versionCode field and returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isInstalliApp(Context context, String packageName) {
        // Any package that resolves, enabled or not, counts as installed. Only
        // NameNotFoundException gives false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
