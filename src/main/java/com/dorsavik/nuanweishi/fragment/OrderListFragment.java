/*
 * One list fragment class serves four order lists chosen by markType "1" to "4", and each type
 * loads its page from its own UserDataManager request. getInstance packs all parameters into the
 * arguments Bundle, onCreate reads them back into fields, and later calls can replace location,
 * type id or date range and reload from page 1. After each successful load the total count goes to
 * an optional callback with a tab index 0 to 3. Types "1" and "3" also subscribe to
 * RefreshOrderEvent on EventBus and reload on it; type "1" may then rob the order automatically.
 * Row buttons rob an order (type "1") or cancel a queued one (type "2"), then reload and post
 * RefreshOrderCountChangeEvent.
 */
package com.dorsavik.nuanweishi.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListFragment;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.adapter.MianIndexOrderAdapter;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.RefreshOrderCountChangeEvent;
import com.dorsavik.nuanweishi.event.RefreshOrderEvent;
import com.dorsavik.nuanweishi.model.MainPageInfo;
import com.dorsavik.nuanweishi.model.OrderInfo;
import com.dorsavik.nuanweishi.utils.MapNaviUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends HHSoftUIBaseListFragment<OrderInfo> implements IAdapterViewClickListener {
    /**
     * May stay null; each load checks it before reporting the count.
     */
    public OrderListFragmentCallback orderListFragmentCallback;
    /**
     * For types "2" to "4" this holds the last response; for type "1" it is a new OrderInfo
     * carrying only the count.
     */
    private OrderInfo orderInfo;
    /**
     * Stays true until the first getListData call, so setUserVisibleHint does not start a load of
     * its own before the first one.
     */
    private boolean isFirst = true;
    private String markType, longitude, latitude, typeId, startDateTime, endDateTime, orderType;

    /**
     * Only stores the coordinates; they are used by the next load, and nothing is reloaded here.
     */
    public void updateLocation(String longitude, String latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    /**
     * Every value is stored as a string argument, so the fragment can rebuild its fields from the
     * Bundle in onCreate.
     */
    public static OrderListFragment getInstance(String markType, String longitude, String latitude, String typeId, String startDateTime, String endDateTime, String orderType) {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("markType", markType);
        bundle.putString("longitude", longitude);
        bundle.putString("latitude", latitude);
        bundle.putString("typeId", typeId);
        bundle.putString("orderType", orderType);
        bundle.putString("startDateTime", startDateTime);
        bundle.putString("endDateTime", endDateTime);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }


    @Override
    protected void onCreate() {
        // Arguments are copied into fields before super.onCreate(), so they are already set while
        // the base class does its own creation work.
        markType = getArguments().getString("markType");
        longitude = getArguments().getString("longitude");
        latitude = getArguments().getString("latitude");
        typeId = getArguments().getString("typeId");
        startDateTime = getArguments().getString("startDateTime");
        endDateTime = getArguments().getString("endDateTime");
        orderType = getArguments().getString("orderType");
        super.onCreate();
        //去掉多余的布局
        topViewManager().topView().removeAllViews();
        //设置当前背景色
        getPageListView().setBackground(new ColorDrawable(ContextCompat.getColor(getPageContext(), R.color.background)));
        //点击数据为空
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        // Only types "1" and "3" subscribe to events. The isRegistered check matters because
        // EventBus throws when the same subscriber registers twice.
        if (("1".equals(markType) || "3".equals(markType)) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Log.i("register", "onCreate-----------EventBus.getDefault().register");
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration condition, so only a fragment that subscribed unregisters.
        if (("1".equals(markType) || "3".equals(markType)) && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        //加载界面
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the first load, becoming visible reloads from page 1, so a tab revisited shows
        // fresh data from the start.
        if (isVisibleToUser && !isFirst) {
            setPageIndex(1);
            onPageLoad();
        }
    }

    @Override
    protected void onPageLoad() {
        Log.e("Fragment", "getListData" + markType);
        super.onPageLoad();
    }

    @Override
    protected void getListData(final HHSoftCallBack callBack) {
        Log.e("Fragment", "getListData" + markType);
        // Marks that a load has happened, which lets later visibility changes reload the list.
        isFirst = false;
        if ("1".equals(markType)) {
            //待抢单
            addRequestCallToMap("HomeIndex", UserDataManager.homeIndex(longitude, latitude, getPageIndex() + "", getPageSize() + "", UserInfoUtils.getUserID(getPageContext()), typeId, orderType, (call, response) -> {
                // For type "1" the count is taken from the home response's to-join count and
                // reported as tab 0.
                if (response.code == 100) {
                    MainPageInfo mainPageInfo = response.object;
                    orderInfo = new OrderInfo();
                    orderInfo.setCount(mainPageInfo.getOrderCount().getTojoinCount());
                    if (orderListFragmentCallback != null) {
                        orderListFragmentCallback.setRadioGroup(0, orderInfo.getCount());
                    }
                    callBack.callBack(mainPageInfo.getTojoinOrderList());
                } else if (response.code == 101) {
                    //没有信息
                    callBack.callBack(new ArrayList<>());
                } else {
                    callBack.callBack(null);
                }
            }, (call, e) -> callBack.callBack(null)));
        } else if ("2".equals(markType)) {
            //待接单
            addRequestCallToMap("getQueueOrderList", UserDataManager.getQueueOrderList(longitude, latitude, getPageIndex() + "", getPageSize() + "", typeId, UserInfoUtils.getUserID(getPageContext()), "0", (call, response) -> {
                // Type "2" reports as tab 1; code 101 gives an empty list, and any other code or a
                // failure passes null.
                if (response.code == 100) {
                    orderInfo = response.object;
                    if (orderListFragmentCallback != null) {
                        orderListFragmentCallback.setRadioGroup(1, orderInfo.getCount());
                    }
                    callBack.callBack(orderInfo.getList());
                } else if (response.code == 101) {
                    //没有信息
                    callBack.callBack(new ArrayList<>());
                } else {
                    callBack.callBack(null);
                }
            }, (call, e) -> callBack.callBack(null)));
        } else if ("3".equals(markType)) {
            //待完成
            addRequestCallToMap("getToDoOrderList", UserDataManager.getToDoOrderList(longitude, latitude, getPageIndex() + "", getPageSize() + "", typeId, UserInfoUtils.getUserID(getPageContext()), "0", (call, response) -> {
                // Type "3" reports as tab 2 and starts the timer of each item in the page before
                // the list is handed on.
                if (response.code == 100) {
                    orderInfo = response.object;
                    if (orderListFragmentCallback != null) {
                        orderListFragmentCallback.setRadioGroup(2, orderInfo.getCount());
                    }
                    //循环
                    for (OrderInfo info : orderInfo.getList()) {
                        info.startTimer();
                    }
                    callBack.callBack(orderInfo.getList());
                } else if (response.code == 101) {
                    //没有信息
                    callBack.callBack(new ArrayList<>());
                } else {
                    callBack.callBack(null);
                }
            }, (call, e) -> callBack.callBack(null)));
        } else if ("4".equals(markType)) {
            //已完成
            addRequestCallToMap("getDoneOrderList", UserDataManager.getDoneOrderList(longitude, latitude, getPageIndex() + "", getPageSize() + "", typeId, UserInfoUtils.getUserID(getPageContext()), startDateTime, endDateTime, "0", (call, response) -> {
                // Type "4" also sends the start and end date range and reports as tab 3.
                if (response.code == 100) {
                    orderInfo = response.object;
                    if (orderListFragmentCallback != null) {
                        orderListFragmentCallback.setRadioGroup(3, orderInfo.getCount());
                    }
                    callBack.callBack(orderInfo.getList());
                } else if (response.code == 101) {
                    //没有信息
                    callBack.callBack(new ArrayList<>());
                } else {
                    callBack.callBack(null);
                }
            }, (call, e) -> callBack.callBack(null)));
        }
    }

    @Override
    protected BaseAdapter instanceAdapter(List<OrderInfo> list) {
        // The adapter gets markType and this fragment as its click listener, so button clicks
        // arrive in adapterClickListener.
        return new MianIndexOrderAdapter(getPageContext(), list, this, markType);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected void itemClickListener(int position) {
        // The position indexes the base class's loaded data, and markType goes along as the order
        // type.
        Intent intent = new Intent(getPageContext(), OrderDetailsActivity.class);
        intent.putExtra("repairId", getPageListData().get(position).getRepairId());
        intent.putExtra("orderType", markType);
        startActivity(intent);
    }

    @Override
    public void adapterClickListener(int position, int id, View v) {

    }

    @Override
    public void adapterClickListener(int position, View v) {
        int id = v.getId();
        // Both navigation views open the same map chooser with the row's estate coordinates and
        // name.
        if (id == R.id.ll_order_list_address_navigation || id == R.id.ll_order_list_distance_navigation) {
            //地址导航
            MapNaviUtils.showMapNaviWindow(getPageContext(), contentView(), getPageListData().get(position).getEstateLat(), getPageListData().get(position).getEstateLng(), getPageListData().get(position).getEstateName());
        } else if (id == R.id.tv_order_list_buttom) {
            //按钮显示
            if (markType.equals("1")) {
                //抢单
                robOrder(getPageListData().get(position).getRepairId());
            } else if (markType.equals("2")) {
                //取消接单
                cancelQueue(getPageListData().get(position).getRepairId());
            }
        }
    }

    /**
     * 抢单
     *
     * @param repairId 订单iID
     */
    private void robOrder(String repairId) {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // The progress dialog is dismissed on every response and on failure. Only codes 100 and
        // 101 show the server message; a failed request shows the network error.
        addRequestCallToMap("addOrderQueue", UserDataManager.addOrderQueue(UserInfoUtils.getUserID(getPageContext()), repairId, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // On 100 the list reloads without resetting the page index, unlike the refresh methods
            // below, and the count change is broadcast.
            if (response.code == 100) {
                //获取所有数据
                onPageLoad();
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                //通知主页面刷新
                EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
            } else if (response.code == 101) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> {
            ResponseUtils.defaultFailureCallBack(getPageContext(), call);
        }));
    }

    /**
     * 取消接单
     *
     * @param repairId 需要取消的订单的ID
     */
    private void cancelQueue(String repairId) {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Same flow as robOrder, but on 100 the count event is posted before the toast.
        addRequestCallToMap("cancelOrderQueue", UserDataManager.cancelOrderQueue(UserInfoUtils.getUserID(getPageContext()), repairId, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                //获取所有数据
                onPageLoad();
                //通知主页面刷新
                EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            } else if (response.code == 101) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> {
            ResponseUtils.defaultFailureCallBack(getPageContext(), call);
        }));
    }

    /**
     * Replaces the date range and type filter together and reloads from page 1.
     */
    public void selectTimeAndTypeIdRefesh(String startDateTime,String endDateTime, String typeId) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.typeId = typeId;
        setPageIndex(1);
        onPageLoad();
    }

    /**
     * Replaces only the type filter, keeps the date range and reloads from page 1.
     */
    public void selectTypeIdRefresh(String typeId) {
        this.typeId = typeId;
        setPageIndex(1);
        onPageLoad();
    }

    /**
     * 订单变化
     *
     * @param refreshOrderEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshOrderEvent refreshOrderEvent) {
        // A repairId of "0" (worker information submitted) is left to OrderFragment: no count
        // refresh and no reload here.
        if ("0".equals(refreshOrderEvent.repairId)) {
            return;
        }
        //首页
        if ("1".equals(markType)) {
            // Only the type "1" list posts a count refresh for this event.
            EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
            //通知成功
            if (refreshOrderEvent.isRob) {
                //自动抢单
                String autoOrderSiwtch = SharedPreferencesUtils.getInfo(getContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "0");
                // With no saved type ids the default is "", and the length check then skips
                // auto-robbing. The switch defaults to "0", which is off.
                String typeIds = SharedPreferencesUtils.getInfo(getContext(), SharedPreferencesConstant.AUTO_ORDER_TYPE_ID, "");
                if (typeIds.length() > 0) {
                    //点击自动抢单
                    if ("1".equals(autoOrderSiwtch)) {
                        // The saved ids are split on commas. For example "3,5" gives ["3", "5"];
                        // an event with typeId "5" matches once and robs that order once. An id
                        // listed twice would rob twice.
                        List<String> items = Arrays.asList(typeIds.split(","));
                        for (String id : items) {
                            if (refreshOrderEvent.typeId.equals(id)) {
                                Log.i("自动抢单", refreshOrderEvent.typeId + "/" + refreshOrderEvent.typeId + "---" + typeIds);
                                //点击自动抢单
                                robOrder(refreshOrderEvent.repairId);
                            }
                        }
                    }
                }
            }
        }
        // Every type except "4" reloads from page 1; since only types "1" and "3" subscribe, in
        // practice those two reload.
        if (!"4".equals(markType)) {
            setPageIndex(1);
            onPageLoad();
        }
    }

    /**
     * The tag is the tab index, 0 to 3 for markType "1" to "4", and content is the count string
     * from the response.
     */
    public interface OrderListFragmentCallback {
        void setRadioGroup(int tag, String content);
    }

    private void setRadioGroup(int tag) {
    }
}
