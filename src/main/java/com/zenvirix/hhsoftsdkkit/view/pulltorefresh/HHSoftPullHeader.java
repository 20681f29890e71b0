/*
 * Implements the pull-down gesture and tip header that a scrolling view hands its touches to. The
 * view calls onTouchEvent before its own dispatch. On DOWN the gesture asks PullCondition whether
 * a pull may start. On MOVE past the touch slop it cancels the view's own handling through
 * TouchDispatcher and grows the header. On UP with the header at full height it switches to
 * refreshing and runs the refresh callback. States go from normal to pull and release, which
 * alternate while dragging, then to refreshing, and back to normal only through onRefreshComplete
 * or an aborted pull.
 */
package com.zenvirix.hhsoftsdkkit.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

/**
 * 下拉刷新的头部提示和下拉手势，HHSoftRefreshListView 和 PullToRefreshBase 共用：
 * 内容在顶部时下拉，头部随手指拉高，超过头部高度松开即刷新，onRefreshComplete 结束刷新收起头部
 */
public class HHSoftPullHeader {
    /**
     * Only STATE_REFRESHING blocks a new pull. PULL versus RELEASE decides whether lifting the
     * finger starts a refresh.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * 手指移动距离与头部高度之比
     */
    private static final float PULL_RATIO = 2f;

    /**
     * 按下时判断能否开始下拉（有刷新监听且内容在顶部）
     */
    public interface PullCondition {
        boolean canPull();
    }

    /**
     * 把事件交给视图原本的触摸分发
     */
    public interface TouchDispatcher {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    private final TextView mHeaderView;
    /**
     * Full header height; reaching it arms the refresh, and the header is held at this height
     * while refreshing.
     */
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private final PullCondition mPullCondition;
    private final TouchDispatcher mTouchDispatcher;
    private final Runnable mOnRefresh;
    private int mState = STATE_NORMAL;
    private float mDownY;
    /**
     * Decided once per gesture on DOWN. A gesture that started away from the top never pulls, even
     * if the list reaches the top during it.
     */
    private boolean mCanPull;
    /**
     * Set once the drag has passed the touch slop; from then until UP or CANCEL, every MOVE is
     * consumed.
     */
    private boolean mPulling;

    /**
     * @param touchDispatcher 视图原本的触摸分发，开始下拉时用它取消列表和条目对这次触摸的处理
     * @param onRefresh       松开开始刷新
     */
    public HHSoftPullHeader(Context context, PullCondition pullCondition, TouchDispatcher touchDispatcher, Runnable onRefresh) {
        mPullCondition = pullCondition;
        mTouchDispatcher = touchDispatcher;
        mOnRefresh = onRefresh;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50 dp converted to pixels and rounded to nearest; for example, density 2.75 gives 137.5
        // + 0.5, which is 138.
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        mHeaderView = createTipView(context, R.string.hhsoft_ui_pull_to_refresh);
    }

    /**
     * @return 居中的灰色 14sp 提示文字
     */
    public static TextView createTipView(Context context, int textId) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(textId);
        return textView;
    }

    /**
     * @return 头部提示，由视图以高度 0 加入
     */
    public TextView getHeaderView() {
        return mHeaderView;
    }

    /**
     * @return 是否正在刷新
     */
    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * 结束刷新，收起头部
     */
    public void onRefreshComplete() {
        mState = STATE_NORMAL;
        setHeaderHeight(0);
        mHeaderView.setText(R.string.hhsoft_ui_pull_to_refresh);
    }

    /**
     * Needs the header's layout params, so the view must already have added it to a parent layout
     * before any pull or onRefreshComplete.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    /**
     * 在视图的 dispatchTouchEvent 中先调用
     *
     * @return true 时事件已作为下拉处理，视图不再分发
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                // Evaluated only here, and a refresh in progress blocks any new pull.
                mCanPull = mState != STATE_REFRESHING && mPullCondition.canPull();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanPull) {
                    float dy = ev.getY() - mDownY;
                    // Upward drags and downward drags within the slop leave the events to the
                    // view, so taps and normal scrolls still work.
                    if (!mPulling && dy > mTouchSlop) {
                        mPulling = true;
                        // 交给下拉处理，取消列表和条目对这次触摸的处理
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        mTouchDispatcher.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mPulling) {
                        // Subtracting the slop makes the header start at 0 when pulling begins;
                        // for example, slop 24 and dy 224 give (224 - 24) / 2 = 100 px. Dragging
                        // back above the start shrinks the header to 0 but keeps consuming events.
                        int height = (int) (Math.max(0, dy - mTouchSlop) / PULL_RATIO);
                        setHeaderHeight(height);
                        // With a 138 px header, 100 px stays in the pull state and 140 px switches
                        // to release. The text is only reset when the state actually changes.
                        int state = height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                        if (state != mState) {
                            mState = state;
                            mHeaderView.setText(state == STATE_RELEASE ? R.string.hhsoft_ui_release_to_refresh : R.string.hhsoft_ui_pull_to_refresh);
                        }
                        // Consumed, so the view does not also scroll for this MOVE.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mCanPull = false;
                    // A CANCEL, or lifting before full height was reached, collapses the header
                    // without refreshing.
                    if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mState = STATE_REFRESHING;
                        // The header stays at full height with the refreshing text until
                        // onRefreshComplete is called.
                        setHeaderHeight(mHeaderHeight);
                        mHeaderView.setText(R.string.hhsoft_ui_refreshing);
                        mOnRefresh.run();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Not consumed: DOWN always reaches the view, as do moves before a pull starts and
        // gestures that never pulled.
        return false;
    }
}
