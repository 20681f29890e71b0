/*
 * Shows a paged list of group work orders, filtered by the title from the launching intent, and
 * lets the user reassign an order from a row. Each of four titles maps to a status list and an
 * optional deal type, both sent to the same status request, and the reply updates the title with a
 * total. The adapter reports reassignment through the callback implemented here. Without a userId
 * extra this opens the redeploy screen; with one it confirms, transfers the order straight to that
 * user, then closes with RESULT_OK.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupOrderAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderActivity extends HHSoftUIBaseListActivity<GroupOrderListInfo.GroupOrderInfo> implements GroupOrderAdapter.GroupOrderAdapterCallback {
    /**
     * title picks the filter, and userId and nickName, when given, name the worker that orders are
     * transferred to.
     */
    private String title = null;
    private String userId, nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        //初始化数据
        topViewManager().titleTextView().setText(title);
        getPageListView().setBackgroundColor(getResources().getColor(R.color.background));

        View view = View.inflate(getPageContext(), R.layout.activity_group_order, null);
        topViewManager().topView().addView(view);
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }


    @Override
    protected void onResume() {
        super.onResume();
        onPageLoad();
    }

    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        // Both values stay null for a title that matches none of the four cases, and are sent that
        // way.
        String statusList = null, dealType = null;
        // The wait, urgent and twice lists share statuses 2 and 3 and differ only by deal type:
        // none, "1" and "2".
        if (title.equals(getString(R.string.group_manager_order_wait_title))) {
            //待派单
            statusList = "2,3";
        } else if (title.equals(getString(R.string.group_manager_order_urgency_title))) {
            //紧急
            statusList = "2,3";
            dealType = "1";
        } else if (title.equals(getString(R.string.group_manager_order_twice_title))) {
            //二次工单
            statusList = "2,3";
            dealType = "2";
        } else if (title.equals(getString(R.string.group_manager_order_timeout_title))) {
            //超时工单
            statusList = "12";
        }
        //获取不同状态的订单列表
        addRequestCallToMap("ordersInDifferentStatus", GroupDataManager.ordersInDifferentStatus(statusList,dealType,""+getPageIndex(),""+getPageSize(), (call, response) -> {
            // Code 100 carries the list and the total, and 101 becomes an empty list. Other codes,
            // and failures, pass null.
            if (response.code == 100){
                GroupOrderListInfo orderListInfo = response.object;
                // A total of 5, for example, shows as the title followed by (5).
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
     * 将订单转派给指定人员
     **/
    private void transferWithGrabOrders(String repairId) {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Sends the order id together with the userId from the intent as the receiving worker.
        addRequestCallToMap("transferWithGrabOrders", GroupDataManager.transferWithGrabOrders(repairId, userId, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                // On success the result goes back to the caller and this list closes, so one
                // transfer ends the screen.
                setResult(Activity.RESULT_OK,new Intent());
                finish();
            }
        }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }


    @Override
    protected void itemClickListener(int position) {
    }

    @Override
    protected BaseAdapter instanceAdapter(List<GroupOrderListInfo.GroupOrderInfo> pageData) {
        // The adapter gets this activity as its context and, set right after construction, as its
        // redeploy callback.
        GroupOrderAdapter adapter = new GroupOrderAdapter(this, pageData, false);
        adapter.groupOrderCallback = this;
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    public void redeployOrder(GroupOrderListInfo.GroupOrderInfo data) {
        // An empty or missing userId means no target worker was passed in, so the redeploy screen
        // is opened with the order's details instead.
        if (TextUtils.isEmpty(userId)) {
            final Intent intent = new Intent(getPageContext(), GroupOrderRedeployActivity.class);
            intent.putExtra("repairId", data.getRepairId());
            intent.putExtra("withdrawStatus", data.getWithdrawStatus());
            intent.putExtra("urgent", data.getUrgent());
            intent.putExtra("appointmentTime", data.getAppointmentTime());
            intent.putExtra("businessId", data.getBusinessId());
            intent.putExtra("customerName", data.getCustomerName());
            intent.putExtra("estateId", data.getEstateId());
            intent.putExtra("estateName", data.getEstateName());
            intent.putExtra("estateAddress", data.getEstateAddress());
            intent.putExtra("customerId", data.getCustomerId());
            intent.putExtra("estateLat", data.getEstateLat());
            intent.putExtra("estateLng", data.getEstateLng());
            intent.putExtra("typeId", data.getTypeId());
            intent.putExtra("bugDetail", data.getBugDetail());
            intent.putExtra("followUpCall", data.getFollowUpCall());
            intent.putExtra("incomingCall", data.getIncomingCall());
            intent.putExtra("typeName", data.getTypeName());
            // Orders from the timeout list also carry type 2 to the redeploy screen.
            if (title.equals(getString(R.string.group_manager_order_timeout_title))) {
                intent.putExtra("type", 2);
            }
            // Uses request code 11, and the list refresh after returning comes from onResume.
            startActivityForResult(intent, 11);
        } else {
            // Fills nickName into the placeholder of the format string to build the confirmation
            // text.
            String notice = String.format(getPageContext().getString(R.string.group_manager_redeploy_worker_notice), nickName);
            DialogUtils.showOptionDialog(getPageContext(), notice, (dialog, action) -> {
                dialog.dismiss();
                // The transfer runs only after the positive button, and any action closes the
                // dialog first.
                if (HHSoftDialogActionEnum.POSITIVE == action) {
                    transferWithGrabOrders(data.getRepairId());
                }
            });
        }
    }
}
