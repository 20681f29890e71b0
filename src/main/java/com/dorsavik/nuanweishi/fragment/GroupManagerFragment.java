/*
 * Builds a group management screen as a paged list fragment. The default top bar is replaced by an
 * inflated header that shows six order-status counters, an audit badge and four shortcut entries,
 * and the list below shows group dynamics, 15 rows per page, through UserManagerAdapter. The
 * header counters are filled by setOrderCount from orderNumberInfo, which the network callback of
 * numberOfOrdersInDifferentStatus stores. That request runs on resume, on page load and on every
 * first-page list fetch. initView must run before initListener and before any setOrderCount call,
 * because it assigns every view field those methods use, and header clicks route to the group
 * activities in onClick.
 */
package com.dorsavik.nuanweishi.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListFragment;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.group.GroupDealOrderActivity;
import com.dorsavik.nuanweishi.activity.group.GroupNoticeActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderHistoryActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderTimeoutActivity;
import com.dorsavik.nuanweishi.activity.group.GroupUserAuditActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerManagerActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerMapActivity;
import com.dorsavik.nuanweishi.adapter.UserManagerAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.GroupAuditUserInfo;
import com.dorsavik.nuanweishi.model.GroupOrderNumberInfo;
import com.dorsavik.nuanweishi.model.ManagerNodeInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 类描述:群管理
 */
public class GroupManagerFragment extends HHSoftUIBaseListFragment<ManagerNodeInfo> implements View.OnClickListener {

    /**
     * Public, so it can be reached from outside the class. Within this file it is only given the
     * locating placeholder text and registered for clicks.
     */
    public TextView addressTextView;
    private ImageButton auditButton;
    private TextView auditCountTextView;
    private LinearLayout waitLinear, urgencyLinear, twiceLinear, dealLinear, auditLinear, timeoutLinear;
    private TextView waitTextView, urgencyTextView, twiceTextView, dealTextView, auditTextView, timeoutTextView,
            noticeTextView, locationTextView, workerTextView, historyTextView;

    /**
     * Stays null until a counts response arrives with code 100. While it is null, setOrderCount
     * shows 0 in every counter, and each later such response overwrites it.
     */
    private GroupOrderNumberInfo orderNumberInfo;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Clears the default top bar contents so that the header added by initView is the only
        // thing in that container. This must run before initView, because initView adds to the
        // same container.
        topViewManager().topView().removeAllViews();
        initView();
        initListener();

        addressTextView.setText("定位中...");
        // Tapping the no-data view only switches the load view back to the loading state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager()
                .changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The header is inflated with no parent and then added to the top view container, so it
        // stays fixed above the list rather than scrolling as a list row.
        View headerView = View.inflate(getPageContext(), R.layout.fragment_group_manager, null);
        topViewManager().topView().addView(headerView);

        addressTextView = headerView.findViewById(R.id.tv_group_address);
        auditButton = headerView.findViewById(R.id.ib_group_audit);
        auditCountTextView = headerView.findViewById(R.id.tv_group_audit_count);

        waitLinear = headerView.findViewById(R.id.ll_manager_order_wait);
        waitTextView = headerView.findViewById(R.id.tv_manager_order_wait);
        urgencyLinear = headerView.findViewById(R.id.ll_manager_order_urgency);
        urgencyTextView = headerView.findViewById(R.id.tv_manager_order_urgency);
        twiceLinear = headerView.findViewById(R.id.ll_manager_order_twice);
        twiceTextView = headerView.findViewById(R.id.tv_manager_order_twice);
        dealLinear = headerView.findViewById(R.id.ll_manager_order_deal);
        dealTextView = headerView.findViewById(R.id.tv_manager_order_deal);
        auditLinear = headerView.findViewById(R.id.ll_manager_order_audit);
        auditTextView = headerView.findViewById(R.id.tv_manager_order_audit);
        timeoutLinear = headerView.findViewById(R.id.ll_manager_order_timeout);
        timeoutTextView = headerView.findViewById(R.id.tv_manager_order_timeout);

        noticeTextView = headerView.findViewById(R.id.tv_manager_group_notice);
        locationTextView = headerView.findViewById(R.id.tv_manager_worker_location);
        workerTextView = headerView.findViewById(R.id.tv_manager_worker);
        historyTextView = headerView.findViewById(R.id.tv_manager_order_history);

        // On first creation orderNumberInfo is still null, so this call fills every counter with 0
        // before any response arrives.
        setOrderCount();

