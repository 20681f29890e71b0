/*
 * Turns an Android Bitmap into a ZXing decode result. The constructor configures one
 * MultiFormatReader with a fixed list of 1D and 2D formats, UTF-8 text and the try-harder hint.
 * getRawResult copies the bitmap's ARGB pixels into a luminance source and decodes it. It tries
 * the hybrid binarizer first and falls back to the global histogram one. The reader is reset after
 * every call, so one instance can be reused for many images.
 */
package com.zenvirix.modules.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 从图片中识别二维码或条形码
 */
public class BitmapDecoder {

    private final MultiFormatReader multiFormatReader;

    /**
     * The Context parameter is not read; only the hints set here affect decoding.
     */
    public BitmapDecoder(Context context) {
        multiFormatReader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        // 一维码
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.CODABAR);
        // 二维码
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        // Restricting formats stops the reader from trying every reader it has, so codes of
        // unlisted formats such as PDF417 or Aztec will not be found.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader.setHints(hints);
    }

    /**
     * 识别图片中的码
     *
     * @return 识别结果，识别不到时返回 null
     */
    public Result getRawResult(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so the array is filled row by row with no gaps; a 1000 x 800 image
        // needs 800,000 ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // 换一种二值化方式再试一次
            try {
                // The same luminance source is reused and only the thresholding changes; a
                // whole-image histogram can succeed on evenly lit images where the local hybrid
                // method failed.
                return multiFormatReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException e1) {
                return null;
            }
        } finally {
            multiFormatReader.reset();
        }
    }
}
