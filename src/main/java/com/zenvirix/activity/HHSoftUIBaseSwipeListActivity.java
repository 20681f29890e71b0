/*
 * A paged list activity base whose list view is a SwipeMenuListView, so rows can slide open a
 * menu. instanceListView supplies that view, and getPageListView returns it with the narrower
 * type.
 */
package com.zenvirix.activity;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;
import com.zenvirix.view.swipe.SwipeMenuListView;

/**
 * 条目可滑动出菜单的分页列表页面基类，分页、刷新、加载更多同 HHSoftUIBaseListActivity
 *
 * @param <T> 条目数据类型
 */
public abstract class HHSoftUIBaseSwipeListActivity<T> extends HHSoftUIBaseListActivity<T> {

    @Override
    protected HHSoftRefreshListView instanceListView() {
        return new SwipeMenuListView(this);
    }

    /**
     * @return 滑动菜单列表，通过 setMenuCreator / setOnMenuItemClickListener 设置菜单
     */
    @Override
    public SwipeMenuListView getPageListView() {
        // The cast holds only while the page list is the one built by instanceListView.
        return (SwipeMenuListView) super.getPageListView();
    }
}
