/*
 * Fragment version of the load-state base, with onPageLoad as the loading callback.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;

/**
 * 带加载状态视图的 Fragment 基类：切换到 LOADING 时调用 onPageLoad
 */
public abstract class HHSoftUIBaseLoadFragment extends HHSoftUIBaseFragment {
    private HHSoftLoadViewManager mLoadViewManager;

    @Override
    void initPageView() {
        super.initPageView();
        // Creating the manager in initPageView makes it exist before onCreate runs, where list
        // subclasses pass loadViewManager() to the pager.
        mLoadViewManager = new HHSoftLoadViewManager(getPageContext(), containerView(), this::onPageLoad);
    }

    public HHSoftLoadViewManager loadViewManager() {
        return mLoadViewManager;
    }

    /**
     * 加载页面数据，结束时切换到 SUCCESS、FAILED 或 NODATA
     */
    protected abstract void onPageLoad();
}
