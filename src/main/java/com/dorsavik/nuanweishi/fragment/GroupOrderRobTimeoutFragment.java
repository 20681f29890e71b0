/*
 * Shows a paged list of the signed-in user's group orders, fetched with fixed status arguments and
 * 20 per page, and reloads it on every resume. Each response is handed to the base list class
 * through its HHSoftCallBack, and on success the total is also passed to fragmentListener when one
 * is set. Row actions from GroupOrderAdapter come back into redeployOrder, which opens the
 * redeploy screen with that order's details.
 */
package com.dorsavik.nuanweishi.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListFragment;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.group.GroupOrderRedeployActivity;
import com.dorsavik.nuanweishi.adapter.GroupOrderAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderRobTimeoutFragment extends
		HHSoftUIBaseListFragment<GroupOrderListInfo.GroupOrderInfo> implements
		GroupOrderAdapter.GroupOrderAdapterCallback {
	public GroupOrderRobTimeoutFragmentListener fragmentListener;

	@Override
	protected void onCreate() {
		super.onCreate();
		// Removes the base page's top bar.
		topViewManager().topView().removeAllViews();
		getPageListView().setBackground(
				new ColorDrawable(ContextCompat.getColor(
						getPageContext(), R.color.background)));

		// 设置无数据条目的点击事件
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA,
				v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the page comes back to the foreground, including on return from the
		// redeploy screen.
		onPageLoad();
	}

	@Override
	protected void getListData(final HHSoftCallBack hhSoftCallBack) {
		// The group id comes from the stored user info for this context.
		String groupId = UserInfoUtils.getGroupId(getPageContext());
		addRequestCallToMap("queryOrdersInTheGroup",
				GroupDataManager.queryOrdersInTheGroup(groupId, null,
						null, null, null, null,
						null, "-1", "4", null, null,
						String.valueOf(getPageIndex()), String.valueOf(getPageSize()),
						(call, response) -> {
							// The loading flag is cleared as soon as a response arrives, before
							// the result code is checked.
							mIsLoading = false;
							// Code 100 delivers the page and total; 101 delivers an empty list;
							// any other code, or a failed request, delivers null.
							if (response.code == 100) {
								GroupOrderListInfo robOrderListInfo = response.object;
								if (fragmentListener != null) {
									fragmentListener
											.updateRobTimeoutTotal(robOrderListInfo.getTotal());
								}
								loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
								hhSoftCallBack.callBack(robOrderListInfo.getList());
							} else if (response.code == 101) {
								hhSoftCallBack.callBack(new ArrayList());
							} else {
								hhSoftCallBack.callBack(null);
							}
						},(call, e) ->
								hhSoftCallBack.callBack(null)));
	}


	@Override
	protected BaseAdapter instanceAdapter(List list) {
		GroupOrderAdapter adapter = new GroupOrderAdapter(getActivity(), list,false);
		// Registering this fragment as the adapter callback routes row redeploy actions to
		// redeployOrder.
		adapter.groupOrderCallback = this;
		return adapter;
	}


	@Override
	protected int getPageSize() {
		// Also sent as the page size argument of each request.
		return 20;
	}

	@Override
	protected void itemClickListener(int position) {

	}


	@Override
	public void redeployOrder(GroupOrderListInfo.GroupOrderInfo order) {
		Intent intent = new Intent(getPageContext(),
				GroupOrderRedeployActivity.class);
		// Copies the order's fields into extras so the redeploy screen has what it needs from this
		// intent.
		intent.putExtra("repairId", order.getRepairId());
		intent.putExtra("withdrawStatus", order.getWithdrawStatus());
		intent.putExtra("urgent", order.getUrgent());
		intent.putExtra("appointmentTime", order.getAppointmentTime());
		intent.putExtra("businessId", order.getBusinessId());
		intent.putExtra("customerName", order.getCustomerName());
		intent.putExtra("estateId", order.getEstateId());
		intent.putExtra("estateName", order.getEstateName());
		intent.putExtra("estateAddress", order.getEstateAddress());
		intent.putExtra("customerId", order.getCustomerId());
		intent.putExtra("estateLat", order.getEstateLat());
		intent.putExtra("estateLng", order.getEstateLng());
		intent.putExtra("typeId", order.getTypeId());
		intent.putExtra("bugDetail", order.getBugDetail());
		intent.putExtra("followUpCall", order.getFollowUpCall());
		intent.putExtra("incomingCall", order.getIncomingCall());
		intent.putExtra("typeName", order.getTypeName());
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	public interface GroupOrderRobTimeoutFragmentListener {
		void updateRobTimeoutTotal(String total);
	}



}
