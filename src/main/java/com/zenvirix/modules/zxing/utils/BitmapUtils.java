/*
 * Loads an image file for code recognition at a reduced size, reading the bounds first and then
 * decoding with a power-of-two sample size.
 */
package com.zenvirix.modules.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 识别用的图片加载
 */
public class BitmapUtils {

    /**
     * 识别时图片长边的最大像素
     */
    private static final int MAX_DECODE_SIZE = 800;

    /**
     * 按比例缩小加载图片，避免大图占用过多内存
     *
     * @return 图片，读取失败时返回 null
     */
    public static Bitmap getCompressedBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Doubles the sample size while the halved long side still reaches 800. For a 3000 px
        // side, 3000/2 = 1500 gives 2, then 3000/4 = 750 stops, giving about 1500 px. If the
        // bounds read fails, the sizes stay negative, the loop never runs and the second decode
        // decides the result.
        while (longSide / (sampleSize * 2) >= MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
