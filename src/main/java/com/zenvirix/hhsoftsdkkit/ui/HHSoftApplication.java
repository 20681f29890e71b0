/*
 * Reads the app-wide page settings once at startup through three abstract hooks. It stores
 * full-screen mode in a package-visible static field that HHSoftBaseActivity reads, and stores the
 * loading view mode in HHSoftLoadViewManager.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.app.Application;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;

/**
 * 应用基类：启动时读取应用对页面的配置（是否全屏、标题栏样式、加载视图样式）
 */
public abstract class HHSoftApplication extends Application {
    /**
     * 页面是否全屏，页面基类创建时读取
     */
    static boolean sIsFullScreen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // These run after super.onCreate and before any Activity is created, so every page reads
        // the final values.
        sIsFullScreen = initIsFullScreen();
        initAppTopViewInfo();
        HHSoftLoadViewManager.mLoadMode = initAppLoadMode();
    }

    /**
     * @return 页面是否全屏显示
     */
    protected abstract boolean initIsFullScreen();

    /**
     * 配置 HHSoftDefaultTopViewManager.mTopViewInfo 和 HHSoftLoadViewManager.mLoadViewConfig
     */
    protected abstract void initAppTopViewInfo();

    /**
     * @return 加载中视图的显示方式
     */
    protected abstract HHSoftLoadViewManager.LoadMode initAppLoadMode();
}
