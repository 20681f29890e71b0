/*
 * Shows a paged list of group orders requested with status "8", reloads it on every resume,
 * reports the server's total to an optional listener, and opens a redeploy screen for an order
 * chosen in a row. getListData asks GroupDataManager for one page of 20 and passes the result to
 * the base list fragment's callback. The adapter built in instanceAdapter is given this fragment
 * as its callback, so its row action comes back into redeployOrder, which forwards the order's
 * fields to GroupOrderRedeployActivity.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 签单超时
 */
public class GroupOrderSignTimeoutFragment extends HHSoftUIBaseListFragment<GroupOrderListInfo.GroupOrderInfo> implements GroupOrderAdapter.GroupOrderAdapterCallback {

    /**
     * Null unless assigned from outside; getListData then skips the total update but still
     * delivers the list.
     */
    public GroupOrderSignTimeoutFragmentListener fragmentListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Removes every child of the base class's top view, so the list is shown without that top
        // content.
        topViewManager().topView().removeAllViews();
        getPageListView().setBackground(new ColorDrawable(ContextCompat.getColor(getPageContext(), R.color.background)));
        //点击数据为空
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
    }

    /**
     * Receives the total string from each successful page response, before that page's list is
     * handed on.
     */
    public interface GroupOrderSignTimeoutFragmentListener {
        void updateSignTimeoutTotal(String total);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests data on each resume, which also covers coming back from the redeploy screen
        // started in redeployOrder.
        onPageLoad();
    }

    @Override
    protected void getListData(final HHSoftCallBack callBack) {
        // Page index and size go as strings, for example page 2 becomes "2" and "20". Code 100
        // yields the page list, 101 an empty list, and any other code or a request failure passes
        // null.
        addRequestCallToMap("ordersInDifferentStatus", GroupDataManager.ordersInDifferentStatus("8", null, getPageIndex() + "", getPageSize() + "", (call, response) -> {
            if (response.code == 100) {
                GroupOrderListInfo orderListInfo = response.object;
                if (fragmentListener != null) {
                    fragmentListener.updateSignTimeoutTotal(orderListInfo.getTotal());
                }
                callBack.callBack(orderListInfo.getList());
            } else if (response.code == 101) {
                //没有信息
                callBack.callBack(new ArrayList<>());
            } else {
                callBack.callBack(null);
            }
        }, (call, e) -> callBack.callBack(null)));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<GroupOrderListInfo.GroupOrderInfo> list) {
        GroupOrderAdapter groupOrderAdapter = new GroupOrderAdapter(getActivity(), list, false);
        // Makes the adapter's row action land in redeployOrder below.
        groupOrderAdapter.groupOrderCallback = this;
        return groupOrderAdapter;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected void itemClickListener(int position) {

    }

    @Override
    public void redeployOrder(GroupOrderListInfo.GroupOrderInfo orderInfo) {
        // Copies the order's fields one by one into extras, adds a fixed type of 2 and starts the
        // screen with request code 1.
        Intent intent = new Intent(getPageContext(), GroupOrderRedeployActivity.class);
        intent.putExtra("repairId", orderInfo.getRepairId());
        intent.putExtra("withdrawStatus", orderInfo.getWithdrawStatus());
        intent.putExtra("urgent", orderInfo.getUrgent());
        intent.putExtra("appointmentTime", orderInfo.getAppointmentTime());
        intent.putExtra("businessId", orderInfo.getBusinessId());
        intent.putExtra("customerName", orderInfo.getCustomerName());
        intent.putExtra("estateId", orderInfo.getEstateId());
        intent.putExtra("estateName", orderInfo.getEstateName());
        intent.putExtra("estateAddress", orderInfo.getEstateAddress());
        intent.putExtra("customerId", orderInfo.getCustomerId());
        intent.putExtra("estateLat", orderInfo.getEstateLat());
        intent.putExtra("estateLng", orderInfo.getEstateLng());
        intent.putExtra("typeId", orderInfo.getTypeId());
        intent.putExtra("bugDetail", orderInfo.getBugDetail());
        intent.putExtra("followUpCall", orderInfo.getFollowUpCall());
        intent.putExtra("incomingCall", orderInfo.getIncomingCall());
        intent.putExtra("typeName", orderInfo.getTypeName());
        intent.putExtra("type", 2);
        startActivityForResult(intent, 1);
    }
}
