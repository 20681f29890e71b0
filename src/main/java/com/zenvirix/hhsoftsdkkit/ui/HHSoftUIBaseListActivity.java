package com.zenvirix.hhsoftsdkkit.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表页面基类：下拉刷新、滚动到底部加载下一页
 *
 * @param <T> 条目数据类型
 */
public abstract class HHSoftUIBaseListActivity<T> extends HHSoftUIBaseLoadActivity {
    private HHSoftRefreshListView mPageListView;
    private final List<T> mPageListData = new ArrayList<>();
    private BaseAdapter mAdapter;
    private int mPageIndex = 1;
    private boolean mIsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageListView = instanceListView();
        containerView().addView(mPageListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPageListView.setOnRefreshListener(() -> {
            setPageIndex(1);
            onPageLoad();
        });
        mPageListView.setOnLoadMoreListener(() -> {
            if (mIsLoading) {
                mPageListView.removeFooterView();
                return;
            }
            setPageIndex(getPageIndex() + 1);
            onPageLoad();
        });
        mPageListView.setOnItemClickListener((parent, view, position, id) -> {
            int index = position - mPageListView.getHeaderViewsCount();
            if (index >= 0 && index < mPageListData.size()) {
                itemClickListener(index);
            }
        });
    }

    /**
     * 创建页面列表
     */
    protected HHSoftRefreshListView instanceListView() {
        return new HHSoftRefreshListView(this);
    }

    public HHSoftRefreshListView getPageListView() {
        return mPageListView;
    }

    /**
     * @return 列表数据，即传给 instanceAdapter 的同一个列表
     */
    public List<T> getPageListData() {
        return mPageListData;
    }

    /**
     * @return 当前页码，从 1 开始
     */
    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    /**
     * 加载当前页：调用 getListData，结果由回调处理
     */
    @Override
    protected void onPageLoad() {
        mIsLoading = true;
        final int pageIndex = mPageIndex;
        getListData(object -> onListDataResult(pageIndex, object));
    }

    @SuppressWarnings("unchecked")
    private void onListDataResult(int pageIndex, Object object) {
        if (pageIndex != mPageIndex) {
            // 之后已经开始了别的页的加载，这次结果作废
            return;
        }
        mIsLoading = false;
        mPageListView.onRefreshComplete();
        mPageListView.removeFooterView();
        if (object == null) {
            if (pageIndex == 1) {
                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            } else {
                // 加载更多失败，保留已有数据，下次滚动到底部重新加载这一页
                mPageIndex = pageIndex - 1;
            }
            return;
        }
        List<T> list = object instanceof List ? (List<T>) object : new ArrayList<T>();
        if (pageIndex == 1) {
            mPageListData.clear();
        }
        mPageListData.addAll(list);
        mPageListView.setLoadMoreEnabled(isLoadMore() && list.size() > 0 && list.size() >= getPageSize());
        if (pageIndex == 1 && list.isEmpty()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
            return;
        }
        if (mAdapter == null) {
            mAdapter = instanceAdapter(mPageListData);
            mPageListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (pageIndex == 1) {
            loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
        }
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
