/*
 * Lets a floating action button be dragged within its parent and, on release, slides it to the
 * nearer side edge. The constructors register the view as its own touch listener, so onTouch gets
 * each gesture. Down stores the start point and the finger-to-view offset, move uses that offset
 * to place the view, and up snaps the view and decides whether the gesture counts as a click.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 可以在屏幕上移动的FloatingActionButton
 */
public class FloatActionButton extends FloatingActionButton implements View.OnTouchListener {
    /**
     * Raw finger travel on each axis, in pixels, below which a release counts as a click; with 10,
     * a release 9 px right and 3 px down still clicks.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10; // 拖拽阈值

    private float dX, dY, downRawX, downRawY; // 初始位置和按下时的原始位置

    public FloatActionButton(Context context) {
        super(context);
        init();
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 设置触摸监听器
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The cast needs the parent to give margin-aware layout params, or it throws
        // ClassCastException; the margins bound both dragging and snapping.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 初始按下时的位置
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // dX and dY are the view's position minus the finger's position at press, so
                // adding them to a later raw position keeps the same spot of the view under the
                // finger.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Returning true on down is what makes the following move and up events arrive
                // here.
                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(params.leftMargin, newX);
                // Clamps to leftMargin through parentWidth − viewWidth − rightMargin; a 1080 px
                // parent, a 168 px view and a 48 px right margin give at most 864.
                newX = Math.min(parentWidth - viewWidth - params.rightMargin, newX);

                float newY = event.getRawY() + dY;
                newY = Math.max(params.topMargin, newY);
                newY = Math.min(parentHeight - viewHeight - params.bottomMargin, newY);

                // A zero duration moves the view at once through its animator.
                view.animate().x(newX).y(newY).setDuration(0).start();
                return true;

            case MotionEvent.ACTION_UP:
                float finalX = view.getX();
                float finalY = view.getY();
                int viewWidth1 = view.getWidth();
                View viewParent1 = (View) view.getParent();
                int parentWidth1 = viewParent1.getWidth();

                // 根据悬浮按钮位置调整位置到屏幕两侧
                if ((finalX + viewWidth1 / 2) < parentWidth1 / 2) {
                    finalX = params.leftMargin;
                } else {
                    finalX = parentWidth1 - viewWidth1 - params.rightMargin;
                }

                view.animate().x(finalX).y(finalY).setDuration(500).start();

                // 判断拖拽距离是否超过阈值来判定是否为点击事件
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Measured from the press point in raw coordinates, so the snap animation does not
                // affect it; only a release within the tolerance on both axes is reported as a
                // click.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }

                return true;

            default:
                return super.onTouchEvent(event);

        }
    }
}
