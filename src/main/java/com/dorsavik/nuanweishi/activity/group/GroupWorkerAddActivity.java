/*
 * Lets the user search workers by name and phone, pick one from a paged list, and add that worker
 * to the current group after a confirm dialog. getListData reads both search fields and asks
 * GroupDataManager.userList for one page of 15 rows, and the base list activity shows the result.
 * The adapter callback keeps at most one choice in selectedInfo. addWorker checks that choice
 * before showing the dialog, and addUserToGroup sends it. When the server answers code 100, the
 * screen returns RESULT_OK and closes.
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
 * 功能描述:新增员工
 */
public class GroupWorkerAddActivity
		extends HHSoftUIBaseListActivity<GroupWorkerManagerInfo.GroupWorkerInfo> {
	/** 搜索的用户名 */
	private EditText searchNameEditText;
	/** 搜索电话 */
	private EditText searchTelEditText;
	/** 搜索 */
	private TextView searchTextView;
	/** 总数量 */
	private TextView countTextView;
	private TextView addTextView;
	/**
	 * The single worker chosen in the list. It is null when none is chosen or when the last tap
	 * cleared the choice, and addWorker and addUserToGroup both read it.
	 */
	private GroupWorkerManagerInfo.GroupWorkerInfo selectedInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(getString(R.string.group_manager_worker_add));
		getPageListView().setBackgroundColor(getResources().getColor(R.color.white));
		initView();
		// Tapping the empty-state view switches the load view back to LOADING, the same state set
		// at the end of onCreate.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
			loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
		});
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	private void initView() {
		View topView = View.inflate(getPageContext(), R.layout.activity_group_worker_manager, null);
		searchNameEditText = getViewByID(topView, R.id.et_group_worker_manager_search_name);
		searchTelEditText = getViewByID(topView, R.id.et_group_worker_manager_search_tel);
		searchTextView = getViewByID(topView, R.id.tv_group_worker_manager_search);
		countTextView = getViewByID(topView, R.id.tv_group_worker_manager_count);
		topViewManager().topView().addView(topView);
		View footerView = View.inflate(getPageContext(),
				R.layout.activity_group_worker_manager_footer, null);
		TextView deleteTextView = getViewByID(footerView, R.id.tv_group_worker_manager_delete);
		// The screen reuses the header and footer layouts of GroupWorkerManagerActivity, so the
		// footer's delete button and the header's count label are hidden here.
		deleteTextView.setVisibility(View.GONE);
		countTextView.setVisibility(View.GONE);
		addTextView = getViewByID(footerView, R.id.tv_group_worker_manager_add);
		// The footer spans the full width at its own height.
		contentView().addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭键盘
				closeKeyboard();
				// A new search starts again from page 1 and then reloads using the current text of
				// both fields.
				setPageIndex(1);
				onPageLoad();
			}
		});

		addTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addWorker();
			}
		});
	}

	@Override
	protected void getListData(HHSoftCallBack loadCallBack) {
		// An empty string is sent when a field has no text, so the request never carries a null
		// name or phone.
		String searchName = "";
		if (searchNameEditText.getText() != null) {
			searchName = searchNameEditText.getText() + "";
		}
		String searchTel = "";
		if (searchTelEditText.getText() != null) {
			searchTel = searchTelEditText.getText() + "";
		}
		// The request is registered under the key "userListAdd". The fourth argument is true,
		// where the manager screen passes false; the other arguments match that screen's request.
		addRequestCallToMap("userListAdd", GroupDataManager
				.userList(UserInfoUtils.getGroupId(getPageContext()),
						searchName, searchTel, true, null
						, "isOnline", "desc", null, null, null,
						null, null, null,
						getPageIndex() + "", getPageSize() + "",
						(call, response) -> {
							// Code 100 hands the page's list to the base class, code 101 hands it
							// an empty list, and any other code hands it null.
							if (100 == response.code) {
								GroupWorkerManagerInfo info = response.object;
								loadCallBack.callBack(info.getPageInfo().getList());
							} else if (response.code == 101) {
								loadCallBack.callBack(new ArrayList<>());
							} else {
								loadCallBack.callBack(null);
							}
						}, (call, ex) -> {
					// A network failure only reports null to the base class; unlike the manager
					// screen, no default failure handler runs here.
					loadCallBack.callBack(null);
				}));
	}

	@Override
	protected void itemClickListener(int position) {

	}

	@Override
	protected BaseAdapter instanceAdapter(List<GroupWorkerManagerInfo.GroupWorkerInfo> list) {
		return new GroupWorkerManagerAdapter(getPageContext(),
				list, true, new GroupWorkerManagerAdapter.GroupWorkerManagerOnClickCallback() {
			@Override
			public void selectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info) {
				// The adapter also calls this when a tap deselects the worker.
				selectedInfo = info.isSelected() ? info : null;
			}

			// Nothing is done here because selectedWorker already sets selectedInfo to null when
			// the passed worker is not selected.
			@Override
			public void cancelSelectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info) {
			}
		});
	}

	/**
	 * 添加员工进入公司
	 */
	private void addWorker() {
		// With no worker chosen, a toast is shown and no dialog opens.
		if (selectedInfo == null) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), "未选中任何工人！");
			return;
		}
		// The notice string resource is formatted with the chosen worker's nick name as its only
		// argument.
		String notice = String.format(getPageContext().getString(R.string.group_manager_add_worker_notice)
				, selectedInfo.getNickName());
		DialogUtils.showOptionDialog(getPageContext(), notice,
				(dialog, which) -> {
					dialog.dismiss();
					// The dialog closes for any button, and only the positive action sends the
					// request.
					if (HHSoftDialogActionEnum.POSITIVE == which) {
						addUserToGroup();
					}
				});
	}

	private void addUserToGroup() {
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		// The request uses the user id of selectedInfo as it stands when the dialog is confirmed.
		// The progress dialog shown just above is dismissed in the response callback.
		addRequestCallToMap("addUserToGroup", GroupDataManager.addUserToGroup(selectedInfo.getUserId(),
				(call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					if (response.code == 100) {
						// RESULT_OK is returned only after the server answers 100. On any
						// other code the screen stays open and only shows the message.
						setResult(RESULT_OK, new Intent());
						finish();
					}
				},
				(call, ex) -> {
					ResponseUtils.defaultFailureCallBack(getPageContext(), call);
				}));
	}


	@Override
	protected int getPageSize() {
		// Each request asks for 15 rows, sent as a string together with the current page index.
		return 15;
	}

	/**
	 * 关闭键盘事件方法
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
		// The keyboard is hidden only if the input method is active and a focused view has a
		// window token; otherwise nothing happens.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
