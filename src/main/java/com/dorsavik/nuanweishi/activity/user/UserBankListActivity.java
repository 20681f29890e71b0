/*
 * Shows the full list of bank names so the user can pick one, and hands the chosen name back to
 * the screen that opened it. The base list fetches everything in one request, so loading more is
 * turned off. A tap returns the bank name under the "bankName" extra with RESULT_OK.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.BankNameListAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.BankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @类（简要描述）：银行列表
 */

public class UserBankListActivity extends HHSoftUIBaseListActivity<BankInfo> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.user_choose_bank);
        loadViewManager()
                .setOnClickListener(HHSoftLoadStatus.NODATA, (v) -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    @Override
    protected void getListData(HHSoftCallBack callBack) {
        // This request takes no page index or page size: the whole bank list comes at once, so the
        // list loads no further pages.
        addRequestCallToMap("getBankNameList", UserDataManager.getBankNameList((call, response) -> {
            // Code 100 hands the banks to the list, 101 gives an empty list, and any other code or
            // a failure gives null.
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (100 == response.code) {
                callBack.callBack(response.object);
            } else if (response.code == 101) {
                callBack.callBack(new ArrayList<>());
            } else {
                callBack.callBack(null);
            }
        }, (call, e) -> callBack.callBack(null)));
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected boolean isLoadMore() {
        // Turned off because getListData already returns every bank in one response.
        return false;
    }


    @Override
    protected BaseAdapter instanceAdapter(List<BankInfo> list) {
        return new BankNameListAdapter(getPageContext(), list);
    }

    @Override
    protected void itemClickListener(int position) {
        // Only the name goes back to the caller, not the whole BankInfo.
        Intent intent = new Intent();
        intent.putExtra("bankName", getPageListData().get(position).getBankName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
