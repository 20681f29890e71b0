package com.dorsavik.nuanweishi.constant;

import android.os.Environment;

/**
 * 常量：外部存储上的缓存目录（绝对路径，均以"/"结尾）
 */
public class ConstantParam {
    /**
     * 应用根目录
     */
    public static final String BASE_CACHR_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nuanweishi/";
    /**
     * 图片保存目录，文件名直接拼接在后面
     */
    public static final String IMAGE_SAVE_CACHE = BASE_CACHR_DIR + "image/";
    /**
     * 日志目录
     */
    public static final String LOG_SAVE_CACHE = BASE_CACHR_DIR + "log/";
}
