/*
 * A pull-to-refresh list whose rows slide left to reveal menu buttons. setAdapter wraps the
 * caller's adapter so each row is a SwipeMenuLayout whose menu comes from the creator.
 * dispatchTouchEvent then follows each gesture from its down event. A down while a menu is open,
 * anywhere but on that menu's visible buttons, only closes it. A mostly horizontal drag past the
 * touch slop cancels the list's own handling and moves the touched row, and lifting snaps the row
 * open or shut. mOpenLayout remembers the one open row, so a later touch or a button click can
 * close it.
 */
package com.zenvirix.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;

/**
 * 条目可向左滑动露出菜单按钮的下拉刷新列表
 */
public class SwipeMenuListView extends HHSoftRefreshListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private SwipeMenuLayout mTouchLayout;
    private SwipeMenuLayout mOpenLayout;
    /**
     * The row's offset at the down event, so a drag that starts on an open row continues from its
     * open position.
     */
    private int mStartOffset;
    private boolean mDirectionDecided;
    private boolean mSwiping;
    /**
     * Set when the down event only closed an open menu; every later event of that gesture is then
     * swallowed.
     */
    private boolean mConsumeGesture;

    /**
     * 菜单按钮点击监听
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 条目的数据下标
         * @param menu     条目的菜单
         * @param index    按钮下标
         * @return true 保持菜单打开，false 收起菜单
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped, which clears the list.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    boolean createMenu(SwipeMenu menu, int viewType) {
        return mMenuCreator != null && mMenuCreator.create(menu, viewType);
    }

    void onMenuItemClick(SwipeMenuLayout layout, int position, SwipeMenu menu, int index) {
        // With no listener set, keepOpen is false and the menu always closes after a click.
        boolean keepOpen = mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            layout.setOffset(0);
            if (mOpenLayout == layout) {
                mOpenLayout = null;
            }
        }
    }

    private SwipeMenuLayout findLayoutAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns an adapter position, while children are indexed from the first
        // visible row.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDirectionDecided = false;
            mSwiping = false;
            mConsumeGesture = false;
            SwipeMenuLayout touched = findLayoutAt(mDownX, mDownY);
            // A down anywhere but on the open row's visible strip closes that row, including a
            // down on its own content. A down on the strip falls through, so the button under it
            // receives the click.
            if (mOpenLayout != null && mOpenLayout.isOpen() && (touched != mOpenLayout || !mOpenLayout.isInMenu(mDownX))) {
                // 有打开的菜单时，点到菜单以外的地方只收起菜单
                mOpenLayout.setOffset(0);
                mOpenLayout = null;
                mConsumeGesture = true;
                return true;
            }
            // Rows with no buttons are not tracked, so moves on them go straight to the list.
            mTouchLayout = touched != null && touched.hasMenu() ? touched : null;
            mStartOffset = mTouchLayout == null ? 0 : mTouchLayout.getOffset();
        }
        if (mConsumeGesture) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && mTouchLayout != null) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // Direction is decided once per gesture, on the first move past the slop on either
            // axis. If that move is mostly vertical, the gesture stays with the list for
            // scrolling.
            if (!mDirectionDecided && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                mDirectionDecided = true;
                if (Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    // While swiping, later events no longer reach the list. A cancel copy of the
                    // current event makes the list and its children drop the press or scroll begun
                    // so far.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mSwiping) {
                // Dragging left gives a negative dx, which raises the offset. For example, start 0
                // and dx -120 give offset 120, clamped to the menu width.
                mTouchLayout.setOffset((int) (mStartOffset - dx));
                return true;
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwiping) {
            mSwiping = false;
            // Snaps at half the menu width. With a 300 px menu (half is 150), offset 160 opens
            // fully, while offset 150 closes.
            if (mTouchLayout.getOffset() > mTouchLayout.getMenuWidth() / 2) {
                mTouchLayout.setOffset(mTouchLayout.getMenuWidth());
                mOpenLayout = mTouchLayout;
            } else {
                mTouchLayout.setOffset(0);
                if (mOpenLayout == mTouchLayout) {
                    mOpenLayout = null;
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
