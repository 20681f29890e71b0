/*
 * A LinearLayout that keeps at most one RadioButton checked, even when the buttons sit inside
 * nested child layouts. Each child added through addView is walked recursively, and every
 * RadioButton found gets an id and the shared child listener; a button that is already checked
 * becomes mCheckedId. When a button turns on, the listener unchecks the previous one by id and
 * reports the new id. mProtectFromCheckedChange keeps that programmatic uncheck from re-entering
 * the listener.
 */
package com.zenvirix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton 可以嵌套在子布局中，同一时间只有一个被选中
 */
public class NestRadioGroup extends LinearLayout {
    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Unchecks are ignored, so mCheckedId keeps its last value when a button turns off. Example:
     * button 1 is checked and the user taps button 2; 1 differs from 2, so button 1 is unchecked
     * under the protect flag, mCheckedId becomes 2, and the listener receives 2.
     */
    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = (buttonView, isChecked) -> {
        if (mProtectFromCheckedChange || !isChecked) {
            return;
        }
        int id = buttonView.getId();
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            setCheckedStateForView(mCheckedId, false);
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    };

    /**
     * 选中项变化监听
     */
    public interface OnCheckedChangeListener {
        /**
         * @param group     单选组
         * @param checkedId 选中的 RadioButton 的 id
         */
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // 子布局在加入之前已经创建好自己的子视图，找出其中所有的 RadioButton
        attachRadioButtons(child);
    }

    /**
     * Only buttons already in the subtree at this call are wired; a button added to a nested
     * layout later gets no listener.
     */
    private void attachRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A generated id lets findViewById find this button later, when another button
                // becomes checked.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                // If two buttons arrive already checked, the later one wins and the earlier one is
                // unchecked.
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mCheckedId = button.getId();
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this group's whole subtree, so nested buttons are found.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
