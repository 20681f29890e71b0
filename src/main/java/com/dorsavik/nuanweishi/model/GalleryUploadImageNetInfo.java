package com.dorsavik.nuanweishi.model;

/**
 * This holds the same three image sizes as CustomInfo plus uploadUrl. Unlike CustomInfo it is not
 * Serializable, so it can't be passed as a Serializable extra.
 */
public class GalleryUploadImageNetInfo {
    private String thumbImgUrl;//缩略图
    private String uploadUrl;
    private String sourceImgUrl;//原图
    private String bigImgUrl;//放大图

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getSourceImgUrl() {
        return sourceImgUrl;
    }

    public void setSourceImgUrl(String sourceImgUrl) {
        this.sourceImgUrl = sourceImgUrl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }
}
