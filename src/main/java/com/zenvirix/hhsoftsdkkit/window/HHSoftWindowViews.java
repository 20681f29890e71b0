/*
 * Builds the pieces shared by the bottom popups: a full-window dimmed mask that dismisses on tap,
 * a vertical panel pinned to its bottom, styled button text, and the popup settings. Callers
 * create the mask, add the panel to it, fill the panel, then pass the mask to
 * setFullScreenContent.
 */
package com.zenvirix.hhsoftsdkkit.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

/**
 * 底部弹出窗口共用的视图和设置：半透明遮罩、底部面板、按钮文字、全屏淡入淡出
 */
final class HHSoftWindowViews {
    private HHSoftWindowViews() {
    }

    /**
     * @return 半透明遮罩，点击空白处关闭窗口
     */
    static FrameLayout createMaskLayout(Context context, PopupWindow window) {
        FrameLayout rootLayout = new FrameLayout(context);
        // Black at alpha 0x66 dims the screen behind the panel.
        rootLayout.setBackgroundColor(Color.parseColor("#66000000"));
        // Only taps not consumed by a child reach this listener and dismiss the window.
        rootLayout.setOnClickListener(v -> window.dismiss());
        return rootLayout;
    }

    /**
     * @return 放在遮罩底部的竖直面板，点击面板不关闭窗口
     */
    static LinearLayout addBottomPanel(FrameLayout rootLayout, int backgroundColor) {
        LinearLayout panelLayout = new LinearLayout(rootLayout.getContext());
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setBackgroundColor(backgroundColor);
        // Clickable, so taps anywhere on the panel, including gaps and non-clickable rows, are
        // consumed here instead of reaching the mask's dismiss listener.
        panelLayout.setClickable(true);
        // Gravity.BOTTOM pins the panel to the bottom of the mask, with its height following its
        // content.
        rootLayout.addView(panelLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return panelLayout;
    }

    /**
     * @return 居中的 16sp 按钮文字（选项、取消）
     */
    static TextView createButtonView(Context context, CharSequence text, int backgroundColor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#323232"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackgroundColor(backgroundColor);
        return textView;
    }

    /**
     * 设置窗口内容：铺满屏幕、可获得焦点、点击外部关闭、淡入淡出
     */
    static void setFullScreenContent(PopupWindow window, View rootLayout) {
        window.setContentView(rootLayout);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input and the back key dismisses it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A transparent background drawable leaves the mask's own color as the only backdrop.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fade style used for showing and dismissing the popup.
        window.setAnimationStyle(R.style.ZenviRix_Window_Fade_Anim);
    }
}
