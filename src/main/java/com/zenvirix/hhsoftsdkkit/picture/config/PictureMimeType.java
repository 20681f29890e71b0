/*
 * Supplies the picture selector's image-only type constant through a static method.
 */
package com.zenvirix.hhsoftsdkkit.picture.config;

/**
 * 图片选择器的类型常量，取值与图片选择库 PictureMimeType 一致
 */
public final class PictureMimeType {

    /**
     * 只选图片
     */
    public static int ofImage() {
        return 1;
    }
}
