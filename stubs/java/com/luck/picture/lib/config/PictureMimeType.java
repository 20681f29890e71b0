// Stand-in for PictureSelector's PictureMimeType: the media-kind code for images and the JPEG MIME type.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static String ofJPEG() {
        return "image/jpeg";
    }
}
