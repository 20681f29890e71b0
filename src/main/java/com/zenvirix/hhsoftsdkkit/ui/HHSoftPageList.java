/*
 * Holds the pagination state shared by the list Activity and Fragment. attach installs the list
 * and its listeners. startLoad marks a request as running and captures the page number it was
 * asked for. The returned callback then updates the data, the adapter, the footer and the load
 * state view. Pull-to-refresh and load-more listeners only change the page number and call the
 * owner's load method, which calls startLoad again. Results from a superseded page request are
 * dropped.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的状态和逻辑，HHSoftUIBaseListActivity 和 HHSoftUIBaseListFragment 共用：
 * 下拉刷新、滚动到底部加载下一页、按请求结果更新列表和加载状态
 *
 * @param <T> 条目数据类型
 */
class HHSoftPageList<T> {
    /**
     * 点击了条目，position 为数据下标（已减去列表头部）
     */
    interface ItemClick {
        void onItemClick(int position);
    }

    /**
     * 由列表数据创建 adapter
     */
    interface AdapterFactory<T> {
        BaseAdapter create(List<T> list);
    }

    /**
     * 按本页条数判断是否还能加载更多
     */
    interface MoreCheck {
        boolean hasMore(int size);
    }

    /**
     * This is the same list instance handed to the adapter factory, so adapters see every change
     * without the list being swapped out.
     */
    final List<T> data = new ArrayList<>();
    HHSoftRefreshListView listView;
    /**
     * One-based page number of the current or most recent request. Owners set it to 1 on refresh
     * and increment it on load-more before each load.
     */
    int pageIndex = 1;
    private HHSoftLoadViewManager mLoadViewManager;
    private BaseAdapter mAdapter;
    private boolean mLoading;

    /**
     * @return 是否正在请求一页数据
     */
    boolean isLoading() {
        return mLoading;
    }

    void setLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * 把列表放进内容容器并设置监听；视图重新创建时列表是新的，adapter 也重新创建
     *
     * @param refresh  下拉刷新
     * @param loadMore 滚动到底部加载下一页（正在请求时只移除底部视图）
     */
    void attach(HHSoftRefreshListView pageListView, FrameLayout container, HHSoftLoadViewManager loadViewManager,
                HHSoftRefreshListView.OnRefreshListener refresh, HHSoftRefreshListView.OnLoadMoreListener loadMore, ItemClick itemClick) {
        listView = pageListView;
        mLoadViewManager = loadViewManager;
        // The adapter is dropped because a recreated view brings a new list. The next successful
        // result builds a fresh adapter over the existing data.
        mAdapter = null;
        container.addView(pageListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageListView.setOnRefreshListener(refresh);
        pageListView.setOnLoadMoreListener(() -> {
            // While a page request is running, a second load-more only clears the footer, so two
            // pages are never requested at once.
            if (isLoading()) {
                pageListView.removeFooterView();
                return;
            }
            loadMore.onLoadMore();
        });
        pageListView.setOnItemClickListener((parent, view, position, id) -> {
            // ListView positions include header rows. With one header, position 3 becomes data
            // index 2. Taps on headers or footers are ignored.
            int index = position - pageListView.getHeaderViewsCount();
            if (index >= 0 && index < data.size()) {
                itemClick.onItemClick(index);
            }
        });
    }

    /**
     * 开始加载当前页
     *
     * @return 交给 getListData 的回调，结果由 onListDataResult 处理
     */
    HHSoftCallBack startLoad(AdapterFactory<T> adapterFactory, MoreCheck moreCheck) {
        setLoading(true);
        // The page number is captured now, so the callback can tell whether a newer request has
        // started since.
        final int loadPageIndex = pageIndex;
        return object -> onListDataResult(loadPageIndex, object, adapterFactory, moreCheck);
    }

    @SuppressWarnings("unchecked")
    private void onListDataResult(int loadPageIndex, Object object, AdapterFactory<T> adapterFactory, MoreCheck moreCheck) {
        // If pageIndex changed after startLoad, for example after a refresh during a load-more, or
        // if no list is attached, the result is ignored. The loading flag then stays as the newer
        // request left it.
        if (loadPageIndex != pageIndex || listView == null) {
            // 之后已经开始了别的页的加载，这次结果作废
            return;
        }
        setLoading(false);
        listView.onRefreshComplete();
        listView.removeFooterView();
        if (object == null) {
            if (loadPageIndex == 1) {
                mLoadViewManager.changeLoadState(HHSoftLoadStatus.FAILED);
            } else {
                // 加载更多失败，保留已有数据，下次滚动到底部重新加载这一页
                pageIndex = loadPageIndex - 1;
            }
            return;
        }
        // Any non-null result that is not a List is treated as an empty page.
        List<T> list = object instanceof List ? (List<T>) object : new ArrayList<T>();
        if (loadPageIndex == 1) {
            data.clear();
        }
        data.addAll(list);
        // The owner's MoreCheck decides from this page's size alone whether scrolling to the
        // bottom may request another page.
        listView.setLoadMoreEnabled(moreCheck.hasMore(list.size()));
        // An empty first page still notifies any existing adapter, so old rows disappear behind
        // the no-data view.
        if (loadPageIndex == 1 && list.isEmpty()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mLoadViewManager.changeLoadState(HHSoftLoadStatus.NODATA);
            return;
        }
        if (mAdapter == null) {
            mAdapter = adapterFactory.create(data);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Only the first page changes the load state view. Later pages update the list in place.
        if (loadPageIndex == 1) {
            mLoadViewManager.changeLoadState(HHSoftLoadStatus.SUCCESS);
        }
    }
}
