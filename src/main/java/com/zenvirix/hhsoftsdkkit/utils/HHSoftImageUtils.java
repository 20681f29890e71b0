/*
 * Loads images into an ImageView with Glide, plain or with a circle, rounded-corner or
 * original-size transform. Every public method builds its request through request(), which skips
 * destroyed Activities and adds the placeholder and error image when a resource id is given.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;

/**
 * 图片加载（Glide），网络地址和本地路径都可以
 */
public class HHSoftImageUtils {

    /**
     * 圆角图片的圆角半径（dp）
     */
    private static final int ROUND_RADIUS_DP = 5;

    /**
     * 普通加载
     */
    public static void loadImage(Context context, int defaultImageRes, String imagePath, ImageView imageView) {
        RequestBuilder<Drawable> builder = request(context, defaultImageRes, imagePath);
        if (builder != null) {
            builder.into(imageView);
        }
    }

    /**
     * 圆形图片（头像）
     */
    public static void loadCircleImage(Context context, int defaultImageRes, String imagePath, ImageView imageView) {
        RequestBuilder<Drawable> builder = request(context, defaultImageRes, imagePath);
        if (builder != null) {
            // CircleCrop center-crops to a square and clips it to a circle.
            builder.transform(new CircleCrop()).into(imageView);
        }
    }

    /**
     * 圆角图片
     */
    public static void loadRoundImage(Context context, int defaultImageRes, String imagePath, ImageView imageView) {
        RequestBuilder<Drawable> builder = request(context, defaultImageRes, imagePath);
        if (builder != null) {
            // CenterCrop runs first so the corners are rounded on the cropped image that fills the
            // view.
            builder.transform(new CenterCrop(),
                    new RoundedCorners(HHSoftDensityUtils.dip2px(context, ROUND_RADIUS_DP)))
                    .into(imageView);
        }
    }

    /**
     * 大图，按原图尺寸解码
     */
    public static void loadBigImage(Context context, int defaultImageRes, String imagePath, ImageView imageView) {
        RequestBuilder<Drawable> builder = request(context, defaultImageRes, imagePath);
        if (builder != null) {
            // SIZE_ORIGINAL decodes at full source size, so large images use more memory than a
            // view-sized load.
            builder.override(Target.SIZE_ORIGINAL).into(imageView);
        }
    }

    /**
     * 构建请求；页面已销毁时返回 null（Glide 不允许为已销毁的 Activity 加载）
     */
    private static RequestBuilder<Drawable> request(Context context, int defaultImageRes, String imagePath) {
        // A destroyed Activity gets no request. Other contexts, such as the application context,
        // always go on to Glide.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(imagePath);
        // A resource id of 0 or less means no placeholder or error image.
        if (defaultImageRes > 0) {
            builder = builder.placeholder(defaultImageRes).error(defaultImageRes);
        }
        return builder;
    }
}
