/*
 * Puts a state overlay over a page's content container. The constructor wraps the container in a
 * new FrameLayout and adds a clickable overlay above it, holding one view per non-success state.
 * changeLoadState shows the view for the given state, or hides the whole overlay for SUCCESS;
 * entering LOADING also runs the page's load callback. The failed and no-data views default to
 * switching back to LOADING, so a tap acts as a retry, and setOnClickListener can replace that per
 * state.
 */
package com.zenvirix.hhsoftsdkkit.manager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;

import java.util.EnumMap;
import java.util.Map;

/**
 * 页面加载状态视图：盖在内容容器之上，显示加载中、加载失败、暂无数据，成功时隐藏
 */
public class HHSoftLoadViewManager {
    /**
     * 加载视图样式，应用启动时配置
     */
    public static LoadViewConfig mLoadViewConfig = new LoadViewConfig();
    /**
     * 加载中的显示方式，由 HHSoftApplication.initAppLoadMode 设置
     */
    public static LoadMode mLoadMode = LoadMode.PROGRESS;

    private final FrameLayout mLoadLayout;
    /**
     * EnumMap keeps entries in enum order and holds only LOADING, FAILED and NODATA; SUCCESS has
     * no view.
     */
    private final Map<HHSoftLoadStatus, View> mStateViews = new EnumMap<>(HHSoftLoadStatus.class);
    private final Runnable mOnPageLoad;

    /**
     * 加载中的显示方式
     */
    public enum LoadMode {
        /**
         * 进度圈加文字
         */
        PROGRESS
    }

    /**
     * 加载视图样式
     */
    public static class LoadViewConfig {
        public String loadViewBgColor = "#FFFFFF";
    }

    /**
     * @param context    上下文
     * @param container  页面内容容器，加载视图盖在它上面
     * @param onPageLoad 切换到 LOADING 时执行（页面的 onPageLoad）
     */
    public HHSoftLoadViewManager(Context context, FrameLayout container, Runnable onPageLoad) {
        mOnPageLoad = onPageLoad;
        // 用一个 FrameLayout 包住内容容器，加载视图作为它上层的兄弟视图，
        // 这样之后加到容器里的内容始终在加载视图之下
        ViewGroup parent = (ViewGroup) container.getParent();
        FrameLayout wrapper = new FrameLayout(context);
        // The wrapper takes the container's exact slot and layout params in its parent, so the
        // page layout stays the same. With no parent, the wrapper is left unattached and is
        // reachable only through container.getParent().
        if (parent != null) {
            int index = parent.indexOfChild(container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            parent.removeView(container);
            parent.addView(wrapper, index, params);
        }
        // Added before the overlay so the overlay draws above it, because a FrameLayout draws
        // later children on top.
        wrapper.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadLayout = new FrameLayout(context);
        // Clickable so touches on the overlay are consumed and never reach the content below.
        mLoadLayout.setClickable(true);
        if (!TextUtils.isEmpty(mLoadViewConfig.loadViewBgColor)) {
            mLoadLayout.setBackgroundColor(Color.parseColor(mLoadViewConfig.loadViewBgColor));
        }
        // Hidden until the first changeLoadState call.
        mLoadLayout.setVisibility(View.GONE);
        wrapper.addView(mLoadLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 加载中
        LinearLayout loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        if (mLoadMode == LoadMode.PROGRESS) {
            ProgressBar progressBar = new ProgressBar(context);
            int size = dip2px(context, 36);
            loadingLayout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        }
        TextView loadingTextView = createTextView(context, R.string.hhsoft_ui_loading);
        loadingLayout.addView(loadingTextView);
        addStateView(HHSoftLoadStatus.LOADING, loadingLayout);

        // 加载失败、暂无数据：默认点击重新加载
        View failedView = createTextView(context, R.string.hhsoft_ui_load_failed);
        // A tap goes back to LOADING, which also reruns onPageLoad.
        failedView.setOnClickListener(v -> changeLoadState(HHSoftLoadStatus.LOADING));
        addStateView(HHSoftLoadStatus.FAILED, failedView);
        View noDataView = createTextView(context, R.string.hhsoft_ui_no_data);
        noDataView.setOnClickListener(v -> changeLoadState(HHSoftLoadStatus.LOADING));
        addStateView(HHSoftLoadStatus.NODATA, noDataView);
    }

    private void addStateView(HHSoftLoadStatus status, View view) {
        view.setVisibility(View.GONE);
        mStateViews.put(status, view);
        mLoadLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView createTextView(Context context, int textId) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dip2px(context, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(textId);
        return textView;
    }

    /**
     * 切换加载状态；切换到 LOADING 时调用页面的 onPageLoad
     */
    public void changeLoadState(HHSoftLoadStatus state) {
        // SUCCESS only hides the overlay and leaves the state views' visibility as it was.
        if (state == HHSoftLoadStatus.SUCCESS) {
            mLoadLayout.setVisibility(View.GONE);
        } else {
            for (Map.Entry<HHSoftLoadStatus, View> entry : mStateViews.entrySet()) {
                // Exactly the matching view shows: for FAILED, the failed text becomes visible and
                // the loading and no-data views are hidden.
                entry.getValue().setVisibility(entry.getKey() == state ? View.VISIBLE : View.GONE);
            }
            mLoadLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the views switch, so the loading view is already showing when onPageLoad
        // starts; every switch to LOADING reruns it, retries included.
        if (state == HHSoftLoadStatus.LOADING && mOnPageLoad != null) {
            mOnPageLoad.run();
        }
    }

    /**
     * 设置某个状态视图的点击事件
     */
    public void setOnClickListener(HHSoftLoadStatus state, View.OnClickListener listener) {
        View view = mStateViews.get(state);
        // SUCCESS has no view, so a listener for it is ignored; a listener set here replaces the
        // default retry.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
