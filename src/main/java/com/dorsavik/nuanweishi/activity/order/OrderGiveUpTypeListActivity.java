/*
 * Shows a server-supplied list of reasons for giving up an order and hands the tapped reason back
 * to the activity that opened this screen. At start, and again when the no-data view is tapped,
 * the load state is set to LOADING. getListData reports the result through the callback: code 100
 * passes the server list, 101 passes an empty list, and any other code or a failed request passes
 * null. A tap puts the selected item into the result intent as "reasonType" and closes the screen.
 */
package com.dorsavik.nuanweishi.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserGiveUpOrderTypeListAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.GiveUpOrderReasonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 放弃订单
 * </p>
 *
 */

public class OrderGiveUpTypeListActivity extends HHSoftUIBaseListActivity<GiveUpOrderReasonInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.give_up_order_type);

		// Tapping the no-data view puts the screen back into LOADING, so the user can ask for the
		// list again from the empty state.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));

		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	@Override
	protected void getListData(HHSoftCallBack hhSoftCallBack) {
		UserDataManager.getOrderGiveUpReasonList((call, response) -> {
			// 101 is handled as "no reasons" and passed as an empty list, not null, so it is kept
			// apart from errors.
			if (100 == response.code) {
				hhSoftCallBack.callBack(response.object);
			} else if (101 == response.code) {
				hhSoftCallBack.callBack(new ArrayList<>());
			} else {
				hhSoftCallBack.callBack(null);
			}
		}, (call, t) -> hhSoftCallBack.callBack(null));
	}

	@Override
	protected BaseAdapter instanceAdapter(List<GiveUpOrderReasonInfo> pageList) {
		return new UserGiveUpOrderTypeListAdapter(getPageContext(), pageList);
	}

	@Override
	protected void itemClickListener(int position) {
		Intent intent = new Intent();
		// The cast needs GiveUpOrderReasonInfo to be Serializable. position indexes the list data
		// the base class currently holds.
		intent.putExtra("reasonType", (Serializable) getPageListData().get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getPageSize() {
		// Page size the base list uses when it requests data.
		return 15;
	}
}
