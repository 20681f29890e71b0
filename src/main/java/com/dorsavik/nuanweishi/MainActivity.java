/*
 * Builds the main screen as a three-page view pager and shows one of two bottom bars, picked by
 * whether the stored role is "1" (manager bar with a group-management page) or anything else
 * (default bar with a group-notice page). The order page asks for location through its callback.
 * This activity then checks permission and GPS and binds GetLocationService, whose listener pushes
 * coordinates and city into this activity's fields, the order page and its list pages on the UI
 * thread. EventBus role-change events rebuild the tabs, and notice events re-fetch the newest
 * group notice. Back needs two presses within three seconds to finish.
 */
package com.dorsavik.nuanweishi;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.location.BDLocation;
import com.zenvirix.adapter.ViewPagerStateAdapter;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftLogUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.zenvirix.utils.TurnsUtils;
import com.zenvirix.utils.version.VersionUtils;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.dorsavik.nuanweishi.constant.PermissionsConstant;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.event.NoticeEvent;
import com.dorsavik.nuanweishi.event.RoleChangeEvent;
import com.dorsavik.nuanweishi.fragment.GroupManagerFragment;
import com.dorsavik.nuanweishi.fragment.GroupNoticeFragment;
import com.dorsavik.nuanweishi.fragment.OrderFragment;
import com.dorsavik.nuanweishi.fragment.OrderListFragment;
import com.dorsavik.nuanweishi.fragment.UserCenterFragment;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.dorsavik.nuanweishi.utils.GetLocationService;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;
import com.dorsavik.nuanweishi.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class MainActivity extends HHSoftBaseActivity implements OrderFragment.OrderFragmentCallback, ServiceConnection {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private BottomBar defaultBar, managerBar;
    private NoScrollViewPager viewPager;
    private UserCenterFragment userFragment;
    private OrderFragment orderFragment;
    private GroupManagerFragment groupManagerFragment;
    private GroupNoticeFragment noticeFragment;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Role the tabs were last built for, written by setupTabBar; refreshTabbar compares it with
     * the stored role to decide whether to rebuild.
     */
    private String isPrincipal = "0";
    /**
     * These four are written only by the location listener in onServiceConnected, so they stay 0
     * or null until the first fix arrives.
     */
    public double mLongitude;//当前经度
    public double mLatitude;//当前纬度
    public String mCity;//当前城市
    public BDLocation mLocation;//当前位置


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        VersionUtils.getInstance().updateNewVersion(this, this, false);
        fragmentManager = getSupportFragmentManager();
        viewPager = findViewById(R.id.vp_main_container);
        defaultBar = findViewById(R.id.bottomBar_default);
        managerBar = findViewById(R.id.bottomBar_manager);
        // The guard avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupTabBar();
        // Each bar's listener acts only while the stored role matches that bar, so a selection on
        // the hidden bar never moves the pager.
        defaultBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if ("0".equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
                    tabResponse(tabId);
                }
            }
        });
        managerBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if ("1".equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
                    tabResponse(tabId);
                }
            }
        });
        // isPrincipal was just set by setupTabBar, so only non-manager users fetch the newest
        // notice at start.
        if ("0".equals(isPrincipal)) {
            getGroupNotice();
        }
    }

    /**
     * Builds a new fragment list and adapter on every call, so a role change replaces all pages.
     * Index 0 is the order page, 1 is the group-manager or notice page, and 2 is the user center.
     */
    private void setupTabBar() {
        fragments = new ArrayList<>();
        orderFragment = new OrderFragment();
        // Gives the order page a way to call locationPermission on this activity.
        orderFragment.callback = this;
        fragments.add(orderFragment);
        if ("1".equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
            isPrincipal = "1";
            managerBar.setVisibility(View.VISIBLE);
            defaultBar.setVisibility(View.GONE);
            groupManagerFragment = new GroupManagerFragment();
            fragments.add(groupManagerFragment);
        } else {
            isPrincipal = "0";
            managerBar.setVisibility(View.GONE);
            defaultBar.setVisibility(View.VISIBLE);
            noticeFragment = new GroupNoticeFragment();
            fragments.add(noticeFragment);
        }
        userFragment = new UserCenterFragment();
        fragments.add(userFragment);
        viewPager.setAdapter(new ViewPagerStateAdapter(fragmentManager, fragments));
        // The limit equals the page count of 3, so no page is destroyed when switching tabs and
        // the field references keep pointing at live pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // binder is set only in onServiceConnected, so unbinding is skipped when no connection was
        // made.
        if (binder != null) {
            unbindService(this);
        }
        super.onDestroy();
    }

    /**
     * tab_group and tab_notice both map to index 1 because each bar holds only one of them.
     * Passing false makes the jump immediate. The null checks cover the page that was not created
     * for the current role.
     */
    private void tabResponse(int tabId) {
        if (tabId == R.id.tab_order) {
            viewPager.setCurrentItem(0, false);
        }
        if (tabId == R.id.tab_group) {
            viewPager.setCurrentItem(1, false);
            if (groupManagerFragment != null) {
                groupManagerFragment.refreshData();
            }
        }
        if (tabId == R.id.tab_notice) {
            viewPager.setCurrentItem(1, false);
            if (noticeFragment != null) {
                noticeFragment.refreshData();
            }
        }
        if (tabId == R.id.tab_user) {
            viewPager.setCurrentItem(2, false);
            if (userFragment != null) {
                userFragment.getUserInfo();
            }
        }
    }

    private void getGroupNotice() {
        String groupId = UserInfoUtils.getGroupId(getPageContext());
        // Skips the request when the user has no group id or the id is "0".
        if (!TextUtils.isEmpty(groupId) && !"0".equals(groupId)) {
            addRequestCallToMap("getNoticeList", GroupDataManager.getNoticeList(UserInfoUtils.getGroupId(getPageContext()), "1", "1", (call, response) -> {
                // Only code 100 is treated as success, and only the first notice in the list is
                // compared.
                if (response.code == 100) {
                    List<NoticeInfo> noticeInfos = response.object;
                    if (noticeInfos != null && noticeInfos.size() > 0) {
                        NoticeInfo noticeInfo = noticeInfos.get(0);
                        // Example: the stored id is "7" and the newest is "9", so 9 > 7 and the
                        // dialog shows. Dismissing it saves "9", so the next fetch compares 9 > 9
                        // and shows nothing. A missing stored id uses the fallback 0 passed to
                        // getInt.
                        String noticeId = SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.NOTICE_ID);
                        // Only show a notice newer than the last one the user dismissed
                        if (TurnsUtils.getInt(noticeInfo.getNoticeId(), 0) > TurnsUtils.getInt(noticeId, 0)) {
                            DialogUtils.showTipDialog(getPageContext(), "组内公告", noticeInfo.getNoticeContent(), (dialog, which) -> {
                                dialog.dismiss();
                                SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.NOTICE_ID, noticeInfo.getNoticeId());
                            });
                        }
                    }
                }
            }, (call, e) -> {
            }));
        }
    }

    /**
     * 获取定位权限
     */
    private void getLocationPermission(boolean showDialog) {
        // Set before requestPermission below, which reads it as the explanation text.
        orderFragment.permissionTip = getString(R.string.permissions_location_tips);
        if (checkPermission(PermissionsConstant.PERMISSIONS_LOCATION)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                orderFragment.mLongitude = 0;
                orderFragment.mLatitude = 0;
                orderFragment.showCover("1");
                if (showDialog) {
                    openGPSDialog();
                }
            } else {
                bindLocationService();
            }
        } else {
            orderFragment.mLongitude = 0;
            orderFragment.mLatitude = 0;
            orderFragment.showCover("0");
            requestPermission(orderFragment.permissionTip, orderFragment.permissionArray);
        }

    }

    @Override
    protected void permissionsGranted() {
        if (checkPermission(orderFragment.permissionArray)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                openGPSDialog();
            } else {
                orderFragment.isCanUsed = "1";
                orderFragment.coverFrameLayout.setVisibility(View.GONE);
                orderFragment.screenLinearLayout.setVisibility(View.VISIBLE);
                bindLocationService();
            }
        }
    }

    @Override
    protected void permissionsDenied(List<String> perms) {
        orderFragment.showCover("0");
    }

    /**
     * Request code 11 ties the settings screen back to onActivityResult. The dialog can't be
     * cancelled by touching outside, so the user must pick a button.
     */
    private void openGPSDialog() {
        orderFragment.showCover("1");
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.open_gps_link))
                .setMessage(getString(R.string.need_gps))
                .setPositiveButton(getString(R.string.user_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 11);
                    }
                }).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Null until the service connects; it also serves as the "already bound" flag for
     * bindLocationService and onDestroy.
     */
    private GetLocationService.Binder binder = null;


    /**
     * 绑定服务
     */
    private void bindLocationService() {
        // BIND_AUTO_CREATE starts the service if it isn't running; the result arrives in
        // onServiceConnected.
        if (binder == null) {
            Log.e("bindLocationService", "绑定服务");
            Intent intent = new Intent(this, GetLocationService.class);
            bindService(intent, this, BIND_AUTO_CREATE);
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e("onServiceConnected", "定位服务开启");
        // The cast requires the service's binder to be a GetLocationService.Binder.
        binder = (GetLocationService.Binder) service;
        binder.getService().setmListener(new GetLocationService.GetLocationServiceListener() {
            @Override
            public void onLocationSuccess(final double longitude, final double latitude, final String city, final BDLocation location) {
                // The updates touch views, so they are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLongitude = longitude;
                        mLatitude = latitude;
                        mCity = city;
                        mLocation = location;
                        if (groupManagerFragment != null) {
                            groupManagerFragment.addressTextView.setText(mCity);
                        }
                        if (orderFragment != null) {
                            // When isCanUsed is "3" and an access token is stored, user info is
                            // reloaded now that a location exists.
                            if ("3".equals(orderFragment.isCanUsed) && UserInfoUtils.getAcceToken(getPageContext()).length() > 0) {
                                orderFragment.getUserInfo();
                            }
                            orderFragment.mLongitude = longitude;
                            orderFragment.mLatitude = latitude;
                            orderFragment.mCity = city;
                            orderFragment.mLocation = location;
                            if (orderFragment.fragments != null) {
                                // Every child page is cast to OrderListFragment, so that list must
                                // hold only that type. Coordinates are passed as strings built by
                                // concatenation.
                                for (int i = 0; i < orderFragment.fragments.size(); i++) {
                                    ((OrderListFragment) orderFragment.fragments.get(i)).updateLocation("" + longitude, "" + latitude);
                                }
                            }
                            // An empty city shows the "locating" placeholder instead of a blank
                            // label.
                            if (!TextUtils.isEmpty(city)) {
                                orderFragment.addressTextView.setText(city);
                            } else {
                                orderFragment.addressTextView.setText("定位中...");
                            }
                            // On the first load, main-page data is requested only if none has
                            // arrived yet.
                            if (orderFragment.isFirstLoad) {
                                if (orderFragment.mainPageInfo == null) {
                                    orderFragment.getUserInfo();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onLocationFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-runs the permission and GPS checks with false, so a failed fix shows
                        // the cover without popping the settings dialog.
                        getLocationPermission(false);
                    }
                });
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("onServiceDisconnected", "定位服务断开");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HHSoftLogUtils.i("cyz", "onActivityResult");
        // Handles the return from the GPS settings screen. The result code is not used; the GPS
        // state is read again directly, with the same outcome as permissionsGranted when it is on.
        if (requestCode == 11) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                orderFragment.showCover("1");
            } else {
                orderFragment.isCanUsed = "1";
                orderFragment.coverFrameLayout.setVisibility(View.GONE);
                orderFragment.screenLinearLayout.setVisibility(View.VISIBLE);
                bindLocationService();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated down press of Back is handled, and returning true stops the
        // default close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            dialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出dialog
     */
    private void dialog() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - exitTime > 3000) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.exit_soft);
            exitTime = currentTime;
        } else {
            finish();
        }

    }

    @Override
    public void locationPermission(boolean showDialog) {
        getLocationPermission(showDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTabbar(RoleChangeEvent event) {
        if (!isPrincipal.equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
            setupTabBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNotice(NoticeEvent event) {
        if (event.type == 1) {
            if (event.groupId.equals(UserInfoUtils.getGroupId(getPageContext()))) {
                if ("0".equals(isPrincipal)) {
                    getGroupNotice();
                }
            }
        }
    }
}
