/*
 * Holds the bitmap that HHSoftThirdTools.thirdShare saves to the media store and attaches to a
 * share; a null bitmap produces a text share.
 */
package com.zenvirix.hhsoftsdkkit.third;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public class HHSoftShareInfo {

    /**
     * 分享的缩略图
     */
    private Bitmap thumpBitmap;

    public Bitmap getThumpBitmap() {
        return thumpBitmap;
    }

    public void setThumpBitmap(Bitmap thumpBitmap) {
        this.thumpBitmap = thumpBitmap;
    }
}
