/*
 * Fragment version of the paged list base, wired the same way as HHSoftUIBaseListActivity but set
 * up in the no-argument onCreate hook, which runs on every view creation. Its loading flag is the
 * protected field mIsLoading, so subclasses can read or reset it while the shared paging logic
 * uses it too.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;

import java.util.List;

/**
 * 分页列表 Fragment 基类：下拉刷新、滚动到底部加载下一页
 *
 * @param <T> 条目数据类型
 */
public abstract class HHSoftUIBaseListFragment<T> extends HHSoftUIBaseLoadFragment {
    /**
     * 是否正在请求一页数据
     */
    protected boolean mIsLoading;
    /**
     * Both loading methods are overridden so that HHSoftPageList keeps its busy state in
     * mIsLoading instead of its own private field.
     */
    private final HHSoftPageList<T> mPageList = new HHSoftPageList<T>() {
        @Override
        boolean isLoading() {
            return mIsLoading;
        }

        @Override
        void setLoading(boolean loading) {
            mIsLoading = loading;
        }
    };

    /**
     * 在内容容器中创建列表
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // A new list view is attached each time the view is built. attach drops the old adapter,
        // and the next successful load rebuilds it over the retained data.
        mPageList.attach(new HHSoftRefreshListView(getPageContext()), containerView(), loadViewManager(), () -> {
            setPageIndex(1);
            onPageLoad();
        }, () -> {
            setPageIndex(getPageIndex() + 1);
            onPageLoad();
        }, this::itemClickListener);
    }

    public HHSoftRefreshListView getPageListView() {
        return mPageList.listView;
    }

    /**
     * @return 列表数据，即传给 instanceAdapter 的同一个列表
     */
    public List<T> getPageListData() {
        return mPageList.data;
    }

    /**
     * @return 当前页码，从 1 开始
     */
    public int getPageIndex() {
        return mPageList.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageList.pageIndex = pageIndex;
    }

    /**
     * 加载当前页：调用 getListData，结果由回调处理
     */
    @Override
    protected void onPageLoad() {
        // Uses the same rule as the Activity: with a page size of 20, a full page of 20 enables
        // load-more, and 19 items or an empty page turn it off.
        getListData(mPageList.startLoad(this::instanceAdapter, size -> isLoadMore() && size > 0 && size >= getPageSize()));
    }

    /**
     * 请求当前页数据，通过 callBack 返回：本页列表、空列表（无数据）或 null（失败）
     */
    protected abstract void getListData(HHSoftCallBack callBack);

    /**
     * @param list 列表数据（getPageListData）
     * @return 列表的 adapter
     */
    protected abstract BaseAdapter instanceAdapter(List<T> list);

    /**
     * 点击了条目
     *
     * @param position 数据下标（已减去列表头部）
     */
    protected abstract void itemClickListener(int position);

    /**
     * @return 每页条数
     */
    protected abstract int getPageSize();

    /**
     * @return 是否分页加载更多
     */
    protected boolean isLoadMore() {
        return true;
    }
}