        setDrawable(R.drawable.manager_group_notice, noticeTextView);
        setDrawable(R.drawable.manager_worker_location, locationTextView);
        setDrawable(R.drawable.manager_worker, workerTextView);
        setDrawable(R.drawable.manager_order_history, historyTextView);
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        addressTextView.setOnClickListener(this);
        auditButton.setOnClickListener(this);
        waitLinear.setOnClickListener(this);
        urgencyLinear.setOnClickListener(this);
        twiceLinear.setOnClickListener(this);
        dealLinear.setOnClickListener(this);
        auditLinear.setOnClickListener(this);
        timeoutLinear.setOnClickListener(this);
        noticeTextView.setOnClickListener(this);
        locationTextView.setOnClickListener(this);
        workerTextView.setOnClickListener(this);
        historyTextView.setOnClickListener(this);
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given rather than its intrinsic size, so
     * the bounds are set to 60 by 60 pixels first. Without them the icon would not get a visible
     * size, and it is placed above the text.
     */
    private void setDrawable(int drawableResId, TextView view) {
        Drawable drawable = getResources().getDrawable(drawableResId);
        drawable.setBounds(0, 0, 60, 60);
        view.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Each counter string resource takes one format argument: "0" while no counts have loaded,
     * otherwise the matching getter from orderNumberInfo. The view fields must already be assigned
     * by initView.
     */
    private void setOrderCount() {
        if (orderNumberInfo == null) {
            waitTextView.setText(getString(R.string.group_manager_order_wait, "0"));
            urgencyTextView.setText(getString(R.string.group_manager_order_urgency, "0"));
            twiceTextView.setText(getString(R.string.group_manager_order_twice, "0"));
            dealTextView.setText(getString(R.string.group_manager_order_deal, "0"));
            auditTextView.setText(getString(R.string.group_manager_order_audit, "0"));
            timeoutTextView.setText(getString(R.string.group_manager_order_timeout, "0"));
        } else {
            waitTextView.setText(getString(R.string.group_manager_order_wait, orderNumberInfo.getPendingOrder()));
            urgencyTextView.setText(getString(R.string.group_manager_order_urgency, orderNumberInfo.getUrgentOrder()));
            twiceTextView.setText(getString(R.string.group_manager_order_twice, orderNumberInfo.getComplaintOrder()));
            dealTextView.setText(getString(R.string.group_manager_order_deal, orderNumberInfo.getProcessingOrder()));
            auditTextView.setText(getString(R.string.group_manager_order_audit, orderNumberInfo.getApprovingOrder()));
            timeoutTextView.setText(getString(R.string.group_manager_order_timeout, orderNumberInfo.getOvertimeOrder()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        numberOfOrdersInDifferentStatus();
        getGroupAuditUserCount();
    }

    @Override
    protected void onPageLoad() {
        super.onPageLoad();
        numberOfOrdersInDifferentStatus();
        getGroupAuditUserCount();
    }

    /**
     * 刷新
     */
    public void refreshData() {
        // Because it delegates to onPageLoad, a refresh also reloads the header counters and the
        // audit badge.
        onPageLoad();
    }

    @Override
    protected void getListData(HHSoftCallBack callBack) {
        // The group id is read through the page context, so the method returns early when there is
        // none. In that case callBack is not invoked.
        if (getPageContext() == null) {
            return;
        }
        String groupId = UserInfoUtils.getGroupId(getPageContext());
        // Page index and page size are sent as strings; for example, page 2 with getPageSize 15 is
        // sent as "2" and "15".
        Call<String> workerGroupDynamics = GroupDataManager.workerGroupDynamics(groupId, getPageIndex() + "",
                getPageSize() + "", (call, baseResponse) -> {
                    // Code 100 hands the response object, cast to a list, to the base list. Code
                    // 101 hands over an empty list and any other code hands over null.
                    if (baseResponse.code == 100) {
                        callBack.callBack((ArrayList<ManagerNodeInfo>) baseResponse.object);
                    } else if (baseResponse.code == 101) {
                        callBack.callBack(new ArrayList<>());
                    } else {
                        callBack.callBack(null);
                    }
                }, (call, t) -> {
                    // On a transport failure the shared failure helper is run first, then null is
                    // passed so the base list ends this load.
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                    callBack.callBack(null);
                });
        // Only a first-page load refetches the counters; loading later pages leaves the header
        // untouched.
        if (getPageIndex() == 1) {
            numberOfOrdersInDifferentStatus();
        }
        addRequestCallToMap("workerGroupDynamics", workerGroupDynamics);
    }

    /**
     * 不同状态订单的数量
     */
    private void numberOfOrdersInDifferentStatus() {
        // The counts are also requested from onResume and onPageLoad, so this guard covers calls
        // made while the fragment has no context.
        if (getPageContext() == null) {
            return;
        }
        String groupId = UserInfoUtils.getGroupId(getPageContext());
        addRequestCallToMap("numberOfOrdersInDifferentStatus", GroupDataManager
                .numberOfOrdersInDifferentStatus(groupId, (call, baseResponse) -> {
                    if (baseResponse.code == 100) {
                        // The result is cached even when the fragment is detached, but views are
                        // only touched while isAdded. A later setOrderCount call, such as from
                        // initView, then shows the cached values. A failed request is ignored and
                        // leaves the previous counts on screen.
                        orderNumberInfo = baseResponse.object;
                        if (isAdded()) {
                            setOrderCount();
                        }
                    }
                }, (call, t) -> {
                }));
    }

    /**
     * 获取审核用户数量
     */
    private void getGroupAuditUserCount() {
        // The request passes the fixed arguments "1", "99" and null. The badge shows the size of
        // the returned records list, so it counts only the records included in this one response.
        addRequestCallToMap("selectPengindReviewTbUser", GroupDataManager
                .selectPengindReviewTbUser("1", "99", null,
                        (call, baseResponse) -> {
                            if (baseResponse.code == 100) {
                                GroupAuditUserInfo userInfo = baseResponse.object;
                                if (isAdded()) {
                                    // A non-empty list shows the badge with its size, for example
                                    // 3 records gives "3". An empty list hides the badge with GONE
                                    // so it takes no space. Failures are ignored and leave the
                                    // badge as it was.
                                    if (userInfo.getRecords().size() > 0) {
                                        auditCountTextView.setVisibility(View.VISIBLE);
                                        auditCountTextView.setText(String.valueOf(userInfo.getRecords().size()));
                                    } else {
                                        auditCountTextView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, (call, t) -> {
                        }));
    }

    @Override
    protected void itemClickListener(int position) {

    }

    @Override
    protected BaseAdapter instanceAdapter(List<ManagerNodeInfo> nodeInfoList) {
        // Rows are rendered by UserManagerAdapter over the list handed in by the base class.
        return new UserManagerAdapter(getPageContext(), nodeInfoList);
    }

    @Override
    protected int getPageSize() {
        // This value is also sent as the page size string in getListData, so the server page and
        // the adapter's expected page stay the same size.
        return 15;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_group_audit:
                startActivity(new Intent(getPageContext(), GroupUserAuditActivity.class));
                break;
            // The wait, urgency and twice entries all open GroupOrderActivity and differ only in
            // the title string.
            case R.id.ll_manager_order_wait:
                startOrderActivity(getString(R.string.group_manager_order_wait_title));
                break;
            case R.id.ll_manager_order_urgency:
                startOrderActivity(getString(R.string.group_manager_order_urgency_title));
                break;
            case R.id.ll_manager_order_twice:
                startOrderActivity(getString(R.string.group_manager_order_twice_title));
                break;
            case R.id.ll_manager_order_deal:
                // The deal and audit entries share GroupDealOrderActivity and differ only in the
                // title and status resource strings passed.
                startDealActivity(getString(R.string.group_manager_order_deal_title),
                        getString(R.string.group_manager_order_deal_status));
                break;
            case R.id.ll_manager_order_audit:
                startDealActivity(getString(R.string.group_manager_order_audit_title),
                        getString(R.string.group_manager_order_audit_status));
                break;
            case R.id.ll_manager_order_timeout:
                startActivity(new Intent(getPageContext(), GroupOrderTimeoutActivity.class));
                break;
            case R.id.tv_manager_group_notice:
                startActivity(new Intent(getPageContext(), GroupNoticeActivity.class));
                break;
            case R.id.tv_manager_worker_location:
                startActivity(new Intent(getPageContext(), GroupWorkerMapActivity.class));
                break;
            case R.id.tv_manager_worker:
                startActivity(new Intent(getPageContext(), GroupWorkerManagerActivity.class));
                break;
            case R.id.tv_manager_order_history:
                startActivity(new Intent(getPageContext(), GroupOrderHistoryActivity.class));
                break;
        }
    }

    /**
     * 跳转到处理订单页面
     */
    private void startDealActivity(String title, String status) {
        // Both values arrive already resolved from string resources, so the target activity
        // receives display text and status text rather than resource ids.
        Intent intent = new Intent(getPageContext(), GroupDealOrderActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    /**
     * 跳转到订单
     */
    private void startOrderActivity(String title) {
        Intent intent = new Intent(getPageContext(), GroupOrderActivity.class);
        intent.putExtra("title", title);
        // This screen always sends userId and nickName as empty strings.
        intent.putExtra("userId", "");
        intent.putExtra("nickName", "");
        startActivity(intent);
    }
}
