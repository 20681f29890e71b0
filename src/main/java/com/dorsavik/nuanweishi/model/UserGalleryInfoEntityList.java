/*
 * Holds one entry of a user's gallery: its galleryId, the owning userId and three image
 * references, bigImg, thumbImg and sourceImg. All of these are plain text with matching getters
 * and setters and no checks.
 */
package com.dorsavik.nuanweishi.model;

public class UserGalleryInfoEntityList {
    private String galleryId;
    private String userId;
    private String bigImg;
    private String thumbImg;
    private String sourceImg;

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
