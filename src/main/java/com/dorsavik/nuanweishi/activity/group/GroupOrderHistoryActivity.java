/*
 * Shows the group's work-order history as a paged, pull-to-refresh list with a right-hand filter
 * drawer. Loads go through onPageLoad, which decides whether to start over at page 1. It then
 * calls queryOrdersInTheGroup, which cancels any earlier request and appends the reply's rows to
 * mList; initAdapter then binds or refreshes the single adapter built on that list. The drawer
 * fragment reports filters through didScreen or didReset, and both store the filter fields, clear
 * mList and reload. The paging state in page, canLoadMore, mIsLoading and mVisibleCount is shared
 * with the scroll listener, which uses it to fetch the next page.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.view.pulltorefresh.HHSoftRefreshListView;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.GroupOrderHistoryAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.fragment.GroupOrderHistoryScreenFragment;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

/**
 * 集团端 : 我的工单历史记录
 */
public class GroupOrderHistoryActivity extends HHSoftUIBaseLoadActivity implements GroupOrderHistoryScreenFragment.ScreenCallback {
    private DrawerLayout drawer;
    private HHSoftRefreshListView listView;
    private GroupOrderHistoryScreenFragment screenFragment;
    private GroupOrderHistoryAdapter mAdapter;
    /**
     * The one list instance that backs the adapter; it is cleared and refilled, never reassigned
     * after initView, so the adapter always sees the current rows.
     */
    private List<GroupOrderListInfo.GroupOrderInfo> mList;
    /**
     * Status filter sent with each query; the success callback also uses it to pick the title
     * text. It starts at "10" and didReset restores it to that value.
     */
    private String mOrderStatusList = "10";
    /**
     * One-based page number sent with each query; it is reset to 1 whenever a load starts with
     * mList empty, and the scroll listener advances it.
     */
    private int page = 1;
    /**
     * Stops overlapping requests. It is set in onPageLoad and cleared in both the success and the
     * failure callback, so a request that never returns blocks further page loads. A fresh query
     * (empty mList) still goes out and cancels the running request, so its late reply is dropped.
     */
    private boolean mIsLoading = false;
    /**
     * Latest order request, kept so the next query can cancel it before sending.
     */
    private Call<String> mCall;
    /**
     * Index just past the last visible data row, computed in onScroll; it equals the adapter count
     * when the list is scrolled to its bottom.
     */
    private int mVisibleCount = 0;
    /**
     * Cleared when a page returns fewer than 15 rows or code 101, so scrolling stops requesting
     * pages.
     */
    private boolean canLoadMore = true;

    /**
     * Drawer filter values; null means not set. mEndTime holds the day after the chosen end date,
     * as computed in didScreen.
     */
    private String mStartTime;
    private String mEndTime;
    private String mTypeIds;
    private String mEstateName;
    private String mUrgent;

    private String mDispatchType;

