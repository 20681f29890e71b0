/*
 * Adds a load state view over the content container. The manager calls onPageLoad when it switches
 * to loading, and subclasses report SUCCESS, FAILED or NODATA back to it.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.os.Bundle;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;

/**
 * 带加载状态视图的页面基类：切换到 LOADING 时调用 onPageLoad
 */
public abstract class HHSoftUIBaseLoadActivity extends HHSoftUIBaseActivity {
    private HHSoftLoadViewManager mLoadViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after the superclass creates the container, so that container already exists when
        // the manager is constructed.
        mLoadViewManager = new HHSoftLoadViewManager(this, containerView(), this::onPageLoad);
    }

    /**
     * @return 页面加载状态视图
     */
    public HHSoftLoadViewManager loadViewManager() {
        return mLoadViewManager;
    }

    /**
     * 加载页面数据，结束时切换到 SUCCESS、FAILED 或 NODATA
     */
    protected abstract void onPageLoad();
}
