package com.dorsavik.nuanweishi.model;

import java.io.Serializable;

/**
 * 对象-分组图库
 */
public class CustomInfo implements Serializable {
    /**
     * Serializable so it can be put into an Intent or Bundle. The three fields hold the same
     * gallery image at different sizes.
     */
    private String galleryId;//主键ID
    private String userId;//用户ID
    private String bigImg;//放大图
    private String thumbImg;//缩略图
    private String sourceImg;//原图

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getSourceImg() {
        return sourceImg;
    }

    public void setSourceImg(String sourceImg) {
        this.sourceImg = sourceImg;
    }
}
