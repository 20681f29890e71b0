/*
 * One image entry with a gallery id and three image addresses. It serves as an IImageBrower for
 * browsing and can be Serializable-passed between components. The static helper turns a list of
 * entries into the JSON array string sent to the server.
 */
package com.zenvirix.view.image;

import com.zenvirix.imp.IImageBrower;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 上传控件和大图浏览中的一张图片
 */
public class GalleryUploadImageInfo implements IImageBrower, Serializable {

    /**
     * Fixed so serialized instances stay compatible as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 相册 id，"0" 表示新添加的本地图片
     */
    private String galleryId;
    /**
     * 缩略图（网络地址或本地路径）
     */
    private String thumbImage;
    /**
     * 大图
     */
    private String bigImage;
    /**
     * 原图
     */
    private String sourceImage;

    public GalleryUploadImageInfo() {
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    @Override
    public String thumbImage() {
        return thumbImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    @Override
    public String bigImage() {
        return bigImage;
    }

    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    @Override
    public String sourceImage() {
        return sourceImage;
    }

    /**
     * Returns the same value as sourceImage(); it gives the field a standard bean getter as well.
     */
    public String getSourceImage() {
        return sourceImage;
    }

    /**
     * 把图片列表转成提交给服务器的字符串：JSON 数组，
     * 每项为 {"galleryId","thumbImg","sourceImg","bigImg"}，没有 galleryId 的图片用 "0"
     */
    public static String getGalleryUploadImageString(List<GalleryUploadImageInfo> list) {
        JSONArray array = new JSONArray();
        // A null list yields "[]", the same as an empty list.
        if (list != null) {
            try {
                for (GalleryUploadImageInfo info : list) {
                    JSONObject object = new JSONObject();
                    // Null or empty ids become "0", the same marker GalleryUploadImageView gives
                    // local images. An entry with only thumb "a" gives
                    // {"galleryId":"0","thumbImg":"a","sourceImg":"","bigImg":""}.
                    object.put("galleryId", (info.galleryId == null || info.galleryId.length() == 0) ? "0" : info.galleryId);
                    object.put("thumbImg", info.thumbImage == null ? "" : info.thumbImage);
                    object.put("sourceImg", info.sourceImage == null ? "" : info.sourceImage);
                    object.put("bigImg", info.bigImage == null ? "" : info.bigImage);
                    // A null element in the list throws NullPointerException on the field reads
                    // above; it is not caught here.
                    array.put(object);
                }
            } catch (JSONException e) {
                // put 只会因为 NaN/Infinity 抛出，字符串值不会
            }
        }
        return array.toString();
    }
}
