/*
 * Extracts one top-level field from JSON object text as a string.
 */
package com.dorsavik.nuanweishi.datamanager;

import org.json.JSONObject;

/**
 * JSON 解析工具
 */
public class JsonParse {

    /**
     * 读取 JSON 对象文本中某个顶层字段的值；文本不是对象或字段不存在时返回 ""
     */
    public static String getParamInfo(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // isNull is true both for a missing key and for an explicit JSON null, so both give
            // ""; any parse failure below also gives "".
            if (jsonObject.isNull(key)) {
                return "";
            }
            return jsonObject.optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
