package com.zenvirix.hhsoftsdkkit.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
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
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * 手指移动距离与头部高度之比
     */
    private static final float PULL_RATIO = 2f;

    private TextView mHeaderTextView;
    private TextView mFooterView;
    private boolean mFooterShown;
    private int mHeaderHeight;
    private int mState = STATE_NORMAL;
    private int mFirstVisibleItem;
    private int mTouchSlop;
    private float mDownY;
    private boolean mCanPull;
    private boolean mPulling;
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
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dip2px(context, 50);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderTextView = createTextView(context, R.string.hhsoft_ui_pull_to_refresh);
        headerLayout.addView(mHeaderTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerLayout, null, false);

        mFooterView = createTextView(context, R.string.hhsoft_ui_loading_more);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 45)));

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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

    private static TextView createTextView(Context context, int textId) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(textId);
        return textView;
    }

    private void checkLoadMore() {
        if (mLoadMoreEnabled && !mFooterShown && mLoadMoreListener != null && mState != STATE_REFRESHING
                && getCount() > getHeaderViewsCount() && getLastVisiblePosition() >= getCount() - 1) {
            mFooterShown = true;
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
        mState = STATE_NORMAL;
        setHeaderHeight(0);
        mHeaderTextView.setText(R.string.hhsoft_ui_pull_to_refresh);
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
        return mFirstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderTextView.getLayoutParams();
        params.height = height;
        mHeaderTextView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                mCanPull = mRefreshListener != null && mState != STATE_REFRESHING && isAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanPull) {
                    float dy = ev.getY() - mDownY;
                    if (!mPulling && dy > mTouchSlop) {
                        mPulling = true;
                        // 交给下拉处理，取消列表和条目对这次触摸的处理
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mPulling) {
                        int height = (int) (Math.max(0, dy - mTouchSlop) / PULL_RATIO);
                        setHeaderHeight(height);
                        int state = height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                        if (state != mState) {
                            mState = state;
                            mHeaderTextView.setText(state == STATE_RELEASE ? R.string.hhsoft_ui_release_to_refresh : R.string.hhsoft_ui_pull_to_refresh);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mCanPull = false;
                    if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mState = STATE_REFRESHING;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderTextView.setText(R.string.hhsoft_ui_refreshing);
                        mRefreshListener.onRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
