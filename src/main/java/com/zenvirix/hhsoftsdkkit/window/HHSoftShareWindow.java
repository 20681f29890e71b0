/*
 * Full-screen popup showing share platforms as a grid of icon-over-title cells, four per row,
 * above a cancel button. The click listener is supplied later through shareWithListener. Tapping a
 * cell only reports its index and leaves the window open. Cancel and the mask dismiss it.
 */
package com.zenvirix.hhsoftsdkkit.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorsavik.nuanweishi.R;
import com.zenvirix.hhsoftsdkkit.third.HHSoftShareItemInfo;
import com.zenvirix.hhsoftsdkkit.third.HHSoftThirdTools;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;

import java.util.List;

/**
 * 分享窗口：分享平台的图标网格和一个取消按钮；点击平台回调它的位置，由调用者关闭窗口
 */
public class HHSoftShareWindow extends PopupWindow {

    /**
     * 每行显示的平台数量
     */
    private static final int ROW_COUNT = 4;

    /**
     * 分享平台点击
     */
    public interface OnShareItemClickListener {
        void onShareItemClick(int clickPosition);
    }

    /**
     * Read at click time, so a listener set after construction still takes effect; while it is
     * null, cells do nothing.
     */
    private OnShareItemClickListener mListener;

    public HHSoftShareWindow(Context context, List<HHSoftShareItemInfo> items) {
        super(context);
        // 分享时用应用上下文启动系统分享
        HHSoftThirdTools.getInstance().init(context);

        int padding = HHSoftDensityUtils.dip2px(context, 15);
        int iconSize = HHSoftDensityUtils.dip2px(context, 45);

        FrameLayout rootLayout = HHSoftWindowViews.createMaskLayout(context, this);
        LinearLayout shareLayout = HHSoftWindowViews.addBottomPanel(rootLayout, Color.WHITE);

        LinearLayout rowLayout = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts every four items, so item 4 opens the second row.
            if (i % ROW_COUNT == 0) {
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Top padding only, which spaces the rows and separates the first row from the
                // panel edge.
                rowLayout.setPadding(0, padding, 0, 0);
                shareLayout.addView(rowLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            HHSoftShareItemInfo info = items.get(i);
            TextView itemTextView = new TextView(context);
            itemTextView.setText(info.getTitleResId());
            itemTextView.setTextColor(Color.parseColor("#323232"));
            itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            itemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemTextView.setCompoundDrawablePadding(HHSoftDensityUtils.dip2px(context, 5));
            // A resource id of 0 means no icon, and the cell then shows only its title.
            if (info.getIconResId() != 0) {
                Drawable icon = ContextCompat.getDrawable(context, info.getIconResId());
                // setCompoundDrawables uses the bounds as given rather than the drawable's
                // intrinsic size, so every icon is drawn as the same square.
                icon.setBounds(0, 0, iconSize, iconSize);
                itemTextView.setCompoundDrawables(null, icon, null, null);
            }
            itemTextView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onShareItemClick(position);
                }
            });
            // Zero width with weight 1 splits each row evenly into four columns.
            rowLayout.addView(itemTextView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // 最后一行不足时补空位，保持每格宽度一致
        if (rowLayout != null) {
            // Count of cells missing from the last row; 6 items give (4 - 2) % 4 = 2 fillers, and
            // 8 items give (4 - 0) % 4 = 0.
            int rest = (ROW_COUNT - items.size() % ROW_COUNT) % ROW_COUNT;
            for (int i = 0; i < rest; i++) {
                // Empty weighted spacers keep the last row's cells at a quarter width instead of
                // stretching to fill the row.
                rowLayout.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, 1, 1));
            }
        }

        TextView cancelTextView = HHSoftWindowViews.createButtonView(context,
                context.getText(R.string.zenvirix_utils_cancel), Color.parseColor("#F2F2F2"));
        cancelTextView.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, HHSoftDensityUtils.dip2px(context, 50));
        cancelParams.topMargin = padding;
        shareLayout.addView(cancelTextView, cancelParams);

        HHSoftWindowViews.setFullScreenContent(this, rootLayout);
    }

    /**
     * 设置平台点击监听
     */
    public void shareWithListener(OnShareItemClickListener listener) {
        // May be called before or after the window is shown, and replaces any earlier listener.
        this.mListener = listener;
    }
}
