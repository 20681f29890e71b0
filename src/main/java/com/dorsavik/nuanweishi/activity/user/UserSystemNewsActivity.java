/*
 * Paged list of the user's system messages, fifteen per page, loaded through the base list
 * activity's getListData hook. Tapping an unread item (status "1") first marks it read on the
 * server, updates the row and then opens the detail screen; a read item (status "2") opens the
 * detail at once. A long press asks to delete one message. The read-all button in the title bar is
 * set up only when a page loads with code 100. Deleting and reading all both reset to page 1 and
 * reload, so the list is fetched again rather than edited locally.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserSystemNewsAdapter;
import com.dorsavik.nuanweishi.datamanager.SystemDataManager;
import com.dorsavik.nuanweishi.model.SystemInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.List;

/**
 * 系统消息列表
 *
 */
public class UserSystemNewsActivity extends HHSoftUIBaseListActivity<SystemInfo> {

	/**
	 * Kept so editMsgStatus can redraw the rows after it changes one item's status in place.
	 */
	private UserSystemNewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.system_message);
		// 长按删除
		getPageListView().setOnItemLongClickListener((parent, view, position, id) -> {
			// A long press on a header row ends any pending pull-to-refresh before the delete
			// dialog appears.
			completeRefreshIfHeader(position);
			DialogUtils.showOptionDialog(getPageContext(),
					getResources().getString(R.string.delete_one_system_message), (dialog, which) -> {
						dialog.dismiss();
						if (HHSoftDialogActionEnum.POSITIVE == which) {// 删除当前消息
							// Long-press positions count the header views, so the header count is
							// subtracted to get the data index; with one header, pressing position
							// 3 deletes item 2.
							delOneMsg(position - getPageListView().getHeaderViewsCount());
						}
					});
			// Returning true consumes the long press, so it does not also fire as a normal item
			// click.
			return true;
		});
		getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.white));
		// Tapping the no-data view switches back to the loading state, the same state the next
		// line sets on first entry.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	private void completeRefreshIfHeader(int position) {
		if (position < getPageListView().getHeaderViewsCount()) {
			getPageListView().onRefreshComplete();
			return;
		}
		if (position > getPageListView().getHeaderViewsCount()
				+ getPageListData().size() - 1) {
			return;
		}
	}

	/**
	 * 删除一条消息
	 * 
	 * @param position
	 */
	private void delOneMsg(int position) {
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		String userID = UserInfoUtils.getUserID(getPageContext());
		addRequestCallToMap("deleteUserSystemInfoByIds",
				SystemDataManager
						.deleteUserSystemInfoByIds(getPageListData().get(position).getId(), userID, (call, result) -> {
							HHSoftTipUtils.getInstance().dismissProgressDialog();
							HHSoftTipUtils.getInstance().showToast(getPageContext(), result.msg);
							if (100 == result.code) {
								// Resetting to page 1 refetches from the first page and drops any
								// later pages already loaded.
								setPageIndex(1);
								onPageLoad();
							}
						}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	@Override
	protected void getListData(HHSoftCallBack callBack) {
		addRequestCallToMap("getUserSystemInfoList",
				SystemDataManager.getUserSystemInfoList(getPageIndex() + "", getPageSize() + "",
						UserInfoUtils.getUserID(getPageContext()), (call, result) -> {
							// The list callback gets result.object whatever the code. Code 100
							// also shows and sets up the read-all button, and 101 hides it.
							// INVISIBLE keeps its space in the title bar.
							callBack.callBack(result.object);
							if (100 == result.code) {
								//设置一键已读icon
								topViewManager().moreTextView().setVisibility(View.VISIBLE);
								topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.system_news_read, 0, 0, 0);
								topViewManager().moreTextView().setOnClickListener(v -> {
									DialogUtils.showOptionDialog(getPageContext(),
											getResources().getString(R.string.quit_clear), (dialog, which) -> {
										dialog.dismiss();
										if (HHSoftDialogActionEnum.POSITIVE == which) {
											readAllSystemMessage();
										}
									});
								});
							}else if (101 == result.code){
								topViewManager().moreTextView().setVisibility(View.INVISIBLE);
							}
						}, (call, e) -> callBack.callBack(null)));
	}

	/**
	 * 一键已读系统消息
	 */
	public void readAllSystemMessage() {
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		addRequestCallToMap("readAllUserSystemInfo",
				SystemDataManager.readAllUserSystemInfo(UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					// On code 100 the list reloads from page 1 so every row shows its new status;
					// other codes only show the server message.
					if (100 == response.code) {
						setPageIndex(1);
						onPageLoad();
					}
				}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	@Override
	protected BaseAdapter instanceAdapter(List<SystemInfo> list) {
		adapter = new UserSystemNewsAdapter(getPageContext(), list);
		return adapter;
	}

	@Override
	protected void itemClickListener(int position) {
		// Statuses other than "1" and "2" do nothing on tap.
		SystemInfo info = getPageListData().get(position);
		String status = info.getStatus();
		if ("2".equals(status)) {
			jumpToSystemMessageInfo(position);
		} else if ("1".equals(status)) {
			editMsgStatus(position);
		}
	}

	/**
	 * 跳转到系统消息详情
	 *
	 * @param position
	 */
	private void jumpToSystemMessageInfo(int position) {
		SystemInfo info = getPageListData().get(position);
		Intent intent;
		String infoType = info.getInfoType();
		// Info type "0" opens nothing; every other type opens the notice detail with the title,
		// content and creation time copied from the item.
		switch (infoType) {
			case "0":
				break;
			default:
				intent = new Intent(getPageContext(), UserNoticeDetailActivity.class);
				intent.putExtra("navTitle", getString(R.string.system_message));
				intent.putExtra("title", info.getInfoTitle());
				intent.putExtra("content", info.getInfoContent());
				intent.putExtra("createTime", info.getCreateTime());
				startActivity(intent);
				break;
		}
	}

	/**
	 * 标记列表消息为已读
	 *
	 * @param position
	 */
	private void editMsgStatus(final int position) {
		SystemInfo info = getPageListData().get(position);
		addRequestCallToMap("updateUserSystemInfoById",
				SystemDataManager.updateUserSystemInfoById(info.getId(), "2", (call, result) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					if (100 == result.code) {
						// The local item is updated in place instead of reloading, and
						// notifyDataSetChanged redraws it before the detail screen opens.
						getPageListData().get(position).setStatus("2");
						adapter.notifyDataSetChanged();
						jumpToSystemMessageInfo(position);
					}
				}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	@Override
	protected int getPageSize() {
		// Sent as the page size with every list request in getListData.
		return 15;
	}
}
