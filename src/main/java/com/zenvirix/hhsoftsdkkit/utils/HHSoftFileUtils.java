/*
 * Small file helpers: create a directory tree, and test whether a string is an http or https
 * address.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import java.io.File;

/**
 * 文件相关
 */
public class HHSoftFileUtils {

    /**
     * 创建目录（含父目录）
     *
     * @return 目录存在或创建成功时返回 true
     */
    public static boolean createDirectory(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // An existing directory counts as success. If a regular file exists at the path, mkdirs is
        // attempted and fails.
        if (dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * 是否是 http(s) 网络地址
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
