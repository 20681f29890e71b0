/*
 * Shows the user's orders that can be withdrawn, as a paged list of 15 per page driven by the list
 * base class through getListData and instanceAdapter. A bottom button opens
 * UserWithdrawalOrderWithdrawalActivity for a result, and an OK result triggers a reload of this
 * list.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserWithdrawalOrderAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 可提现订单列表
 */
public class UserWithdrawalOrderActivity extends HHSoftUIBaseListActivity<WithdrawalInfoTemp> implements View.OnClickListener{
	/**
	 * 提现
	 */
	private static final int USER_WITHDRAWAL = 1;
	
	
	private TextView orderTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.withdrawal_order);
		initViewBottom();
		getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
		initListener();
		// Tapping the no-data view sets the loading state again, so the user can retry.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	private void initViewBottom() {
		View view = View.inflate(getPageContext(), R.layout.include_withdrawal_order_bottom, null);
		orderTextView = getViewByID(view, R.id.tv_withdrawal_order);
		// The bottom bar is added to the content view at full width below the list.
		contentView().addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initListener() {
		orderTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_withdrawal_order) {
			startActivityForResult(new Intent(getPageContext(), UserWithdrawalOrderWithdrawalActivity.class), USER_WITHDRAWAL);
		}
	}

	@Override
	protected void getListData(HHSoftCallBack callBack) {
		//获取可提现订单列表
		addRequestCallToMap("getCanWithdrawOrderList", UserDataManager.getCanWithdrawOrderList(UserInfoUtils.getLat(getPageContext()),
				UserInfoUtils.getLng(getPageContext()),"" + getPageIndex(), "" + getPageSize(), UserInfoUtils.getUserID(getPageContext()),
				(call, response) -> {
					// Code 100 passes the orders on; 101 is passed as an empty list, and any other
					// code or a network failure as null, so the base class gets three distinct
					// outcomes.
					if (response.code == 100) {
						callBack.callBack(response.object);
					}else if(101 == response.code){
						callBack.callBack(new ArrayList<>());
					} else {
						callBack.callBack(null);
					}
				}, (call, e) -> callBack.callBack(null)));
	}

	@Override
	protected BaseAdapter instanceAdapter(List<WithdrawalInfoTemp> pageListData) {
		return new UserWithdrawalOrderAdapter(getPageContext(), pageListData);
	}

	@Override
	protected void itemClickListener(int position) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the order-withdrawal screen reloads the list and resets the page
		// index to 1.
		if(Activity.RESULT_OK==resultCode&&USER_WITHDRAWAL==requestCode){
			onPageLoad();
			setPageIndex(1);
		}
	}

	@Override
	protected int getPageSize() {
		return 15;
	}
	
}
