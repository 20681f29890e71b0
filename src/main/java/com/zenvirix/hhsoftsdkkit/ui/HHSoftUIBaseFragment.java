/*
 * Fragment counterpart of HHSoftUIBaseActivity. onCreateView builds the title bar and content
 * frame through initPageView and then calls the no-argument onCreate hook. The built root becomes
 * the fragment's view. Network calls are tracked by key and cancelled in onDestroy. Permission
 * requests are passed to the host Activity when it extends HHSoftBaseActivity.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenvirix.hhsoftsdkkit.manager.HHSoftDefaultTopViewManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 带标题栏和内容容器的 Fragment 基类；视图创建后调用 onCreate()
 */
public abstract class HHSoftUIBaseFragment extends Fragment {
    /**
     * 正在进行的请求，同一个 key 的新请求替换旧请求，Fragment 销毁时取消
     */
    private final Map<String, Call<?>> mRequestCallMap = new HashMap<>();
    private final HHSoftPageFrame mPageFrame = new HHSoftPageFrame();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initPageView must run before onCreate, because subclasses extend initPageView with views
        // that their onCreate reads, such as the load state manager.
        initPageView();
        onCreate();
        return mPageFrame.contentView;
    }

    /**
     * 创建页面视图：标题栏和内容容器
     */
    void initPageView() {
        // A new frame replaces the old one each time the view is recreated, so title bar and
        // container references always point at the current view.
        mPageFrame.build(getPageContext());
    }

    /**
     * 页面视图已创建，在这里初始化页面
     */
    protected void onCreate() {
    }

    /**
     * @return 宿主 Activity，未关联时为 null
     */
    public Context getPageContext() {
        // Inside onCreateView the fragment is attached, so initPageView gets a non-null Activity
        // here.
        return getActivity();
    }

    public HHSoftDefaultTopViewManager topViewManager() {
        return mPageFrame.topViewManager;
    }

    public FrameLayout containerView() {
        return mPageFrame.containerView;
    }

    public LinearLayout contentView() {
        return mPageFrame.contentView;
    }

    public <V extends View> V getViewByID(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 登记一个请求，Fragment 销毁时取消
     */
    public void addRequestCallToMap(String key, Call<?> call) {
        mRequestCallMap.put(key, call);
    }

    /**
     * 通过宿主 Activity 申请权限，结果由宿主的 permissionsGranted / permissionsDenied 处理
     */
    public void requestPermission(String tip, String... permissions) {
        // When the host does not extend HHSoftBaseActivity, nothing happens and no result hook is
        // ever called.
        if (getActivity() instanceof HHSoftBaseActivity) {
            ((HHSoftBaseActivity) getActivity()).requestPermission(tip, permissions);
        }
    }

    @Override
    public void onDestroy() {
        // Cancellation runs in onDestroy, not onDestroyView, so requests survive a view being
        // recreated while the fragment lives.
        for (Call<?> call : mRequestCallMap.values()) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        mRequestCallMap.clear();
        super.onDestroy();
    }
}
