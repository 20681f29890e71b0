/*
 * Shows platform notices in a paged list and opens a detail page for a tapped item. The base list
 * activity asks for each page through getListData, and the adapter and page size come from the
 * overrides here.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserNoticeAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 包名 com.dorsavik.nuanweishi.activity.user
 * 类名	平台公告
 *
 */
public class UserNoticeActivity extends HHSoftUIBaseListActivity<NoticeInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.user_notice);
		getPageListView().setBackgroundColor(
				ContextCompat.getColor(getPageContext(), R.color.background));
		// Tapping the empty-state view puts the page back into LOADING, the same state the page
		// starts in.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA,
				view -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING)
		);
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getListData(HHSoftCallBack callBack) {
		// Page index and size are sent as strings, so page 1 with size 15 becomes "1" and "15".
		addRequestCallToMap("getNoticeList",
				UserDataManager.getNoticeList(getPageIndex() + "", getPageSize() + "",
						(call, response) -> {
							// Code 100 hands over the received list, 101 an empty list, and any
							// other code or a network failure null, giving the base class three
							// distinct outcomes.
							if (response.code == 100) {
								callBack.callBack(response.object);
							} else if (101 == response.code) {
								callBack.callBack(new ArrayList<NoticeInfo>());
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
	protected BaseAdapter instanceAdapter(List<NoticeInfo> list) {
		return new UserNoticeAdapter(getPageContext(), list, null);
	}

	@Override
	protected void itemClickListener(int position) {
		// The detail page gets a fixed platform-notice title plus the tapped notice's title,
		// content and creation time; position indexes the base class's current list.
		Intent intent = new Intent(getPageContext(), UserNoticeDetailActivity.class);
		intent.putExtra("navTitle", getString(R.string.user_notice_platform));
		intent.putExtra("title", getPageListData().get(position).getNoticeTitle());
		intent.putExtra("content", getPageListData().get(position).getNoticeContent());
		intent.putExtra("createTime", getPageListData().get(position).getCreateTime());
		startActivity(intent);
	}


}
