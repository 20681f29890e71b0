/*
 * A vertical LinearLayout that holds a zero-height header TextView above a subclass-created
 * content view, which takes the remaining height. Every touch goes first to the HHSoftPullHeader.
 * The header is given three lambdas: whether a pull may begin, a way to dispatch through
 * LinearLayout without re-entering this class's override, and the action that calls the refresh
 * listener. Subclasses supply createRefreshableView and isReadyForPull; callers set a listener and
 * call onRefreshComplete when their refresh work ends.
 */
package com.zenvirix.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftPullHeader;

/**
 * 下拉刷新容器：头部提示加可刷新的视图。内容在顶部时下拉超过头部高度松开即刷新，onRefreshComplete 结束刷新。
 * 布局文件中写在它里面的子视图会放进可刷新的视图中。
 *
 * @param <T> 可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private HHSoftPullHeader mPullHeader;
    private TextView mHeaderView;
    private T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;

    /**
     * 下拉刷新监听
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The readiness lambda is true only when a listener is set and the subclass reports it is
        // at the top.
        mPullHeader = new HHSoftPullHeader(context, () -> mOnRefreshListener != null && isReadyForPull(),
                super::dispatchTouchEvent, () -> mOnRefreshListener.onRefresh(this));

        mHeaderView = mPullHeader.getHeaderView();
        addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context);
        // Weight 1 with zero height makes the content fill whatever height the header does not
        // take.
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 创建可刷新的视图
     */
    protected abstract T createRefreshableView(Context context);

    /**
     * @return 可刷新的视图
     */
    protected T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * @return 可刷新的视图是否在顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPull();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // mRefreshableView is set in init, right after the LinearLayout constructor, so children
        // added later by inflation go into the content view, while the header and content
        // themselves take the first branch.
        if (mRefreshableView == null || child == mHeaderView || child == mRefreshableView) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup) {
            // 布局文件中的子视图放进可刷新的视图
            ((ViewGroup) mRefreshableView).addView(child, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 结束刷新，收起头部
     */
    public void onRefreshComplete() {
        mPullHeader.onRefreshComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the header consumes is not dispatched to the children at all.
        return mPullHeader.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
