package com.zenvirix.imp;

/**
 * 大图浏览的图片项
 */
public interface IImageBrower {

    /**
     * 浏览时显示的图片
     */
    String bigImage();

    /**
     * 原图，下载时使用
     */
    String sourceImage();

    /**
     * 缩略图
     */
    String thumbImage();
}
