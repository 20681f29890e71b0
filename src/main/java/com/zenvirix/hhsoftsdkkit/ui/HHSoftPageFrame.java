/*
 * Builds the view tree shared by the UI base Activity and Fragment: a vertical root that holds the
 * title bar from HHSoftDefaultTopViewManager above a FrameLayout content container. Callers must
 * call build before reading any of the fields.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftDefaultTopViewManager;

/**
 * 页面视图：竖直根布局中依次是标题栏和内容容器，HHSoftUIBaseActivity 和 HHSoftUIBaseFragment 共用
 */
final class HHSoftPageFrame {
    LinearLayout contentView;
    FrameLayout containerView;
    HHSoftDefaultTopViewManager topViewManager;

    /**
     * 创建页面视图（Fragment 视图重新创建时重新创建）
     */
    void build(Context context) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        topViewManager = new HHSoftDefaultTopViewManager(context);
        contentView.addView(topViewManager.topView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView = new FrameLayout(context);
        // A height of 0 with weight 1 makes the container fill whatever height the title bar
        // leaves.
        contentView.addView(containerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
