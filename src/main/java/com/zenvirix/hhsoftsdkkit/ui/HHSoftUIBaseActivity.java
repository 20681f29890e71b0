/*
 * Base page that puts the shared title bar and content container on screen and exposes them to
 * subclasses. It also offers a main-thread Handler that routes messages to processHandlerMsg.
 * Pending messages are removed when the page is destroyed.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftDefaultTopViewManager;

/**
 * 带标题栏和内容容器的页面基类
 */
public abstract class HHSoftUIBaseActivity extends HHSoftBaseActivity {
    /**
     * 主线程 Handler，消息交给 processHandlerMsg 处理
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages are handled on the main thread, so subclasses may touch views in
            // processHandlerMsg.
            processHandlerMsg(msg);
        }
    };
    private final HHSoftPageFrame mPageFrame = new HHSoftPageFrame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is built right after the base class applies the full-screen flag. Subclasses
        // calling super.onCreate can use containerView() as soon as it returns.
        mPageFrame.build(this);
        setContentView(mPageFrame.contentView);
    }

    /**
     * @return 页面标题栏
     */
    public HHSoftDefaultTopViewManager topViewManager() {
        return mPageFrame.topViewManager;
    }

    /**
     * @return 页面内容容器
     */
    public FrameLayout containerView() {
        return mPageFrame.containerView;
    }

    /**
     * @return 页面根布局（竖直方向：标题栏、内容容器）
     */
    public LinearLayout contentView() {
        return mPageFrame.contentView;
    }

    public <V extends View> V getViewByID(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 处理 mHandler 收到的消息
     */
    protected void processHandlerMsg(Message msg) {
    }

    @Override
    protected void onDestroy() {
        // Removing every callback and message keeps delayed work from reaching processHandlerMsg
        // after the page is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
