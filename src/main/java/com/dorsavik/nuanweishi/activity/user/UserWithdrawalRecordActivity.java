/*
 * Shows the current user's withdrawal records as a paged list. The base list activity calls
 * getListData with its own page index and the page size of 15 set here, and the request also
 * carries the stored user ID. The response code decides what goes back through the callback: the
 * record list, an empty list, or null. instanceAdapter wraps whatever list the base class holds in
 * a row adapter. onCreate only sets up the title bar and background, then puts the load view into
 * the LOADING state.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserWithdrawalRecordAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 *
 */
public class UserWithdrawalRecordActivity extends HHSoftUIBaseListActivity<WithdrawalInfoTemp> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //topview
        topViewManager().titleTextView().setText(R.string.withdrawal_record);
        topViewManager().lineViewVisibility(View.GONE);
        getPageListView().setBackground(getPageContext().getDrawable(R.color.white));
        // Tapping the no-data view puts the load view back into LOADING, the same state onCreate
        // ends with.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);

    }

    @Override
    protected void getListData(HHSoftCallBack callBack) {
        UserDataManager.getWithdrawInfoList(String.valueOf(getPageIndex()), String.valueOf(getPageSize()),
                UserInfoUtils.getUserID(getPageContext()),
                (call, response) -> {
                    // Code 100 passes the parsed records. Code 101 passes an empty list rather
                    // than null, which keeps it apart from the null sent for any other code and
                    // for a failed request.
                    if (response.code == 100) {
                        callBack.callBack(response.object);
                    } else if (response.code == 101) {
                        callBack.callBack(new ArrayList<>());
                    } else {
                        callBack.callBack(null);
                    }
                }, (call, e) ->
                        callBack.callBack(null));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<WithdrawalInfoTemp> list) {
        return new UserWithdrawalRecordAdapter(getPageContext(), list);
    }

    @Override
    protected int getPageSize() {
        // Fifteen rows per page; it is sent to the server as a string along with the page index.
        return 15;
    }

    /**
     * Tapping a record row does nothing.
     */
    @Override
    protected void itemClickListener(int position) {

    }
}
