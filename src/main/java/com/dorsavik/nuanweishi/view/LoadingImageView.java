/*
 * An AppCompatImageView with the three standard constructors and no added behavior, so it draws
 * whatever drawable and level its callers set.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 在线状态图标：图片为level-list，通过属性动画改变imageLevel实现帧动画效果
 */
public class LoadingImageView extends AppCompatImageView {

    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
