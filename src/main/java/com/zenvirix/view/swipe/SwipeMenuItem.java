/*
 * Holds one menu button's title, colour, text size, background and width. The app fills it through
 * public setters, and SwipeMenuLayout reads it through package-private getters when it builds the
 * button. The setters that take resource ids resolve them against the Context given at
 * construction.
 */
package com.zenvirix.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 列表条目滑动菜单中的一个按钮
 */
public class SwipeMenuItem {
    private final Context mContext;
    private String mTitle;
    private int mTitleColor;
    /**
     * Left at 0 the button keeps the TextView's default size, because setMenu applies the size
     * only when it is positive.
     */
    private int mTitleSize;
    private Drawable mBackground;
    /**
     * Width in px, and it is also what the row adds to its menu width. Left at 0 the button gets
     * no room, and a menu made only of such items counts as no menu at all.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setBackground(int resId) {
        mBackground = ContextCompat.getDrawable(mContext, resId);
    }

    /**
     * @param width 按钮宽度（px）
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    /**
     * @param size 文字大小（sp）
     */
    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleColor() {
        return mTitleColor;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }
}
