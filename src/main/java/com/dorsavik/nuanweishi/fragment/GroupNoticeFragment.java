/*
 * Shows the group's notices as a paged list of 15 rows per page, rendered by UserNoticeAdapter.
 * The title bar shows the notice title with its back control hidden. getListData reads the group
 * id through the page context and fetches one page with GroupDataManager.getNoticeList. The result
 * is passed back to the base list through the callback.
 */
package com.dorsavik.nuanweishi.fragment;

import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListFragment;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserNoticeAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:公告
 */
public class GroupNoticeFragment extends HHSoftUIBaseListFragment<NoticeInfo> {
    @Override
    protected void onCreate() {
        super.onCreate();
        topViewManager().titleTextView().setText(R.string.group_manager_notice);
        topViewManager().backTextView().setVisibility(View.GONE);
        getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));

        // Tapping the no-data view only switches the load view back to the loading state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager()
                .changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    /**
     * 刷新
     */
    public void refreshData() {
        onPageLoad();
    }

    @Override
    protected void getListData(HHSoftCallBack callBack) {
        if (getPageContext() == null) {
            return;
        }
        String groupId = UserInfoUtils.getGroupId(getPageContext());
        addRequestCallToMap("getNoticeList", GroupDataManager.getNoticeList(groupId, getPageIndex() + "",
                getPageSize() + "", (call, baseResponse) -> {
                    // Code 100 passes the response object straight through and code 101 passes an
                    // empty list. Any other code, or a transport failure, passes null, and no
                    // failure helper is called here.
                    if (baseResponse.code == 100) {
                        callBack.callBack(baseResponse.object);
                    } else if (baseResponse.code == 101) {
                        callBack.callBack(new ArrayList<>());
                    } else {
                        callBack.callBack(null);
                    }
                }, (call, t) -> {
                    callBack.callBack(null);
                }));
    }

    @Override
    protected void itemClickListener(int position) {

    }

    @Override
    protected BaseAdapter instanceAdapter(List<NoticeInfo> noticeList) {
        // The adapter's third argument is passed as null.
        return new UserNoticeAdapter(getPageContext(), noticeList, null);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }
}
