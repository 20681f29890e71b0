/*
 * Asks the media scanner to scan one file path so a saved image shows up in the gallery; the MIME
 * type and completion callback are left null.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 系统相关工具
 */
public class SystemUtils {
    /**
     * 通知媒体库扫描保存的图片，使其出现在相册中
     *
     * @param path 图片的绝对路径
     */
    public static void updateImageForAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
