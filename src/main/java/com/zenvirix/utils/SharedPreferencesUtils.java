/*
 * Reads and writes string values in one private SharedPreferences file, for a single key or for a
 * whole map of keys. Every call looks up the file by name, so no Context or SharedPreferences
 * instance is held between calls.
 */
package com.zenvirix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 简单的键值存储（SharedPreferences）
 */
public class SharedPreferencesUtils {

    /**
     * All methods share this file name, so keys from different callers must not collide.
     */
    private static final String PREFERENCES_NAME = "zenvirix_preferences";

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app's user id.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取一个值，不存在时返回 ""
     */
    public static String getInfo(Context context, String key) {
        return getInfo(context, key, "");
    }

    /**
     * 读取一个值，不存在时返回默认值
     */
    public static String getInfo(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    /**
     * 批量读取：map 的值作为默认值，读取结果写回这个 map 并返回它
     */
    public static Map<String, String> getInfo(Context context, Map<String, String> map) {
        SharedPreferences sp = preferences(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Writes back into the caller's map through setValue. The map must support
            // Entry.setValue, and keys not stored keep their given value as the default.
            entry.setValue(sp.getString(entry.getKey(), entry.getValue()));
        }
        return map;
    }

    /**
     * 保存一个值
     */
    public static void saveInfo(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a later getInfo
        // already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * 批量保存
     */
    public static void saveInfo(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // All keys are put on one editor and applied together, so readers see either none or all
        // of them.
        editor.apply();
    }
}
