/*
 * Supplies Glide-based image loading to the picture selector library through its ImageEngine
 * interface, as one shared instance from createGlideEngine. Plain, GIF, grid and folder-cover
 * loads pass the URL straight to Glide with fixed sizes or transforms. The two preview loads
 * decode to a Bitmap inside a custom ImageViewTarget and hand it to showBitmap, which shows the
 * ordinary ImageView and hides the long-image view. The callback variant also reports load start,
 * failure and success so the caller can show and hide its progress UI.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片选择器使用的Glide加载引擎
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The first null check skips locking once the instance exists; the second check, under the
     * class lock, stops two threads that both passed the first from each building an engine.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览时加载图片，加载过程通过callback通知
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Decoding to a Bitmap lets setResource hand the pixels to showBitmap; setResource is
        // overridden without calling super, so the image reaches the view only through showBitmap.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Calling super keeps ImageViewTarget's normal placeholder handling before the
                // callback fires.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure and success both hide the loading indicator, so a started load ends with
                // onHideLoading either way.
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is hidden before the null check, so the indicator is dismissed even when
                // no bitmap is shown.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource != null) {
                    showBitmap(resource, imageView, longImageView);
                }
            }
        });
    }

    /**
     * 预览时加载图片（旧接口）
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Same Bitmap path as the callback variant, with no progress reporting; load start and
        // failure keep ImageViewTarget's default handling.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    showBitmap(resource, imageView, longImageView);
                }
            }
        });
    }

    /**
     * 相册目录封面
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // override(180, 180) scaled by sizeMultiplier(0.5f) requests a 90 by 90 pixel bitmap;
        // CenterCrop runs before RoundedCorners(8), so the 8 pixel radius lands on the corners of
        // the cropped square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(imageView);
    }

    /**
     * 加载gif
     */
    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /**
     * 图片列表
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Each grid cell loads at 200 by 200 pixels, center-cropped, so thumbnails stay square and
        // small whatever the source size.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 用普通ImageView显示，长图控件隐藏
     */
    private static void showBitmap(Bitmap bitmap, ImageView imageView, SubsamplingScaleImageView longImageView) {
        // The long-image view is optional; when given, it is hidden so only the plain ImageView
        // shows the bitmap.
        if (longImageView != null) {
            longImageView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }
}
