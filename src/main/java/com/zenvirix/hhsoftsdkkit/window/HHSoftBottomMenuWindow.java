/*
 * Full-screen popup showing text options above a separate cancel button, in a panel at the bottom
 * of a dimmed mask. Thin lines separate the options. Tapping an option dismisses the window and
 * then reports the option's index in the list. Cancel or a tap on the mask only dismisses.
 */
package com.zenvirix.hhsoftsdkkit.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;

import java.util.List;

/**
 * 底部菜单：列出若干选项和一个取消按钮，点击选项后关闭并回调选项的位置
 */
public class HHSoftBottomMenuWindow extends PopupWindow {

    /**
     * 选项点击
     */
    public interface OnItemClickListener {
        void onItemClick(int clickPosition);
    }

    public HHSoftBottomMenuWindow(Context context, List<String> items, OnItemClickListener listener) {
        super(context);
        int itemHeight = HHSoftDensityUtils.dip2px(context, 50);
        // Kept at least 1 px, so the divider never gets zero height.
        int lineHeight = Math.max(1, HHSoftDensityUtils.dip2px(context, 0.5f));

        // 半透明遮罩，点击空白处关闭
        FrameLayout rootLayout = HHSoftWindowViews.createMaskLayout(context, this);
        LinearLayout menuLayout = HHSoftWindowViews.addBottomPanel(rootLayout, Color.parseColor("#F2F2F2"));

        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            // Dividers go only between options, never above the first or below the last.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                menuLayout.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
            }
            TextView itemTextView = createItemView(context, items.get(i));
            itemTextView.setOnClickListener(v -> {
                // Dismissed before the callback runs, so the listener can open another window
                // without this one still showing.
                dismiss();
                // With a null listener, options only dismiss the window.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            menuLayout.addView(itemTextView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }

        TextView cancelTextView = createItemView(context, context.getString(R.string.zenvirix_utils_cancel));
        cancelTextView.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // The gap above cancel shows the panel's grey background, setting cancel apart from the
        // options.
        cancelParams.topMargin = HHSoftDensityUtils.dip2px(context, 8);
        menuLayout.addView(cancelTextView, cancelParams);

        // Applied once all rows are in place; it installs the root as content and sets size, focus
        // and animation.
        HHSoftWindowViews.setFullScreenContent(this, rootLayout);
    }

    private TextView createItemView(Context context, String text) {
        return HHSoftWindowViews.createButtonView(context, text, Color.WHITE);
    }
}
