/*
 * Lets a group user pick a worker and reassign a work order to them. The order is rebuilt from
 * intent extras in setupOrderInfo, which must run before initView because the header and the
 * worker query read it. The base list activity pages through workers via getListData, sorted by
 * the key chosen in the spinner, and the adapter's item callback records selectedInfo. The send
 * button asks for confirmation and then calls one of three transfer requests, chosen by the type
 * extra. transferToNewOrder and transferWithGrabOrders return RESULT_OK and finish on code 100,
 * while transferOrder first offers an SMS notice.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupOrderRedeployAdapter;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 集团工单重新派送到指定工人
 */
public class GroupOrderRedeployActivity extends HHSoftUIBaseListActivity<GroupWorkerManagerInfo.GroupWorkerInfo> {
    private TextView idTextView;
    private TextView typeTextView;
    private Spinner spinner;
    private TextView redeployTextView;
    /**
     * The worker last tapped in the list; while it is null, the send button only shows a toast.
     */
    private GroupWorkerManagerInfo.GroupWorkerInfo selectedInfo;
    /**
     * The order being reassigned, filled only from intent extras and not from a server query.
     */
    private GroupOrderListInfo.GroupOrderInfo info;
    /**
     * Chooses the transfer request: 1 calls transferOrder, 2 calls transferToNewOrder, and any
     * other value, including the default 0, calls transferWithGrabOrders.
     */
    private int type = 0;
    /**
     * Sort key and direction passed to the worker query; the spinner sets both.
     */
    private String orderBy = "distance";
    private String orderSort = "desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getString(R.string.group_manager_order_redeploy));
        getPageListView().setPadding(10, 10, 10, 10);
        getPageListView().setBackgroundColor(getResources().getColor(R.color.background));
        // Must run before initView, which writes the order's id and type into the header.
        setupOrderInfo();
        initView();
        // Tapping the no-data view only switches to the loading state; it sends no request here.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private void setupOrderInfo() {
        type = getIntent().getIntExtra("type", 0);
        info = new GroupOrderListInfo.GroupOrderInfo();
        info.setRepairId(getIntent().getStringExtra("repairId"));
        info.setWithdrawStatus(getIntent().getStringExtra("withdrawStatus"));
        info.setUrgent(getIntent().getStringExtra("urgent"));
        info.setAppointmentTime(getIntent().getStringExtra("appointmentTime"));
        info.setBusinessId(getIntent().getStringExtra("businessId"));
        info.setCustomerName(getIntent().getStringExtra("customerName"));
        info.setEstateId(getIntent().getStringExtra("estateId"));
        info.setEstateName(getIntent().getStringExtra("estateName"));
        info.setEstateAddress(getIntent().getStringExtra("estateAddress"));
        info.setCustomerId(getIntent().getStringExtra("customerId"));
        info.setEstateLat(getIntent().getStringExtra("estateLat"));
        info.setEstateLng(getIntent().getStringExtra("estateLng"));
        info.setTypeId(getIntent().getStringExtra("typeId"));
        info.setBugDetail(getIntent().getStringExtra("bugDetail"));
        info.setFollowUpCall(getIntent().getStringExtra("followUpCall"));
        info.setIncomingCall(getIntent().getStringExtra("incomingCall"));
        info.setTypeName(getIntent().getStringExtra("typeName"));
    }

    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_order_redeploy, null);
        idTextView = getViewByID(view, R.id.tv_group_order_redeploy_id);
        typeTextView = getViewByID(view, R.id.tv_group_order_redeploy_type);
        spinner = getViewByID(view, R.id.sp_group_order_redeploy_search);
        redeployTextView = getViewByID(view, R.id.tv_group_order_redeploy_send);

        idTextView.setText(info.getRepairId());
        typeTextView.setText(info.getTypeName());

        // The order header and its controls are added to the top bar area, not to the list.
        topViewManager().topView().addView(view);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 sort by distance, repair count and online status, all
                // descending; any other position keeps the previous sort. Every selection reloads
                // the list.
                if (position == 0) {
                    orderBy = "distance";
                    orderSort = "desc";
                }
                if (position == 1) {
                    orderBy = "repairCount";
                    orderSort = "desc";
                }

                if (position == 2) {
                    orderBy = "isOnline";
                    orderSort = "desc";
                }

                onPageLoad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        redeployTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A worker must have been tapped first; otherwise only a toast is shown.
                if (selectedInfo == null) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), "未选中任何工人！");
                    return;
                }
                if (info == null) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), "工单信息查询失败！");
                    return;
                }
                // The confirmation names the selected worker, and only the positive action sends a
                // request.
                String title = String.format(getPageContext().getString(R.string.group_manager_redeploy_worker_notice), selectedInfo.getNickName());
                DialogUtils.showOptionDialog(getPageContext(), title, (dialog, action) -> {
                    dialog.dismiss();
                    if (HHSoftDialogActionEnum.POSITIVE == action) {
                        switch (type) {
                            case 1:
                                transferOrder();
                                break;
                            case 2:
                                transferToNewOrder();
                                break;
                            default:
                                transferWithGrabOrders();
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        // Worker page query that uses the order's estate longitude and latitude together with the
        // spinner's sort and the base class's page index and size.
        addRequestCallToMap("userList", GroupDataManager.userList(
                UserInfoUtils.getGroupId(getPageContext()),
                "",
                "",
                false,
                "4",
                orderBy,
                orderSort,
                info.getEstateLng(),
                info.getEstateLat(),
                null, null, null, null,
                getPageIndex() + "",
                getPageSize() + "",
                (call, response) -> {
                    // Three outcomes: code 100 passes the page's workers, 101 passes an empty
                    // list, and any other code or a network failure passes null.
                    if (100 == response.code) {
                        hhSoftCallBack.callBack(response.object.getPageInfo().getList());
                    } else if (response.code == 101) {
                        hhSoftCallBack.callBack(new ArrayList<GroupWorkerManagerInfo.GroupWorkerInfo>());
                    } else {
                        hhSoftCallBack.callBack(null);
                    }
                },
                (call, e) -> hhSoftCallBack.callBack(null)));
    }

    private void transferToNewOrder() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Sends the whole rebuilt order plus the new worker's id; the other two transfers send
        // only the repair id.
        addRequestCallToMap("transferToNewOrder", GroupDataManager.transferToNewOrder(info, selectedInfo.getUserId(), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // The server message is shown whatever the code; only code 100 sets the result and
            // finishes.
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void transferWithGrabOrders() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Same flow as transferToNewOrder, but the request carries only the repair id and the new
        // worker's id.
        addRequestCallToMap("transferWithGrabOrders", GroupDataManager.transferWithGrabOrders(info.getRepairId(), selectedInfo.getUserId(), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void transferOrder() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // The current user's nickname comes from shared preferences and is sent along with the new
        // worker's nickname.
        String nickName = SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.NICK_NAME);
        addRequestCallToMap("transferOrder", UserDataManager.transferOrder(info.getRepairId(), selectedInfo.getUserId(), nickName, selectedInfo.getNickName(), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // On success the transfer is done, and a second dialog asks whether to send an SMS.
            // Declining finishes with RESULT_OK, while accepting leaves finishing to
            // transferOrderSMS.
            if (response.code == 100) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                DialogUtils.showOptionDialog(getPageContext(), "是确定否给【" + selectedInfo.getNickName() + "】发送短信通知？",
                        (dialog, action) -> {
                            dialog.dismiss();
                            if (HHSoftDialogActionEnum.POSITIVE == action) {
                                transferOrderSMS(selectedInfo.getUserId());
                            } else {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        });
            } else {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void transferOrderSMS(String newUserId) {
        // The SMS request shares the "transferOrder" map key and sends the repair id, the worker
        // id and the order's type name.
        addRequestCallToMap("transferOrder", UserDataManager.transferOrderSMS(info.getRepairId(), newUserId, info.getTypeName(), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), "发送成功");
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), "发送失败");
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<GroupWorkerManagerInfo.GroupWorkerInfo> list) {
        GroupOrderRedeployAdapter groupOrderRedeployAdapter = new GroupOrderRedeployAdapter(getPageContext(), list);
        // Tapping a row only records the worker at that index in the list passed to this adapter.
        groupOrderRedeployAdapter.onClickCallback = new GroupOrderRedeployAdapter.GroupOrderRedeployOnClickCallback() {
            @Override
            public void itemOnClick(int listIndex) {
                selectedInfo = list.get(listIndex);
            }
        };
        return groupOrderRedeployAdapter;
    }

    @Override
    protected int getPageSize() {
        // Fifteen workers per page, also reported to getListData through getPageSize().
        return 15;
    }

    @Override
    protected void itemClickListener(int i) {
    }

    public interface RedeployRefreshCallback {
        void refreshOrderList();
    }
}
