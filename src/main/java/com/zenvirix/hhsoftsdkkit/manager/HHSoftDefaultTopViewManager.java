/*
 * Builds a default page title bar in code: a vertical LinearLayout holding a 48 dp RelativeLayout
 * row, then a thin divider. The row has back text on the left, a centered title and more text on
 * the right. All styling comes from the static mTopViewInfo, read once in the constructor, so
 * later changes to it affect only bars built afterwards. Callers reach the parts through the
 * accessor methods to set text, icons and click handlers.
 */
package com.zenvirix.hhsoftsdkkit.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面默认的顶部标题栏：返回、标题、更多，以及底部分割线
 */
public class HHSoftDefaultTopViewManager {
    /**
     * 标题栏样式，应用启动时配置（HHSoftApplication.initAppTopViewInfo），之后创建的标题栏都使用它
     */
    public static TopViewInfo mTopViewInfo = new TopViewInfo();

    private final Context mContext;
    private final LinearLayout mTopView;
    private final TextView mBackTextView;
    private final TextView mTitleTextView;
    private final TextView mMoreTextView;
    private final View mLineView;

    /**
     * 标题栏样式
     */
    public static class TopViewInfo {
        /**
         * 标题文字大小（sp）
         */
        public int titleSize = 18;
        public String titleTextColor = "#333333";
        public String topLineColor = "#E5E5E5";
        /**
         * 底部分割线高度（px）
         */
        public int topLineHeight = 1;
        /**
         * 返回按钮左侧图片资源，0 表示没有
         */
        public int backLeftDrawable = 0;
        public String topBackgroundColor = "#FFFFFF";
    }

    public HHSoftDefaultTopViewManager(Context context) {
        mContext = context;
        // Captured once; nothing here reads the static again after construction.
        TopViewInfo info = mTopViewInfo;
        int padding = dip2px(context, 12);

        mTopView = new LinearLayout(context);
        mTopView.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(info.topBackgroundColor)) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, so bad
            // config fails here; an empty string skips the background.
            mTopView.setBackgroundColor(Color.parseColor(info.topBackgroundColor));
        }

        RelativeLayout titleLayout = new RelativeLayout(context);
        // An empty color falls back to black for the back, title and more text alike.
        int titleColor = TextUtils.isEmpty(info.titleTextColor) ? Color.BLACK : Color.parseColor(info.titleTextColor);

        mBackTextView = new TextView(context);
        mBackTextView.setGravity(Gravity.CENTER_VERTICAL);
        mBackTextView.setPadding(padding, 0, padding, 0);
        mBackTextView.setTextColor(titleColor);
        mBackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (info.backLeftDrawable != 0) {
            mBackTextView.setCompoundDrawablesWithIntrinsicBounds(info.backLeftDrawable, 0, 0, 0);
        }
        // Back finishes the page only when the context is an Activity; with any other context the
        // click does nothing. A caller can replace this listener through backTextView.
        mBackTextView.setOnClickListener(v -> {
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(mBackTextView, backParams);

        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Capped at 220 dp and ellipsized at the end, so a long title stays on one centered line.
        mTitleTextView.setMaxWidth(dip2px(context, 220));
        mTitleTextView.setTextColor(titleColor);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.titleSize);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(mTitleTextView, titleParams);

        mMoreTextView = new TextView(context);
        mMoreTextView.setGravity(Gravity.CENTER_VERTICAL);
        mMoreTextView.setPadding(padding, 0, padding, 0);
        mMoreTextView.setTextColor(titleColor);
        mMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(mMoreTextView, moreParams);

        // The row is 48 dp tall; back and more match its height, so their tap areas cover the
        // whole row.
        mTopView.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 48)));

        mLineView = new View(context);
        if (!TextUtils.isEmpty(info.topLineColor)) {
            mLineView.setBackgroundColor(Color.parseColor(info.topLineColor));
        }
        // topLineHeight is used as raw pixels, unlike the dp values above.
        mTopView.addView(mLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, info.topLineHeight));
    }

    /**
     * 标题栏根布局（竖直方向），可清空或在标题行下追加视图
     */
    public ViewGroup topView() {
        return mTopView;
    }

    public TextView backTextView() {
        return mBackTextView;
    }

    public TextView titleTextView() {
        return mTitleTextView;
    }

    public TextView moreTextView() {
        return mMoreTextView;
    }

    /**
     * 显示或隐藏底部分割线
     */
    public void lineViewVisibility(int visibility) {
        mLineView.setVisibility(visibility);
    }

    private static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 48 dp at density 1.33 is
        // 63.84, plus 0.5 is 64.34, giving 64.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
