// Stand-in for PictureSelector's ImageEngine: how the picker asks the app to load an image into a view; only loadImage(Context, String, ImageView) must be implemented.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public interface ImageEngine {

    /** 加载图片 */
    void loadImage(Context context, String url, ImageView imageView);

    /** 预览图（可能为长图）；默认按普通图片加载 */
    default void loadImage(Context context, String url, ImageView imageView,
                           SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadImage(context, url, imageView);
    }

    /** 预览图（旧接口）；默认按普通图片加载 */
    @Deprecated
    default void loadImage(Context context, String url, ImageView imageView,
                           SubsamplingScaleImageView longImageView) {
        loadImage(context, url, imageView);
    }

    /** 相册目录封面 */
    default void loadFolderImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** GIF 图 */
    default void loadAsGifImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** 列表缩略图 */
    default void loadGridImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }
}
