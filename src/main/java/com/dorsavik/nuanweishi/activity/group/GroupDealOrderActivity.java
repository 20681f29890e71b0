/*
 * Shows a paged list of group work orders, and the title passed in the launching intent decides
 * which orders it holds. The deal title requests orders in statuses 4, 5 and 9, while the audit
 * title requests the orders awaiting review. The base list activity drives paging through
 * getListData, instanceAdapter and getPageSize, and each request reports back through the callback
 * it is given. Every resume triggers a page load, so the list is requested again after returning
 * from the audit screen, which only audit-list rows open.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupDealOrderAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.OrderInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDealOrderActivity extends HHSoftUIBaseListActivity<GroupOrderListInfo.GroupOrderInfo> {
    /**
     * Both extras are read once in onCreate: title selects the request and the row behavior, while
     * status is only forwarded to the adapter and the audit screen.
     */
    private String title;
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getIntent().getStringExtra("status");
        title = getIntent().getStringExtra("title");
        //初始化数据
        topViewManager().titleTextView().setText(title);
        getPageListView().setBackgroundColor(getResources().getColor(R.color.background));
        // Tapping the no-data view switches the loader back to its loading state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return, so the list is requested again whenever the
        // screen comes back.
        onPageLoad();
    }

    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        // Compares the title against string resources, so a title matching neither makes no
        // request and leaves the callback uncalled.
        if (title.equals(getString(R.string.group_manager_order_deal_title))) {
            //待处理
            ordersInDifferentStatus("4,5,9",hhSoftCallBack);
        } else if (title.equals(getString(R.string.group_manager_order_audit_title))) {
            //待审核
            reviewOrder(hhSoftCallBack);
        }
    }


    /**
     * 获取不同状态的订单列表
     **/
    private void ordersInDifferentStatus(String statusList, HHSoftCallBack hhSoftCallBack) {
        // Page index and size are sent as strings, so a page size of 15 becomes "15". The null
        // argument leaves the deal type unset.
        addRequestCallToMap("ordersInDifferentStatus", GroupDataManager.ordersInDifferentStatus(statusList,null,""+getPageIndex(), ""+getPageSize(), (call, response) -> {
            // Code 100 carries the list plus a total, and code 101 is passed on as an empty list.
            // Any other code, or a network failure, passes null.
            if (response.code == 100){
                GroupOrderListInfo orderListInfo = response.object;
                // Appends the server total to the title, so a total of 8 shows as the title
                // followed by (8).
                topViewManager().titleTextView().setText(title+"("+orderListInfo.getTotal()+")");
                hhSoftCallBack.callBack(orderListInfo.getList());
            }else if (response.code == 101){
                hhSoftCallBack.callBack(new ArrayList<>());
            }else {
                hhSoftCallBack.callBack(null);
            }
        },(call, t) -> hhSoftCallBack.callBack(null)));
    }

    /**
     * 获取待审核订单列表
     **/
    private void reviewOrder(HHSoftCallBack hhSoftCallBack) {
        addRequestCallToMap("reviewOrder", GroupDataManager.reviewOrder(""+getPageIndex(), ""+getPageSize(), (call, response) -> {
            if (response.code == 100){
                // Unlike the status request, this response object is handed on directly as the
                // list, and the title gets no count.
                hhSoftCallBack.callBack(response.object);
            }else if (response.code == 101){
                hhSoftCallBack.callBack(new ArrayList<>());
            }else {
                hhSoftCallBack.callBack(null);
            }
        },(call, t) -> hhSoftCallBack.callBack(null)));
    }


    @Override
    protected BaseAdapter instanceAdapter(List<GroupOrderListInfo.GroupOrderInfo> pageData) {
        return new GroupDealOrderAdapter(getPageContext(), pageData, status);
    }

    @Override
    protected void itemClickListener(int position) {
        // Only rows of the audit list open a detail screen. The extras copy the row's fields, with
        // dispatch type and urgency computed by OrderInfoUtils from the row.
        if (title.equals(getString(R.string.group_manager_order_audit_title))) {
            final GroupOrderListInfo.GroupOrderInfo data = getPageListData().get(position);
            Intent intent = new Intent(getPageContext(), GroupOrderAuditActivity.class);
            intent.putExtra("repairId", data.getRepairId());
            intent.putExtra("dispatchType", OrderInfoUtils.getGroupDispatchType(getPageContext(), data));
            intent.putExtra("urgent", OrderInfoUtils.getGroupUrgentType(getPageContext(), data));
            intent.putExtra("orderReward", data.getOrderReward());
            intent.putExtra("status", status);
            intent.putExtra("createTime", data.getCreateTime());
            intent.putExtra("userName", data.getUserName());
            intent.putExtra("businessId", data.getBusinessId());
            intent.putExtra("typeName", data.getTypeName());
            intent.putExtra("customerName", data.getCustomerName());
            intent.putExtra("incomingCall", data.getIncomingCall());
            intent.putExtra("estateName", data.getEstateName());
            intent.putExtra("estateAddress", data.getEstateAddress());
            intent.putExtra("bugDetail", data.getBugDetail());
            // Uses request code 1, and the list refresh after returning comes from onResume.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected int getPageSize() {
        // Fifteen rows per page, and this value is also sent as the page size in both requests.
        return 15;
    }
}
