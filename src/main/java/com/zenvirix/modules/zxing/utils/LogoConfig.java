/*
 * Overlays a logo at the centre of a QR bitmap and frames it with a white rounded border, drawing
 * source, scaled logo and stroke in that order onto a new same-size ARGB_8888 bitmap.
 */
package com.zenvirix.modules.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

/**
 * 二维码Logo管理器
 * 在二维码中添加Logo
 * 1. 添加Logo图片
 * 2. 在Logo周围绘制白色圆角边框
 */
public class LogoConfig {
    /**
     * 修改Logo
     * @param source 原始图片
     * @param logo Logo图片
     * @return 处理后的图片
     */
    public Bitmap modifyLogo(Bitmap source, Bitmap logo) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // The logo gets one eighth of each side, so a 400x400 source gives a 50x50 logo.
        int logoWidth = srcWidth / 8;
        int logoHeight = srcHeight / 8;

        Bitmap logoBitmap = ThumbnailUtils.extractThumbnail(logo, logoWidth, logoHeight);

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        // Centres the logo; in the 400x400 example its top-left corner is (175,175).
        canvas.drawBitmap(logoBitmap, (srcWidth - logoBitmap.getWidth()) / 2, (srcHeight - logoBitmap.getHeight()) / 2, null);

        // 设置画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);//是否使用抗锯齿功能，会消耗较大资源，绘制图形速度会变慢。
        paint.setColor(Color.WHITE);//设置绘制颜色
        paint.setStrokeWidth(5);//边框宽度
        paint.setStyle(Paint.Style.STROKE);//设置空心矩形边框
        RectF rectF = new RectF();
        rectF.left=(srcWidth - logoBitmap.getWidth()) / 2;
        rectF.top=(srcHeight - logoBitmap.getHeight()) / 2;
        // The border box matches the logo box, 175..225 in the example, because extractThumbnail
        // returns exactly the requested size.
        rectF.right=(srcWidth - logoBitmap.getWidth()) / 2+logoWidth;
        rectF.bottom=(srcHeight - logoBitmap.getHeight()) / 2+logoHeight;
        // The 5 px stroke straddles the box edge, so half of it covers the logo's outer pixels;
        // the corners use an 8 px radius.
        canvas.drawRoundRect(rectF,8,8, paint);
        //保存、管理画布
        canvas.save();
        canvas.restore();
        return bitmap;
    }
}
