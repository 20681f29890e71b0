package com.zenvirix.imp;

import android.view.View;

/**
 * 适配器中子控件的点击
 */
public interface IAdapterViewClickListener {

    /**
     * @param position 所在行
     * @param view     被点击的控件
     */
    void adapterClickListener(int position, View view);

    /**
     * @param position 所在行
     * @param tag      附加标记
     * @param view     被点击的控件
     */
    void adapterClickListener(int position, int tag, View view);
}
