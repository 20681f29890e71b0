/*
 * A list row holding an item's content view plus a horizontal strip of menu buttons laid out just
 * past its right edge. The list view drives it through setOffset, which shifts both children left
 * by the offset so the strip slides into view. The offset is always kept between 0 and the total
 * button width. For each binding the adapter calls setContentView, then setMenu, then resets the
 * offset. Measuring sizes the row by its content and gives the strip exactly that height.
 */
package com.zenvirix.view.swipe;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 滑动菜单列表的一行：条目内容，右侧隐藏着菜单按钮，向左滑动露出
 */
class SwipeMenuLayout extends ViewGroup {
    /**
     * 菜单按钮点击
     */
    interface OnMenuButtonClickListener {
        void onMenuButtonClick(int index);
    }

    private View mContentView;
    private final LinearLayout mMenuView;
    private int mMenuWidth;
    /**
     * How far the content is pushed left, in px: 0 is closed and mMenuWidth is fully open.
     */
    private int mOffset;

    SwipeMenuLayout(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mMenuView);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        if (contentView == mContentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        // Index 0 puts the content before the menu strip in child order, so the strip (added in
        // the constructor) draws on top of it.
        addView(contentView, 0);
    }

    /**
     * @param menu     菜单，null 表示这一行没有菜单
     * @param listener 菜单按钮点击
     */
    void setMenu(SwipeMenu menu, OnMenuButtonClickListener listener) {
        mMenuView.removeAllViews();
        // Reset before the null check, so a row without a menu reports hasMenu false and setOffset
        // clamps every offset to 0.
        mMenuWidth = 0;
        if (menu == null) {
            return;
        }
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            // A per-iteration copy, so each button's lambda reports its own index rather than the
            // loop's final value.
            final int index = i;
            button.setOnClickListener(v -> listener.onMenuButtonClick(index));
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            // The strip's width is the sum of the item widths. For example, items of 150 and 150
            // px give 300, which is then the full-open offset.
            mMenuWidth += item.getWidth();
        }
    }

    boolean hasMenu() {
        return mMenuWidth > 0;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * @param x 列表坐标系中的横坐标
     * @return 是否落在露出的菜单上
     */
    boolean isInMenu(float x) {
        // Converts x into row coordinates and checks it against the revealed part. Example: width
        // 720, left 0, offset 200 means only x from 520 on lands on the strip.
        return isOpen() && x - getLeft() >= getWidth() - mOffset;
    }

    /**
     * 设置内容向左移动的距离（0 到菜单宽度）
     */
    void setOffset(int offset) {
        // Clamps to 0..mMenuWidth, e.g. with a 300 px menu 450 becomes 300 and -20 becomes 0. When
        // the offset changes, the children are moved at once by calling layoutChildren directly,
        // without waiting for a layout pass.
        offset = Math.max(0, Math.min(offset, mMenuWidth));
        if (offset != mOffset) {
            mOffset = offset;
            layoutChildren(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mContentView != null) {
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            // An exact positive height on the content's params is honoured. Otherwise
            // (wrap_content, match_parent or no params) the content is measured unconstrained at
            // its natural height, and the row takes that height.
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            height = mContentView.getMeasuredHeight();
        }
        // The strip gets exactly the summed button width and the content's height, so each
        // button's MATCH_PARENT fills the row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int width, int height) {
        if (mContentView != null) {
            // Example: width 720, offset 200 and a 300 px menu place the content at -200..520 and
            // the strip at 520..820, so 200 px of the strip is visible.
            mContentView.layout(-mOffset, 0, width - mOffset, height);
        }
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
    }
}
