/*
 * A ListView with built-in pull-to-refresh and load-more. Touches go first to HHSoftPullHeader,
 * which starts a pull only with a refresh listener set and the list at its top. The header text
 * sits inside a list header at zero height. Load-more fires when scrolling comes to rest with the
 * last row visible. It adds a footer and calls the listener once, and does not fire again until
 * removeFooterView.
 */
package com.zenvirix.hhsoftsdkkit.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 在列表顶部下拉超过头部高度后松开即刷新（onRefreshComplete 结束刷新）；
 * 允许加载更多时滚动到底部停下即显示底部视图并调用加载更多（removeFooterView 结束）。
 */
public class HHSoftRefreshListView extends ListView {
    private HHSoftPullHeader mPullHeader;
    private TextView mFooterView;
    /**
     * While true, no further onLoadMore calls are made.
     */
    private boolean mFooterShown;
    /**
     * Written by the internal scroll listener and read by isAtTop. A caller's setOnScrollListener
     * replaces that listener, after which only setFirstVisibleItem keeps this value current and
     * idle-scroll load-more checks stop.
     */
    private int mFirstVisibleItem;
    private boolean mLoadMoreEnabled;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    /**
     * 下拉刷新监听
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 加载更多监听
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public HHSoftRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public HHSoftRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HHSoftRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A pull is allowed only with a refresh listener and the list at its top.
        // super::dispatchTouchEvent bypasses this class's override, so the cancel event does not
        // loop back into the header.
        mPullHeader = new HHSoftPullHeader(context, () -> mRefreshListener != null && isAtTop(),
                super::dispatchTouchEvent, () -> mRefreshListener.onRefresh());

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.addView(mPullHeader.getHeaderView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added in init as a non-selectable header with no data, so getHeaderViewsCount always
        // includes it.
        addHeaderView(headerLayout, null, false);

        mFooterView = HHSoftPullHeader.createTipView(context, R.string.hhsoft_ui_loading_more);
        // Created once and attached only while a load-more is in progress.
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 45)));

        // Uses the super call to register the internal listener, since ListView keeps a single
        // scroll listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops, not on every onScroll, so a fling that passes
                // the end triggers at most once.
                if (scrollState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void checkLoadMore() {
        if (mLoadMoreEnabled && !mFooterShown && mLoadMoreListener != null && !mPullHeader.isRefreshing()
                && getCount() > getHeaderViewsCount() && getLastVisiblePosition() >= getCount() - 1) {
            mFooterShown = true;
            // The footer is added and the flag set before the listener runs, so the listener may
            // call removeFooterView at once.
            addFooterView(mFooterView, null, false);
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 设置下拉刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 设置加载更多监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 是否允许滚动到底部时加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * 列表第一个可见条目；替换了滚动监听的页面通过它告诉列表是否在顶部
     */
    public void setFirstVisibleItem(int firstVisibleItem) {
        mFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 结束刷新，收起头部
     */
    public void onRefreshComplete() {
        mPullHeader.onRefreshComplete();
    }

    /**
     * 移除加载更多的底部视图
     */
    public void removeFooterView() {
        if (mFooterShown) {
            mFooterShown = false;
            removeFooterView(mFooterView);
        }
    }

    private boolean isAtTop() {
        // At top when the first visible position is the header row and the first child does not
        // start above the top padding; an empty layout also counts as at top.
        return mFirstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The header sees each event first, and an event it consumes never reaches the list.
        return mPullHeader.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 45 dp at density 3 is 135.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
