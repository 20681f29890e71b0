package com.zenvirix.customview.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

/**
 * 下拉刷新容器：头部提示加可刷新的视图。内容在顶部时下拉超过头部高度松开即刷新，onRefreshComplete 结束刷新。
 * 布局文件中写在它里面的子视图会放进可刷新的视图中。
 *
 * @param <T> 可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float PULL_RATIO = 2f;

    private TextView mHeaderView;
    private T mRefreshableView;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    private boolean mCanPull;
    private boolean mPulling;
    private boolean mReleaseToRefresh;
    private boolean mRefreshing;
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
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.parseColor("#999999"));
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderView.setText(R.string.hhsoft_ui_pull_to_refresh);
        addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context);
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
        mRefreshing = false;
        mReleaseToRefresh = false;
        setHeaderHeight(0);
        mHeaderView.setText(R.string.hhsoft_ui_pull_to_refresh);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                mCanPull = mOnRefreshListener != null && !mRefreshing && isReadyForPull();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanPull) {
                    float dy = ev.getY() - mDownY;
                    if (!mPulling && dy > mTouchSlop) {
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mPulling) {
                        int height = (int) (Math.max(0, dy - mTouchSlop) / PULL_RATIO);
                        setHeaderHeight(height);
                        boolean release = height >= mHeaderHeight;
                        if (release != mReleaseToRefresh) {
                            mReleaseToRefresh = release;
                            mHeaderView.setText(release ? R.string.hhsoft_ui_release_to_refresh : R.string.hhsoft_ui_pull_to_refresh);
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
                    if (mReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderView.setText(R.string.hhsoft_ui_refreshing);
                        mOnRefreshListener.onRefresh(this);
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
}
