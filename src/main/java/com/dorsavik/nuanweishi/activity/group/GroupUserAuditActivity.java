/*
 * Lists workers waiting for group review, fifteen per page, and opens the detail review screen for
 * a tapped worker. The base list screen drives paging through getListData, which requests the
 * current page and hands the records back. onResume calls onPageLoad on every return to the front,
 * including after the detail screen closes.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupUserAuditAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAuditActivity extends HHSoftUIBaseListActivity<UserInfo> {
    /**
     * Records received since the last page-1 request: cleared whenever page 1 is requested and
     * appended on each code-100 response.
     */
    private List<UserInfo> groupUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getString(R.string.group_manager_worker_audit));
        getPageListView().setBackgroundColor(getResources().getColor(R.color.white));
        // Tapping the no-data view puts the page back into the loading state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPageLoad();
    }

    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        // Only this page's records are returned; the list screen appends pages itself, and the
        // start and resume loads would otherwise show each worker twice. Code 101 returns an empty
        // list and any other code returns null.
        if (getPageIndex() == 1) {
            groupUserList = new ArrayList<>();
        }
        // Page index and size go as strings, e.g. page 2 sends "2" and "15". Unlike the detail
        // screen, which calls the same method, no user id is passed here.
        addRequestCallToMap("selectPengindReviewTbUser", GroupDataManager.selectPengindReviewTbUser(getPageIndex() + "",
                getPageSize() + "", null, (call, response) -> {
                    if (100 == response.code) {
                        for (UserInfo userInfo : response.object.getRecords()) {
                            groupUserList.add(userInfo);
                        }
                        hhSoftCallBack.callBack(response.object.getRecords());
                    } else if (response.code == 101) {
                        hhSoftCallBack.callBack(new ArrayList<>());
                    } else {
                        hhSoftCallBack.callBack(null);
                    }
                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<UserInfo> pageData) {
        return new GroupUserAuditAdapter(getPageContext(), pageData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void itemClickListener(int position) {
        // The position indexes the rows the adapter shows.
        UserInfo userInfo = getPageListData().get(position);
        Intent intent = new Intent(getPageContext(), GroupUserDetailAuditActivity.class);
        // The detail screen reads this "userId" extra in its onCreate.
        intent.putExtra("userId", userInfo.getUserId());
        startActivity(intent);
    }

    @Override
    protected int getPageSize() {
        // Sent with every list request as the page size.
        return 15;
    }
}
