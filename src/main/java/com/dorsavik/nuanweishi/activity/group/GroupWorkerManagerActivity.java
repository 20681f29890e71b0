/*
 * Lists the current group's workers, with search by name and phone. The user can select several
 * workers and remove them from the group, or open GroupWorkerAddActivity to add one. Each onResume
 * reloads from page 1, so the list also refreshes on return from the add screen. getListData
 * clears the selection when it loads page 1. The adapter callbacks add entries to the shared
 * selected list and remove them. deleteWorker joins that list into comma-separated names and ids
 * for the confirm dialog and for remoteUserGroup. A successful removal reloads the list from page
 * 1.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupWorkerManagerAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:员工管理
 */
public class GroupWorkerManagerActivity
		extends HHSoftUIBaseListActivity<GroupWorkerManagerInfo.GroupWorkerInfo> {
	/** 搜索的用户名 */
	private EditText searchNameEditText;
	/** 搜索电话 */
	private EditText searchTelEditText;
	/** 搜索 */
	private TextView searchTextView;
	/** 删除 */
	private TextView deleteTextView;
	private TextView addTextView;
	/**
	 * Workers checked in the list. Code reaches this field only through getSelectedList, which
	 * creates it on first use.
	 */
	private List<GroupWorkerManagerInfo.GroupWorkerInfo> selectedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(getString(R.string.group_manager_worker));
		getPageListView().setBackgroundColor(getResources().getColor(R.color.white));
		initView();
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
			loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
		});
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first start this load follows the LOADING
		// state set there. On return from the add screen it reloads page 1.
		setPageIndex(1);
		onPageLoad();
	}

	private void initView() {
		View topView = View.inflate(getPageContext(), R.layout.activity_group_worker_manager, null);
		searchNameEditText = getViewByID(topView, R.id.et_group_worker_manager_search_name);
		searchTelEditText = getViewByID(topView, R.id.et_group_worker_manager_search_tel);
		searchTextView = getViewByID(topView, R.id.tv_group_worker_manager_search);
		topViewManager().topView().addView(topView);
		View footerView = View.inflate(getPageContext(),
				R.layout.activity_group_worker_manager_footer, null);
		deleteTextView = getViewByID(footerView, R.id.tv_group_worker_manager_delete);
		addTextView = getViewByID(footerView, R.id.tv_group_worker_manager_add);
		contentView().addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭键盘
				closeKeyboard();
				setPageIndex(1);
				onPageLoad();
			}
		});

		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWorker();
			}
		});

		addTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getPageContext(), GroupWorkerAddActivity.class);
				// The request code is 1. onActivityResult only forwards to super, and the refresh
				// comes from onResume instead.
				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	protected void getListData(HHSoftCallBack loadCallBack) {
		if (getPageIndex() == 1) {
			// Loading page 1 empties the selection, since removeAll with the list itself drops
			// every entry. Loading a later page keeps the selection.
			getSelectedList().removeAll(getSelectedList());
		}
		// Unlike the add screen, the text is read with toString and no null check.
		String searchName = searchNameEditText.getText().toString();
		String searchTel = searchTelEditText.getText().toString();
		// The request is registered under the key "userList" and passes false as the fourth
		// argument; the add screen passes true there.
		addRequestCallToMap("userList", GroupDataManager
				.userList(UserInfoUtils.getGroupId(getPageContext()),
						searchName, searchTel, false,null
						,"isOnline","desc", null, null, null,
						null, null, null,
						getPageIndex()+"", getPageSize()+"",
						(call, response) -> {
							if (100 == response.code) {
								GroupWorkerManagerInfo info= response.object;
								loadCallBack.callBack(info.getPageInfo().getList());
							}else if (response.code == 101) {
								loadCallBack.callBack(new ArrayList<>());
							} else {
								loadCallBack.callBack(null);
							}
						}, (call, ex) -> {
					// On a network failure the default failure handler runs, and the base class
					// then receives null.
					ResponseUtils.defaultFailureCallBack(getPageContext(), call);
					loadCallBack.callBack(null);
				}));
	}

	@Override
	protected void itemClickListener(int position) {

	}

	/**
	 * 删除员工
	 */
	private void deleteWorker() {
		// An empty selection only shows a toast.
		if (getSelectedList().size() == 0) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), "未选中任何工人！");
			return;
		}
		// Example: workers A with id 3 and B with id 7 give the names "A,B" and the ids "3,7" once
		// the trailing commas are removed below.
		StringBuffer names = new StringBuffer();
		StringBuffer ids = new StringBuffer();
		for (GroupWorkerManagerInfo.GroupWorkerInfo info : getSelectedList()) {
			names.append(info.getNickName());
			names.append(",");
			ids.append(info.getUserId());
			ids.append(",");
		}
		// Each worker adds one comma to both buffers, so both are trimmed together by one
		// character.
		if (ids.length() > 0) {
			names.deleteCharAt(names.length() - 1);
			ids.deleteCharAt(ids.length() - 1);
		}
		String notice = String.format(getPageContext().getString(R.string.group_manager_delete_worker_notice)
				, names);
		DialogUtils.showOptionDialog(getPageContext(), notice,
				(dialog, which) -> {
					dialog.dismiss();
					if (HHSoftDialogActionEnum.POSITIVE == which) {
						// The ids are passed as a single comma-joined string, taken from the
						// buffer when the user confirms.
						remoteUserGroup(ids.toString());
					}
				});
	}

	private void remoteUserGroup(String ids) {
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		addRequestCallToMap("remoteUserGroup", GroupDataManager.remoteUserGroup(ids,
				(call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					// On code 100 the list reloads from page 1, and getListData also clears the
					// selection. Any other code only shows the server message.
					if (response.code == 100) {
						//删除成功之后，删除当前页的信息后刷新界面
						setPageIndex(1);
						onPageLoad();
					}
				},
				(call, ex) -> {
					ResponseUtils.defaultFailureCallBack(getPageContext(), call);
				}));
	}

	@Override
	protected BaseAdapter instanceAdapter(List<GroupWorkerManagerInfo.GroupWorkerInfo> list) {
		return new GroupWorkerManagerAdapter(getPageContext(),
				list, false, new GroupWorkerManagerAdapter.GroupWorkerManagerOnClickCallback() {
			@Override
			public void selectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info) {
				// The worker the adapter reports as checked is added to the shared selection.
				getSelectedList().add(info);
			}

			@Override
			public void cancelSelectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info) {
				// remove drops the first entry equal to info, and the contains check makes an
				// unknown worker a no-op.
				if (getSelectedList().contains(info)) {
					getSelectedList().remove(info);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Only calls super. The result from GroupWorkerAddActivity is not read here, since
		// onResume reloads the list.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getPageSize() {
		return 15;
	}

	/**
	 * Creates the list on first call, so callers never receive null.
	 */
	private List<GroupWorkerManagerInfo.GroupWorkerInfo> getSelectedList() {
		if (selectedList == null) {
			selectedList = new ArrayList<>();
		}
		return selectedList;
	}

	/**
	 * 关闭键盘事件方法
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