    private String mUserName;
    private String mFollowUpCall;
    private String mBusinessId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getString(R.string.group_manager_order_success_status));
        topViewManager().backTextView().setPadding(15, 0, 0, 0);
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.screen_gray, 0);
        topViewManager().moreTextView().setPadding(0, 0, 45, 0);
        initView();
        initListener();
        // Tapping the no-data view retries the order query from its current paging state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
            onPageLoad();
        });
        // Shows the loading state and fetches the fault types, which only fill the drawer's type
        // buttons.
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        queryAllFaultTypes();
    }

    @Override
    protected void onPageLoad() {
        // Proceeds if no load is running, or if mList is empty, which marks a fresh query that may
        // interrupt a running one; queryOrdersInTheGroup cancels that one.
        if (!mIsLoading || mList.size() == 0) {
            mIsLoading = true;
            // An empty list means starting over: page 1, paging re-enabled, and the adapter
            // refreshed so cleared rows disappear before the reply arrives.
            if (mList.size() == 0) {
                page = 1;
                canLoadMore = true;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            queryOrdersInTheGroup();
        }
    }

    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_order_history, null);
        containerView().addView(view);
        drawer = getViewByID(view, R.id.dl_group_order_history_drawer);
        listView = getViewByID(view, R.id.lv_group_order_history);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The filter fragment goes into the drawer and reports back to this activity through
        // ScreenCallback.
        screenFragment = new GroupOrderHistoryScreenFragment();
        screenFragment.screenCallback = this;
        fragmentManager.beginTransaction().replace(R.id.ll_group_order_history_drawer, screenFragment).commit();
        mList = new ArrayList<>();
        setupListView();
    }

    private void setupListView() {
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnRefreshListener(new HHSoftRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list so that onPageLoad restarts at page 1.
                mList.clear();
                onPageLoad();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last data row visible.
                // For example, with 15 rows, firstVisibleItem 10 and 5 visible rows give
                // mVisibleCount 15, which matches getCount().
                if (!mIsLoading && mVisibleCount == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    if (canLoadMore) {
                        ++page;
                        onPageLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.setFirstVisibleItem(firstVisibleItem);
                //减去头部和尾部View，避免FooterView出现时影响结果
                mVisibleCount = firstVisibleItem + visibleItemCount
                        - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            }
        });
    }

    /**
     * 监听
     */
    private void initListener() {
        topViewManager().moreTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter icon in the top bar toggles the right-side drawer.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * 查询全部故障类型
     */
    private void queryAllFaultTypes() {
        addRequestCallToMap("queryAllFaultTypes", GroupDataManager.queryAllFaultTypes((call, response) -> {
            // Only code 100 fills the drawer's type buttons; other codes and failures leave them
            // unchanged.
            if (response.code == 100) {
                List list = response.object;
                screenFragment.setupButType(list);
            }
        }, (call, e) -> {
        }));
    }

    /**
     * 查询订单
     */
    private void queryOrdersInTheGroup() {
        // Cancels the previous request so that a reply for a stale filter or page cannot append to
        // the list.
        if (mCall != null) {
            mCall.cancel();
        }
        addRequestCallToMap("queryOrdersInTheGroup", mCall = GroupDataManager.queryOrdersInTheGroup(
                UserInfoUtils.getGroupId(getPageContext()),
                mBusinessId,
                mFollowUpCall,
                mUserName,
                mTypeIds,
                mEstateName,
                mUrgent,
                mDispatchType,
                mOrderStatusList,
                mStartTime, mEndTime,
                page + "",
                "15",
                (call, response) -> {
                    // Runs for every response code: it ends the refresh animation, drops the
                    // footer and frees onPageLoad for the next page.
                    listView.onRefreshComplete();
                    listView.removeFooterView();
                    mIsLoading = false;
                    int code = response.code;
                    if (code == 100) {
                        GroupOrderListInfo info = response.object;
                        String tip;
                        // The title shows the total for the status filter: "10", "13" and "6,7"
                        // each have their own format string, and any other status leaves the title
                        // empty.
                        if ("10".equals(mOrderStatusList)) {
                            tip = String.format(getString(R.string.group_manager_order_success_num), info.getTotal());
                        } else if ("13".equals(mOrderStatusList)) {
                            tip = String.format(getString(R.string.group_manager_order_fail_num), info.getTotal());
                        } else if ("6,7".equals(mOrderStatusList)) {
                            tip = String.format(getString(R.string.group_manager_order_audit_num), info.getTotal());
                        } else {
                            tip = "";
                        }
                        topViewManager().titleTextView().setText(tip);
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                        // The 15 matches the page size sent above; a shorter page, for example 9
                        // rows, stops further paging.
                        if (info.getList().size() < 15) {
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), "已全部加载");
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                        // An empty first page gets a second toast on top of the one above.
                        if (page == 1 && info.getList().size() == 0) {
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), "暂无数据");
                        }
                        // Rows are appended, so each page adds to the earlier ones; a fresh query
                        // relies on mList having been cleared beforehand.
                        for (GroupOrderListInfo.GroupOrderInfo groupOrderInfo : info.getList()) {
                            mList.add(groupOrderInfo);
                        }
                        initAdapter(mList);
                    } else if (code == 101) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), "已全部加载");
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                        canLoadMore = false;
                        initAdapter(mList);
                    } else {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                        initAdapter(null);
                    }
                },
                (call, e) -> {
                    // On network failure the failed state is shown and mIsLoading is cleared so
                    // that a later load can run.
                    loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                    mIsLoading = false;
                    listView.onRefreshComplete();
                    listView.removeFooterView();
                    initAdapter(null);
                }));
    }

    /**
     * 初始化adapter
     *
     * @param mList 数据列表
     */
    private void initAdapter(List<GroupOrderListInfo.GroupOrderInfo> mList) {
        // The parameter shadows the field. Callers pass either the field itself or null, and null
        // switches to the failed view without touching the adapter.
        if (mList == null) {
            loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            return;
        }
        // The adapter is built once on the passed list, and later calls only notify it; this works
        // because mList is refilled in place.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GroupOrderHistoryAdapter(getPageContext(), mList);
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    public void didScreen(String businessId, String followUpCall, String userName, String typeIds, String estateName, String urgent, String dispatchType, String orderStatusList, String startTime, String endTime) {
        // Called by the drawer fragment with the chosen filters; it closes the drawer and swaps in
        // the selected filter icon.
        drawer.closeDrawer(Gravity.RIGHT);
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.screen_gray_selected, 0);
        mBusinessId = businessId;
        mFollowUpCall = followUpCall;
        mUserName = userName;
        mTypeIds = typeIds;
        mEstateName = estateName;
        mUrgent = urgent;
        mDispatchType = dispatchType;
        mOrderStatusList = orderStatusList;
        mStartTime = startTime;

        // An empty end date is stored as given. Otherwise the "year/month/day" text is moved one
        // day later: Y/12/31 becomes (Y+1)/1/1 and Y/03/05 becomes Y/3/6, because Calendar rolls
        // over month and year and the output is not zero-padded.
        if (TextUtils.isEmpty(endTime)) {
            mEndTime = endTime;
        } else {
            List<String> endTimeList = Arrays.asList(endTime.split("/"));
            Calendar calendar = Calendar.getInstance();
            int year = Integer.parseInt(endTimeList.get(0));
            // Calendar months are zero-based, so the parsed month is shifted down here and shifted
            // back up when formatting.
            int month = Integer.parseInt(endTimeList.get(1)) - 1;
            int day = Integer.parseInt(endTimeList.get(2));

            calendar.set(year, month, day);
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            mEndTime = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Clearing first makes onPageLoad treat this as a fresh query at page 1.
        mList.clear();
        onPageLoad();
    }

    @Override
    public void didReset() {
        // Clears every filter; the status goes back to "10", as the drawer's status spinner does.
        drawer.closeDrawer(Gravity.RIGHT);
        // The icon returns to the unselected filter drawable.
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.screen_gray, 0);
        mBusinessId = null;
        mFollowUpCall = null;
        mUserName = null;
        mTypeIds = null;
        mEstateName = null;
        mUrgent = null;
        mDispatchType = null;
        mStartTime = null;
        mEndTime = null;
        mOrderStatusList = "10";
        mList.clear();
        onPageLoad();
    }
}
