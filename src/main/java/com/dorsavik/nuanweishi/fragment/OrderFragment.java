/*
 * Order home page: loading fetches the user's profile and, for an approved account with
 * coordinates, the home index, then builds four order-list pages in a ViewPager kept in step with
 * a four-button RadioGroup. Account or location problems are shown by a cover overlay instead of
 * the lists. Type filters for grabbing, finished and automatic grabbing orders are kept as
 * comma-separated id strings, persisted in SharedPreferences and edited in a ScreenFragment inside
 * a right-hand drawer, which reports back through didScreen. Work and online status changes go
 * through UserDataManager requests, and EventBus events trigger a profile reload or a count
 * refresh.
 */
package com.dorsavik.nuanweishi.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.zenvirix.adapter.ViewPagerStateAdapter;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadFragment;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.user.UserLocationActivity;
import com.dorsavik.nuanweishi.activity.user.UserNoticeActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonInfoActivity;
import com.dorsavik.nuanweishi.constant.PermissionsConstant;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.RefreshOrderCountChangeEvent;
import com.dorsavik.nuanweishi.event.RefreshOrderEvent;
import com.dorsavik.nuanweishi.event.RoleChangeEvent;
import com.dorsavik.nuanweishi.model.BugTypeInfo;
import com.dorsavik.nuanweishi.model.MainPageInfo;
import com.dorsavik.nuanweishi.model.ScreenInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;
import com.dorsavik.nuanweishi.view.FloatActionButton;
import com.dorsavik.nuanweishi.view.LoadingImageView;
import com.dorsavik.nuanweishi.view.MainWorkWindow;
import com.dorsavik.nuanweishi.view.MianIndexScreenWindow;
import com.dorsavik.nuanweishi.view.MianIndexTopScreenWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 呼单页面
 */
public class OrderFragment extends HHSoftUIBaseLoadFragment implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, MianIndexTopScreenWindow.CheckCallBack,
        ScreenFragment.ScreenFragmentCallback, MainWorkWindow.WorkSelectedCallBack {

    /**
     * Starts true and becomes false only when the user closes the notice bar; after that,
     * setupSuccessView stops re-showing notices for as long as this fragment instance lives.
     */
    private boolean isShowNotice = true;

    /**
     * Its right drawer is locked closed in initView, so it cannot be swiped open; it opens only
     * through openDrawer calls from the filter entry points and closes from didScreen or
     * dismissFragment.
     */
    private DrawerLayout drawerLayout;

    /**
     * Anchor for the work-status drop-down window, and the source of that window's height.
     */
    private FrameLayout navigationLayout;
    /**
     * Overlay that covers the lists. showCover always makes it visible; only the success branch of
     * setData and the isCanUsed "2" tab check in setCurrentPosiStatus hide it again.
     */
    public FrameLayout coverFrameLayout;
    private LinearLayout topLinearLayout;
    private ImageView userInfoImageView;

    /**
     * Coordinates and city are public fields that this class only reads. A value of exactly 0.0 in
     * either coordinate is treated by getUserInfo as "no location yet".
     */
    public double mLongitude;
    public double mLatitude;
    public String mCity;
    /**
     * While it shows the placeholder text "定位中...", the click handler uses that text to refuse to
     * open the location page.
     */
    public TextView addressTextView;


    /**
     * Its listener runs on user taps and also on programmatic setChecked calls, but only when the
     * checked state actually changes.
     */
    private Switch autoOrderSwitch;
    private TextView autoOrderTextView;
    public LinearLayout screenLinearLayout;
    private LinearLayout noticeLinearLayout;
    private LinearLayout autoOrderLinear;
    private LinearLayout workLinear;
    private ImageView workImageView;
    private TextView workTextView;
    private FloatActionButton refreshButton;
    private TextView marqueeTextView;
    private ImageView closeNoticeImageView;
    private RadioGroup radioGroup;
    /**
     * Slot 0 of this layout holds the tab header that setCurrentPosiStatus inflates, tagged
     * "isCheckDistance" for the sort header on tab 0 or "isCheck" for the date header on tab 3.
     * checkContent and didScreen cast child 0 and its first child directly, so they assume the
     * matching header is present.
     */
    private LinearLayout hSCLinearLayout;
    private TextView screenTextView;
    private ViewPager viewPager;

    private ImageView topScreenImageView;

    /**
     * The pop-up windows are created lazily on their first click and reused afterwards. A second
     * click on the same control dismisses the window instead of showing it again.
     */
    private MianIndexTopScreenWindow topPopupWindow;
    private MainWorkWindow workWindow;
    private MianIndexScreenWindow robPopupWindow;
    private MianIndexScreenWindow autoOrderPopupWindow;

    private LoadingImageView loadingImageView;
    private TextView coverStateTextView;
    private TextView coverDetailsTextView;
    private TextView coverOpenTextView;

    /**
     * Grabbing-list filter as comma-separated type ids, for example "3,7". "0" means no filter,
     * and the string is never left empty after initTypeId or didScreen.
     */
    private StringBuffer robTypeId;
    /**
     * Automatic-grabbing filter. Unlike the other two, an empty string means nothing is selected,
     * and the switch refuses to turn on while it is empty.
     */
    private StringBuffer autoOrderTypeId;
    /**
     * Working copies of the server's enabled bug types, each carrying its own check flags. They
     * are rebuilt by initButInfoList after every successful home-index load.
     */
    private List<BugTypeInfo> robBugTypeInfoList;
    private List<BugTypeInfo> autoBugTypeInfoList;
    private Fragment userCenterFragment;
    private ScreenFragment screenFragment;
    private ScreenInfo screenInfo;
    public BDLocation mLocation;
    /**
     * Null until setupSuccessView first runs. Afterwards it changes only when an online-status
     * request succeeds.
     */
    private Boolean isOnline;
    /**
     * Must be assigned before getUserInfo runs, because getUserInfo calls locationPermission(true)
     * on it without a null check.
     */
    public OrderFragmentCallback callback;

    public String[] permissionArray = PermissionsConstant.PERMISSIONS_LOCATION;
    public String permissionTip;

    public MainPageInfo mainPageInfo;

    public List<Fragment> fragments;

    public UserInfo userInfo;

    /**
     * showCover writes "2" for the ban and group-error covers and "3" for every other cover, while
     * getUserInfo and the success branch of setData write "1". Only "2" makes setCurrentPosiStatus
     * cover tabs 0 and 1 and uncover the others.
     */
    public String isCanUsed;// 是否能用1.可以用;2.账号默认限制接单;3.账号限制信息编辑

    private MianIndexScreenWindow donePopupWindow;
    private StringBuffer doneTypeId;
    private List<BugTypeInfo> doneBugTypeInfoList;

    private String orderType;// 排序方式，0距离优先，1价格优先

    public static final int REQUEST_GPS_CODE = 0x0B;

    /**
     * Set to true when values are first initialised, and cleared after the first successful
     * home-index response.
     */
    public boolean isFirstLoad;

    /**
     * Implemented outside this class. getUserInfo notifies it at the start of every user-info
     * load.
     */
    public interface OrderFragmentCallback {
        void locationPermission(boolean isRequestLocation);
    }

    /**
     * The steps run in this order because initTypeId fills the id buffers that the listeners read,
     * initView assigns every view field, and only then can initListener attach listeners. The
     * registration check avoids registering twice if creation repeats.
     */
    @Override
    protected void onCreate() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Clears the base class's top bar, because this page draws its own header from the
        // inflated layout.
        topViewManager().topView().removeAllViews();
        initTypeId();
        initView();
        initValue();
        initListener();

        if (!TextUtils.isEmpty(mCity)) {
            addressTextView.setText(mCity);
        } else {
            addressTextView.setText("定位中...");
        }
        // Tapping the no-data view moves the state back to LOADING, the same state set at the end
        // of creation.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view ->
                loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    @Override
    public void onDestroy() {
        // Unregisters so that order and count events no longer reach this fragment once it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restores the three filters and the sort order. The grabbing and finished filters are stored
     * per account: for a login name of abc, the keys are "abcrobTypeId" and "abcdoneTypeId". An
     * empty stored value becomes "0" (no filter). The sort order defaults to "0", distance first.
     * The automatic-grabbing filter uses one shared key and stays empty when nothing is stored.
     */
    private void initTypeId() {
        orderType = SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.ORDER_TYPE);
        if (orderType.length() == 0) {
            orderType = "0";
        }

        robTypeId = new StringBuffer();
        String key = UserInfoUtils.getUserInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME) + "robTypeId";
        String info = SharedPreferencesUtils.getInfo(getPageContext(), key);
        if (info.length() == 0) {
            robTypeId.append("0");
        } else {
            robTypeId.append(info);
        }

        doneTypeId = new StringBuffer();
        String doneKey = UserInfoUtils.getUserInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME) + "doneTypeId";
        String doneInfo = SharedPreferencesUtils.getInfo(getPageContext(), doneKey);
        if (doneInfo.length() == 0) {
            doneTypeId.append("0");
        } else {
            doneTypeId.append(doneInfo);
        }

        autoOrderTypeId = new StringBuffer();
        String autoInfo = SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_TYPE_ID);
        autoOrderTypeId.append(autoInfo);

    }

    /**
     * Inflates the page layout into the base class's container and looks up every view that the
     * rest of the class uses. Any later method that touches these fields depends on this running
     * first.
     */
    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_order, null);
        containerView().addView(view);

        drawerLayout = getViewByID(view, R.id.main_drawerLayout);

        navigationLayout = getViewByID(view, R.id.ll_navigation);
        topLinearLayout = getViewByID(view, R.id.ll_main_index_top);
        userInfoImageView = getViewByID(view, R.id.iv_main_user_info);
        addressTextView = getViewByID(view, R.id.tv_main_address);
        autoOrderLinear = getViewByID(view, R.id.ll_main_auto_rob);
        autoOrderTextView = getViewByID(view, R.id.tv_main_auto_rob);
        autoOrderSwitch = getViewByID(view, R.id.sw_auto_order_switch);

        loadingImageView = getViewByID(view, R.id.loadiv_main_user_online);
        topScreenImageView = getViewByID(view, R.id.iv_main_index_top_screen);
        screenLinearLayout = getViewByID(view, R.id.ll_main_screen);
        noticeLinearLayout = getViewByID(view, R.id.ll_main_notice);
        workLinear = getViewByID(view, R.id.ll_main_work);
        workImageView = getViewByID(view, R.id.iv_main_work_icon);
        workTextView = getViewByID(view, R.id.tv_main_work_text);

        marqueeTextView = getViewByID(view, R.id.tv_marqueeView);
        closeNoticeImageView = getViewByID(view, R.id.iv_main_close_notice);
        radioGroup = getViewByID(view, R.id.rg_main_index);
        hSCLinearLayout = getViewByID(view, R.id.ll_main_index_hsc);
        screenTextView = getViewByID(view, R.id.tv_main_screen);

        viewPager = getViewByID(view, R.id.vp_main_index);
        coverFrameLayout = getViewByID(view, R.id.fl_cover_stop);
        coverStateTextView = getViewByID(view, R.id.tv_cover_stop_state);
        coverDetailsTextView = getViewByID(view, R.id.tv_cover_stop_state_detail);
        coverOpenTextView = getViewByID(view, R.id.tv_cover_stop_open);
        refreshButton = getViewByID(view, R.id.fb_main_refresh);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Puts the user centre and the filter page into their drawer containers. The filter page's
     * callback is set to this fragment so that didScreen and dismissFragment come back here. The
     * finished-list date range starts as "1个月内", taken from ScreenFragment.getDate, and is later
     * sent to the order lists.
     */
    private void initValue() {
        isFirstLoad = true;
        FragmentManager fragmentManager = getChildFragmentManager();
        userCenterFragment = new UserCenterFragment();
        fragmentManager.beginTransaction().replace(R.id.ll_main_drawer_layout, userCenterFragment).commit();
        screenFragment = new ScreenFragment();
        screenFragment.callback = this;
        fragmentManager.beginTransaction().replace(R.id.ll_main_drawer_layout_screen, screenFragment).commit();
        ScreenInfo.DateInfo dateInfo = screenFragment.getDate("1个月内", 1, true);
        screenInfo = new ScreenInfo();
        screenInfo.setDateInfo(dateInfo);
    }

    private void initListener() {
        viewPager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        userInfoImageView.setOnClickListener(this);
        loadingImageView.setOnClickListener(this);

        screenTextView.setOnClickListener(this);
        closeNoticeImageView.setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        topScreenImageView.setOnClickListener(this);
        autoOrderTextView.setOnClickListener(this);
        workLinear.setOnClickListener(this);

        // A manual refresh reruns the whole user-info and home-index chain, and spins the button
        // while that chain starts.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
                rotateRefreshButton();//开始动画
            }
        });

        // Turning the switch on with no automatic types selected sets it back to off. That call
        // runs this listener again with isChecked false, which resets the label and stores "0".
        // The drawer then opens in filter mode 0 so that types can be chosen. With types selected,
        // the switch stores "1" and asks to go on duty if the user is not already working.
        autoOrderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (autoOrderTypeId.length() == 0) {
                        autoOrderSwitch.setChecked(false);
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), "请先选择抢单类型");
                        // The drawer receives a fresh copy of the list, so unconfirmed edits there
                        // do not change autoBugTypeInfoList until didScreen saves them.
                        screenInfo.setBugTypeList(getTempBugList(autoBugTypeInfoList));
                        screenFragment.update("自动抢单故障类型", 0, ScreenFragment.SCREEN_STYLE, screenInfo);
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        autoOrderTextView.setText("自动抢单中");
                        SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "1");
                        if (!UserInfoUtils.isWork(getPageContext())) {
                            updateWorkStatus("1");
                        }
                    }
                } else {
                    autoOrderTextView.setText("自动抢单");
                    SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "0");
                }
            }
        });
        marqueeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到通告列表
                Intent intent = new Intent(getPageContext(), UserNoticeActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * The base class's load hook. Every load starts from the user profile, and the home index
     * follows only when getUserInfo allows it.
     */
    @Override
    protected void onPageLoad() {
        getUserInfo();
    }

    /**
     * Rebuilds the page after a profile or home-index response. isLocation is true only after a
     * successful home index, and isNoAll only after response code 300. Tab counts reset to 0
     * first. Covers are then chosen in order: group error, then approval statuses 1, 2 and 3, then
     * the ban flag. When isNoAll is true, userInfo is never read here, which matters because the
     * 300 path does not assign it.
     */
    private void setData(boolean isLocation, boolean isNoAll) {
        for (int i = 0; i < 4; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (i == 0) {
                radioButton.setText(String.format(getString(R.string.rob_ordering_num), "0"));
            } else if (i == 1) {
                radioButton.setText(String.format(getString(R.string.ranking_num), "0"));
            } else if (i == 2) {
                radioButton.setText(String.format(getString(R.string.detailing_num), "0"));
            } else {
                radioButton.setText(String.format(getString(R.string.already_complent_num), "0"));
            }
        }
        if (!TextUtils.isEmpty(mCity)) {
            addressTextView.setText(mCity);
        } else {
            addressTextView.setText("定位中...");
        }
        if (isNoAll) {
            showCover("6"); // 分组信息错误
        } else if ("1".equals(userInfo.getApproveStatus())) {// 用户账号资料信息未编辑
            showCover("3");
        } else if ("2".equals(userInfo.getApproveStatus())) {// 用户账号资料信息待审核
            showCover("4");
        } else if ("3".equals(userInfo.getApproveStatus())) {// 用户账号资料信息审核失败
            showCover("5");
        } else if ("1".equals(userInfo.getForbidStatus())) {// 禁止接单
            showCover("2");
        } else {
            // The lists are uncovered only when the home index has loaded; a profile-only call
            // leaves the cover state as it was.
            if (isLocation && mainPageInfo != null) {
                isCanUsed = "1";
                coverFrameLayout.setVisibility(View.GONE);
                screenLinearLayout.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                setRadioGroup(mainPageInfo);
                setupSuccessView();
            }
        }

        // The pager is rebuilt from scratch on every successful home-index load, so new
        // coordinates, filters and sort order reach every list.
        if (isLocation) {
            // Calls setCurrentPosiStatus explicitly because check does not notify the listener
            // when tab 0 is already checked, and the header for tab 0 must still be rebuilt.
            radioGroup.check(radioGroup.getChildAt(0).getId());
            setCurrentPosiStatus(0);

            //初始化viewPager
            fragments = new ArrayList<>();
            // Pages 1 to 4 are created with their list type as a string, "1" to "4". Page 1 gets
            // the grabbing filter, page 4 gets the finished filter, and pages 2 and 3 get "0" (no
            // filter). All four pages use the current date range and sort order.
            for (int i = 1; i < 5; i++) {
                if (i == 1) {
                    OrderListFragment orderListFragment = OrderListFragment.getInstance(i + "",
                            mLongitude + "", mLatitude + "", robTypeId.toString(),
                            screenInfo.getDateInfo().getStartDateTime(),
                            screenInfo.getDateInfo().getEndDateTime(), orderType);
                    // Each list reports counts by tab index: tags 0 to 3 update the matching
                    // RadioButton label, and any other tag changes nothing.
                    orderListFragment.orderListFragmentCallback = new OrderListFragment.OrderListFragmentCallback() {
                        @Override
                        public void setRadioGroup(int tag, String num) {
                            RadioButton raButton = getMainRb(tag);
                            if (tag == 0) {
                                raButton.setText(String.format(getString(R.string.rob_ordering_num), num));
                            } else if (tag == 1) {
                                raButton.setText(String.format(getString(R.string.ranking_num), num));
                            } else if (tag == 2) {
                                raButton.setText(String.format(getString(R.string.detailing_num), num));
                            } else if (tag == 3) {
                                raButton.setText(String.format(getString(R.string.already_complent_num), num));
                            }
                        }
                    };
                    fragments.add(orderListFragment);
                } else if (i == 4) {
                    OrderListFragment orderListFragment = OrderListFragment.getInstance(i + "",
                            mLongitude + "", mLatitude + "", doneTypeId.toString(),
                            screenInfo.getDateInfo().getStartDateTime(),
                            screenInfo.getDateInfo().getEndDateTime(), orderType);
                    orderListFragment.orderListFragmentCallback = new OrderListFragment.OrderListFragmentCallback() {
                        @Override
                        public void setRadioGroup(int tag, String num) {
                            RadioButton raButton = getMainRb(tag);
                            if (tag == 0) {
                                raButton.setText(String.format(getString(R.string.rob_ordering_num), num));
                            } else if (tag == 1) {
                                raButton.setText(String.format(getString(R.string.ranking_num), num));
                            } else if (tag == 2) {
                                raButton.setText(String.format(getString(R.string.detailing_num), num));
                            } else if (tag == 3) {
                                raButton.setText(String.format(getString(R.string.already_complent_num), num));
                            }
                        }
                    };
                    fragments.add(orderListFragment);
                } else {
                    OrderListFragment orderListFragment = OrderListFragment.getInstance(i + "",
                            mLongitude + "", mLatitude + "", "0",
                            screenInfo.getDateInfo().getStartDateTime(),
                            screenInfo.getDateInfo().getEndDateTime(), orderType);
                    orderListFragment.orderListFragmentCallback = new OrderListFragment.OrderListFragmentCallback() {
                        @Override
                        public void setRadioGroup(int tag, String num) {
                            RadioButton raButton = getMainRb(tag);
                            if (tag == 0) {
                                raButton.setText(String.format(getString(R.string.rob_ordering_num), num));
                            } else if (tag == 1) {
                                raButton.setText(String.format(getString(R.string.ranking_num), num));
                            } else if (tag == 2) {
                                raButton.setText(String.format(getString(R.string.detailing_num), num));
                            } else if (tag == 3) {
                                raButton.setText(String.format(getString(R.string.already_complent_num), num));
                            }
                        }
                    };
                    fragments.add(orderListFragment);
                }
            }

            Log.e("viewPager", "setAdapter");
            // The offscreen limit equals the page count (four), so every list stays alive and can
            // keep pushing counts to the tabs while another page is shown.
            viewPager.setAdapter(new ViewPagerStateAdapter(getChildFragmentManager(), fragments));
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setCurrentItem(0);
            // 开启接单状态
            updateWorkStatus("1");
        }
    }

    /**
     * 设置首页显示成功状态下的视图
     */
    private void setupSuccessView() {
        // Runs only on a successful home-index load. If the server reports the user offline,
        // changeUserStatus is called, which requests going online because isOnline is now false.
        // The notice bar is refilled unless the user has closed it.
        if (mainPageInfo == null) {
            return;
        }
        isOnline = "1".equals(mainPageInfo.getIsOnline());
        if (!isOnline) {
            changeUserStatus();
        }
        if (isShowNotice) {
            setNotice();
        }
    }

    /**
     * 修改接单状态
     *
     * @param workStatus "1"为上班，其他为下班
     */
    private void updateWorkStatus(String workStatus) {
        // Sends the work-status change. Only response code 100 updates the icon and label and
        // stores WORK_STATUS; any other code only shows a failure toast. Going off duty also
        // switches automatic grabbing off, because the stored switch flag is set to "0".
        addRequestCallToMap("getUnreadUserSystemInfoCount", UserDataManager.modifyWorkStatus(workStatus, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (100 == response.code) {
                // 修改接单状态成功
                if ("1".equals(workStatus)) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), "欢迎您上班...");
                    workImageView.setImageResource(R.drawable.ic_work_on);
                    workImageView.setColorFilter(ContextCompat.getColor(getPageContext(), R.color.icon_green));
                    workTextView.setText("上班");
                } else {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), "下班休息中...");
                    workImageView.setImageResource(R.drawable.ic_work_off);
                    workImageView.setColorFilter(ContextCompat.getColor(getPageContext(), R.color.icon_red));
                    workTextView.setText("下班");

                    // 下班时关闭自动抢单
                    autoOrderSwitch.setChecked(false);
                    autoOrderTextView.setText("自动抢单");
                    SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "0");
                }
                SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.WORK_STATUS, workStatus);
            } else {
                // 修改接单状态失败
                HHSoftTipUtils.getInstance().showToast(getPageContext(), "设置失败");
            }
        }, (call, t) -> HHSoftTipUtils.getInstance().dismissProgressDialog()));

    }

    /**
     * Shows the automatic-grabbing row and syncs the switch with storage. The stored flag is read
     * before setChecked(false) because, when the switch was on, that call runs the switch
     * listener, which overwrites the stored flag with "0". The switch is then turned back on only
     * if types are selected and the saved flag was "1".
     */
    private void setAutoOrderView() {
        autoOrderLinear.setVisibility(View.VISIBLE);
        autoOrderTextView.setText("自动抢单");
        String autoOrderSwitchFlag = SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "0");
        autoOrderSwitch.setChecked(false);
        autoOrderTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));

        if (autoOrderTypeId.length() > 0 && "1".equals(autoOrderSwitchFlag)) {
            autoOrderSwitch.setChecked(true);
            autoOrderTextView.setText("自动抢单中");
        }
    }

    /**
     * 通告
     */
    private void setNotice() {
        // Joins every notice title with five spaces into one scrolling line. The bar stays visible
        // only when there is at least one notice. A single-line, selected TextView with MARQUEE
        // ellipsizing is needed for the text to scroll, and a repeat limit of -1 makes it scroll
        // forever.
        List<String> noticeInfoList = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mainPageInfo.getNoticeList().size(); i++) {
            noticeInfoList.add(mainPageInfo.getNoticeList().get(i).getNoticeTitle());
            stringBuffer.append(mainPageInfo.getNoticeList().get(i).getNoticeTitle());
            if (i < mainPageInfo.getNoticeList().size() - 1) {
                stringBuffer.append("     ");
            }
        }
        if (noticeInfoList.size() == 1) {
            noticeInfoList.add(mainPageInfo.getNoticeList().get(0).getNoticeTitle());
        }

        if (noticeInfoList.size() > 0) {
            noticeLinearLayout.setVisibility(View.VISIBLE);
            marqueeTextView.setText(stringBuffer);
            marqueeTextView.setSingleLine(true);
            marqueeTextView.getPaint().setFakeBoldText(true);
            marqueeTextView.setSelected(true);
            marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            marqueeTextView.setMarqueeRepeatLimit(-1);
        } else {
            noticeLinearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 根据接单状态设置
     */
    private void setIsOnline() {
        // Online shows the online_list drawable and cycles its image level from 1 to 4 every 1200
        // ms, with no end. Offline shows the static not_online image.
        if (isOnline) {
            loadingImageView.setImageResource(R.drawable.online_list);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(loadingImageView, "imageLevel", 1, 4);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            objectAnimator.setDuration(1200);
            objectAnimator.start();
        } else {
            loadingImageView.setImageResource(R.drawable.not_online);
        }
    }

    /**
     * 筛选的textView根据选择状态，显示不同的内容
     *
     * @param isSelected boolean
     */
    private void setScreenTextViewSelected(boolean isSelected) {
        // The selected state also switches the left icon, so the label and the icon always change
        // together.
        screenTextView.setSelected(isSelected);
        if (isSelected) {
            screenTextView.setText("已筛选");
            screenTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.screen_selected, 0, 0, 0);
        } else {
            screenTextView.setText("未筛选");
            screenTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.screen, 0, 0, 0);
        }

    }

    /**
     * Writes the server's four counts into the tab labels in fixed order: waiting to join, queued,
     * to do, and done.
     */
    private void setRadioGroup(MainPageInfo info) {
        Log.e("刷新数量", info.getOrderCount().toString());
        for (int i = 0; i < 4; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (i == 0) {
                radioButton.setText(String.format(getString(R.string.rob_ordering_num),
                        info.getOrderCount().getTojoinCount()));
            } else if (i == 1) {
                radioButton.setText(String.format(getString(R.string.ranking_num),
                        info.getOrderCount().getQueueCount()));
            } else if (i == 2) {
                radioButton.setText(String.format(getString(R.string.detailing_num),
                        info.getOrderCount().getTodoCount()));
            } else {
                radioButton.setText(String.format(getString(R.string.already_complent_num),
                        info.getOrderCount().getDoneCount()));
            }
        }
    }

    /**
     * Builds three independent copies of the server's enabled bug types, one for each filter, and
     * checks the entries whose typeId appears in the matching id string. For example, robTypeId
     * "3,7" checks types 3 and 7, while "0" checks nothing and marks the filter label as
     * unfiltered. For the automatic filter, an empty string is what means nothing is checked.
     */
    private void initButInfoList() {
        // 抢单类型
        robBugTypeInfoList = getTempBugList(mainPageInfo.getBugTypeList());
        List<String> robTypeIdList = Arrays.asList(robTypeId.toString().split(","));
        for (int i = 0; i < robBugTypeInfoList.size(); i++) {
            BugTypeInfo bugTypeInfo = robBugTypeInfoList.get(i);
            bugTypeInfo.setCkeck(false);

            if (!"0".equals(robTypeId.toString())) {
                for (int j = 0; j < robTypeIdList.size(); j++) {
                    String typeId = robTypeIdList.get(j);
                    if (typeId.equals(bugTypeInfo.getTypeId())) {
                        bugTypeInfo.setCkeck(true);
                    }
                }
            }
        }
        if (!"0".equals(robTypeId.toString())) {
            setScreenTextViewSelected(true);
        } else {
            setScreenTextViewSelected(false);
        }

        // 已完成类型
        doneBugTypeInfoList = getTempBugList(mainPageInfo.getBugTypeList());
        List<String> doneTypeIdList = Arrays.asList(doneTypeId.toString().split(","));
        for (int i = 0; i < doneBugTypeInfoList.size(); i++) {
            BugTypeInfo bugTypeInfo = doneBugTypeInfoList.get(i);
            bugTypeInfo.setCkeck(false);

            if (!"0".equals(doneTypeId.toString())) {
                for (int j = 0; j < doneTypeIdList.size(); j++) {
                    String typeId = doneTypeIdList.get(j);
                    if (typeId.equals(bugTypeInfo.getTypeId())) {
                        bugTypeInfo.setCkeck(true);
                    }
                }
            }
        }

        // 自动抢单类型
        autoBugTypeInfoList = getTempBugList(mainPageInfo.getBugTypeList());
        List<String> autoTypeIdList = Arrays.asList(autoOrderTypeId.toString().split(","));
        for (int i = 0; i < autoBugTypeInfoList.size(); i++) {
            BugTypeInfo bugTypeInfo = autoBugTypeInfoList.get(i);
            bugTypeInfo.setCkeck(false);

            if (autoOrderTypeId.length() != 0) {
                for (int j = 0; j < autoTypeIdList.size(); j++) {
                    String typeId = autoTypeIdList.get(j);
                    if (typeId.equals(bugTypeInfo.getTypeId())) {
                        bugTypeInfo.setCkeck(true);
                    }
                }
            }
        }
    }

    /**
     * Returns new BugTypeInfo objects for status "0" entries only, copying check flag, id and
     * name. Because they are copies, the drawer can edit them without touching the stored lists.
     * An empty input gives an empty list.
     */
    private List<BugTypeInfo> getTempBugList(List<BugTypeInfo> list) {

        List<BugTypeInfo> bugTypeList = new ArrayList<>();
        for (BugTypeInfo bugTypeInfo : list) {
            if ("0".equals(bugTypeInfo.getStatus())) {
                BugTypeInfo tempInfo = new BugTypeInfo();
                tempInfo.setCkeck(bugTypeInfo.isCkeck());
                tempInfo.setTypeId(bugTypeInfo.getTypeId());
                tempInfo.setTypeName(bugTypeInfo.getTypeName());
                bugTypeList.add(tempInfo);
            }
        }
        return bugTypeList;
    }

    /**
     * Copies the drawer's check flags back into infoList by index and rebuilds the id string. This
     * assumes both lists hold the same types in the same order, and that savedList is no longer
     * than infoList. For example, checks at positions 0 and 2 with ids "5" and "9" give "5,9": the
     * trailing comma is cut. With nothing checked, the buffer is left empty.
     */
    private void saveTypeId(StringBuffer stringBuffer, List<BugTypeInfo> infoList,
                            List<BugTypeInfo> savedList) {
        stringBuffer.setLength(0);
        for (int i = 0; i < savedList.size(); i++) {
            BugTypeInfo bugTypeInfo = infoList.get(i);
            bugTypeInfo.setCkeck(false);
            if (savedList.get(i).isCkeck()) {
                bugTypeInfo.setCkeck(true);
                stringBuffer.append(savedList.get(i).getTypeId());
                stringBuffer.append(",");
            }
        }
        if (stringBuffer.length() > 0 && stringBuffer.substring(stringBuffer.length() - 1).equals(",")) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_main_close_notice:
                //关闭通告
                isShowNotice = false;
                noticeLinearLayout.setVisibility(View.GONE);
                break;

            // The window is created with the navigation bar's height on first use. On later shows,
            // its height is recomputed in case the bar's height changed.
            case R.id.ll_main_work:
                if (workWindow == null) {
                    workWindow = new MainWorkWindow(navigationLayout.getHeight(), getPageContext(), this);
                    workWindow.showAsDropDown(navigationLayout, 0, 0, Gravity.BOTTOM);
                } else {
                    if (workWindow.isShowing()) {
                        workWindow.dismiss();
                    } else {
                        workWindow.setupTopScreenWindowHeight(getPageContext(), navigationLayout.getHeight());
                        workWindow.showAsDropDown(navigationLayout, 0, 0, Gravity.BOTTOM);
                    }
                }
                break;

            case R.id.loadiv_main_user_online:
                changeUserStatus();
                break;

            case R.id.tv_main_address:
                if (!"定位中...".equals(addressTextView.getText())) {
                    Intent intent = new Intent(getPageContext(), UserLocationActivity.class);
                    String addressStr = "";
                    float radius = 0;
                    // Without a location object, an empty address and a radius of 0 are sent,
                    // while the raw coordinates are still passed.
                    if (mLocation != null) {
                        addressStr = mLocation.getAddrStr();
                        radius = mLocation.getRadius();
                    }
                    intent.putExtra("longitude", mLongitude);
                    intent.putExtra("latitude", mLatitude);
                    intent.putExtra("addrStr", addressStr);
                    intent.putExtra("radius", radius);
                    startActivity(intent);
                }
                break;

            case R.id.tv_main_auto_rob:
                screenInfo.setBugTypeList(getTempBugList(autoBugTypeInfoList));
                screenFragment.update("自动抢单故障类型", 0, ScreenFragment.SCREEN_STYLE, screenInfo);
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;

            // Only tab 0 (grabbing, filter mode 1, types only) and tab 3 (finished, filter mode 2,
            // types and dates) have filters. On other tabs this label is hidden by
            // setCurrentPosiStatus.
            case R.id.tv_main_screen:
                int item = viewPager.getCurrentItem();
                if (item == 0) {
                    screenInfo.setBugTypeList(getTempBugList(robBugTypeInfoList));
                    screenFragment.update("筛选抢单中工单故障类型", 1, ScreenFragment.SCREEN_STYLE, screenInfo);
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                if (item == 3) {
                    screenInfo.setBugTypeList(getTempBugList(doneBugTypeInfoList));
                    screenFragment.update("筛选已完成工单故障类型", 2, ScreenFragment.SCREEN_ADN_DATE_STYLE, screenInfo);
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;

            // This is the text inside the header inflated in setCurrentPosiStatus. Only the tab 0
            // header registers this listener, and the tag check confirms the sort header before
            // the sort window is toggled.
            case R.id.tv_screen_text:
                LinearLayout linearLayout = (LinearLayout) view.getParent();
                if (linearLayout.getTag().toString().equals("isCheckDistance")) // 排序方式选择
                {
                    if (null == topPopupWindow) {
                        topPopupWindow = new MianIndexTopScreenWindow(topLinearLayout.getHeight(), getPageContext(), this);
                        topPopupWindow.showAsDropDown(topLinearLayout, 0, 0, Gravity.BOTTOM);
                    } else {
                        if (topPopupWindow.isShowing()) {
                            topPopupWindow.dismiss();
                        } else {
                            topPopupWindow.setupTopScreenWindowHeight(getPageContext(), topLinearLayout.getHeight());
                            topPopupWindow.showAsDropDown(topLinearLayout, 0, 0, Gravity.BOTTOM);
                        }
                    }
                }
                break;

            default:
                break;

        }
    }


    /**
     * 选项卡改变
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Page-change listeners are removed while the item is set, so onPageSelected does not
        // check the group again and bounce between the two callbacks. The listener is added back
        // afterwards.
        viewPager.clearOnPageChangeListeners();
        viewPager.setCurrentItem(radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
        setCurrentPosiStatus(radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
        //重新注册页面改变监听
        viewPager.addOnPageChangeListener(this);
    }


    /**
     * 页面切换
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.check(radioGroup.getChildAt(position).getId());
        setCurrentPosiStatus(position);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 选择上下班状态
     */
    @Override
    public void selectedWorkStatus(String status) {
        // Called by MainWorkWindow with "1" for on duty; any other value is treated as off duty.
        updateWorkStatus(status);
    }


    /**
     * 设置当前选中的状态
     *
     * @param position
     */
    private void setCurrentPosiStatus(int position) {
        // Bolds the selected tab and rebuilds the header in slot 0. Tab 0 gets a clickable sort
        // header with the current sort order and the automatic-grabbing row. Tab 3 gets the
        // current date-range title. Other tabs drop a tagged header and hide the filter label.
        // autoOrderLinear is hidden first, so only setAutoOrderView on tab 0 shows it again.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (position == i) {
                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        autoOrderLinear.setVisibility(View.GONE);
        if (position == 0) {
            //如果存在则删除View
            if (hSCLinearLayout.getChildAt(0) != null) {
                hSCLinearLayout.removeViewAt(0);
            }
            View topView = View.inflate(getPageContext(), R.layout.include_main_screen_text, null);
            topView.setTag("isCheckDistance");
            TextView textView = topView.findViewById(R.id.tv_screen_text);
            if ("1".equals(orderType)) {
                textView.setText(R.string.price_first);
            } else {
                textView.setText(R.string.distance_first);
            }
            textView.setOnClickListener(this);

            //设置右边图片
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_white, 0);
            //通过addView 添加View
            hSCLinearLayout.addView(topView, 0);

            screenTextView.setVisibility(View.VISIBLE);

            if ("0".equals(robTypeId.toString())) {
                setScreenTextViewSelected(false);
            } else {
                setScreenTextViewSelected(true);
            }
            setAutoOrderView();

        } else if (position == 3) {
            //如果存在则删除View
            if (hSCLinearLayout.getChildAt(0) != null) {
                hSCLinearLayout.removeViewAt(0);
            }
            View topView = View.inflate(getPageContext(), R.layout.include_main_screen_text, null);
            topView.setTag("isCheck");
            final TextView textView = topView.findViewById(R.id.tv_screen_text);
            textView.setText(screenInfo.getDateInfo().getTitle());
            //通过addView 添加View
            hSCLinearLayout.addView(topView, 0);

            screenTextView.setVisibility(View.VISIBLE);

            Log.e("doneTypeId", doneTypeId.toString());
            if ("0".equals(doneTypeId.toString())) {
                setScreenTextViewSelected(false);
            } else {
                setScreenTextViewSelected(true);
            }
        } else {
            //其他页面都不需要顶部栏目，所以隐藏
            if (hSCLinearLayout.getChildCount() > 0 && (hSCLinearLayout.getChildAt(0).getTag().toString().equals("isCheck")
                    || hSCLinearLayout.getChildAt(0).getTag().toString().equals("isCheckDistance"))) {
                hSCLinearLayout.removeViewAt(0);
            }
            screenTextView.setVisibility(View.GONE);
        }

        // With isCanUsed "2", the cover blocks only tabs 0 and 1, so the user can still open the
        // other two lists.
        if ("2".equals(isCanUsed)) {
            if (position == 0 || position == 1) {
                coverFrameLayout.setVisibility(View.VISIBLE);
            } else {
                coverFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 筛选结果回调
     */
    @Override
    public void didScreen(ScreenInfo resultInfo, int type) {
        // Handles filter results by mode: 0 for automatic grabbing, 1 for the grabbing list,
        // anything else for the finished list. Modes 1 and 2 touch fragments.get(0) and get(3), so
        // they require the pager to have been built by a successful home-index load.
        Log.e("didScreen", screenInfo.getDateInfo().getTitle() + screenInfo.getDateInfo().getStartDateTime()
                + ", " + screenInfo.getDateInfo().getEndDateTime());
        drawerLayout.closeDrawer(Gravity.RIGHT);

        if (type == 0) {
            //自动抢单筛选
            saveTypeId(autoOrderTypeId, autoBugTypeInfoList, resultInfo.getBugTypeList());
            SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_TYPE_ID,autoOrderTypeId.toString());

            // An empty automatic selection forces the switch off. A non-empty one turns it on,
            // stores "1", and puts the user on duty if they are not already working.
            if (autoOrderTypeId.length() == 0) {
                autoOrderSwitch.setChecked(false);
                autoOrderTextView.setText("自动抢单");
                SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "0");
            } else {
                autoOrderSwitch.setChecked(true);
                SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.AUTO_ORDER_SWITCH, "1");
                if (!UserInfoUtils.isWork(getPageContext())) {
                    updateWorkStatus("1");
                }
            }
        } else if (type == 1) {
            //抢单列表筛选
            saveTypeId(robTypeId, robBugTypeInfoList, resultInfo.getBugTypeList());
            // The empty check runs before "0" is appended, so the label shows unfiltered exactly
            // when nothing was chosen. The stored value and the refreshed list then receive "0".
            if (robTypeId.length() != 0) {
                setScreenTextViewSelected(true);
            } else {
                setScreenTextViewSelected(false);
                robTypeId.append("0");
            }
            String key = UserInfoUtils.getUserInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME) + "robTypeId";
            SharedPreferencesUtils.saveInfo(getPageContext(), key, robTypeId.toString());

            Log.e("fragments", fragments.toString());
            ((OrderListFragment) fragments.get(0)).selectTypeIdRefresh(robTypeId.toString());
        } else {
            //已完成列表筛选
            screenInfo = resultInfo;

            // For a custom range, the header shows the end date minus one day, so the first of a
            // month displays as the last day of the previous month. Calendar months are
            // zero-based, hence the -1 on parsing and the +1 on printing. The printed month and
            // day have no zero padding.
            if (resultInfo.getDateInfo().getTitle().equals("自定义")) {
                List<String> endList = Arrays.asList(resultInfo.getDateInfo().getEndDateTime().split("-"));
                int year = Integer.parseInt(endList.get(0));
                int month = Integer.parseInt(endList.get(1)) - 1;
                int day = Integer.parseInt(endList.get(2));
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                calendar.add(Calendar.DATE, -1);

                String monthS = (calendar.get(Calendar.MONTH) + 1) + "";
                String endStr = calendar.get(Calendar.YEAR) + "-" + monthS + "-" + calendar.get(Calendar.DATE);
                ((TextView) ((LinearLayout) hSCLinearLayout.getChildAt(0)).getChildAt(0))
                        .setText(resultInfo.getDateInfo().getStartDateTime() + " ~ " + endStr);
            } else {
                ((TextView) ((LinearLayout) hSCLinearLayout.getChildAt(0)).getChildAt(0)).setText(resultInfo.getDateInfo().getTitle());
            }

            saveTypeId(doneTypeId, doneBugTypeInfoList, resultInfo.getBugTypeList());
            // With no types chosen, the label still shows filtered if the date range is not the
            // default "1个月内".
            if (doneTypeId.length() != 0) {
                setScreenTextViewSelected(true);
            } else {
                doneTypeId.append("0");
                if (screenInfo.getDateInfo().getTitle().equals("1个月内")) {
                    setScreenTextViewSelected(false);
                } else {
                    setScreenTextViewSelected(true);
                }
            }

            String doneKey = UserInfoUtils.getUserInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME) + "doneTypeId";
            SharedPreferencesUtils.saveInfo(getPageContext(), doneKey, doneTypeId.toString());

            ((OrderListFragment) fragments.get(3))
                    .selectTimeAndTypeIdRefesh(screenInfo.getDateInfo().getStartDateTime(),
                            screenInfo.getDateInfo().getEndDateTime(), doneTypeId.toString());
        }
    }

    @Override
    public void dismissFragment() {
        // Called by ScreenFragment when it closes without a result; the filters stay unchanged.
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }


    /**
     * 覆盖层配置，type为0~6代表不同的样式，其他值显示操作栏
     */
    public void showCover(String type) {

        if (type.equals("0")) { // Location
            isCanUsed = "3";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText(R.string.no_location_per);
            coverDetailsTextView.setText(R.string.need_location);

            coverOpenTextView.setText(R.string.go_open);
            coverOpenTextView.setVisibility(View.VISIBLE);
            coverOpenTextView.setOnClickListener(v -> requestPermission(permissionTip, permissionArray));

        } else if (type.equals("1")) { // GPS
            isCanUsed = "3";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText(R.string.no_gps);
            coverDetailsTextView.setText(R.string.need_gps);

            coverOpenTextView.setText(R.string.go_open);
            coverOpenTextView.setVisibility(View.VISIBLE);
            // This opens the system location settings from the host activity, whose onActivityResult
            // rechecks GPS for REQUEST_GPS_CODE (11).
            coverOpenTextView.setOnClickListener(v -> getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_CODE));

        } else if (type.equals("2")) { // 禁止接单
            isCanUsed = "2";

            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            coverStateTextView.setText(R.string.stop_receive);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            // The last five characters of the formatted ban message are greyed. For a 20-character
            // text, the span covers characters 15 to 20, so the text must be at least five
            // characters long.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    String.format(getString(R.string.how_can_receive), userInfo.getForbidEndTime()));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getPageContext(), R.color.text_gray)),
                    spannableStringBuilder.length() - 5, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            coverDetailsTextView.setText(spannableStringBuilder);
            coverOpenTextView.setVisibility(View.GONE);

        } else if (type.equals("3")) { // 资料未编辑
            isCanUsed = "3";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText(R.string.user_info_no_edit);
            coverDetailsTextView.setText(R.string.examine_improve_information);

            coverOpenTextView.setText(R.string.go_user_info);
            coverOpenTextView.setVisibility(View.VISIBLE);
            coverOpenTextView.setOnClickListener(v -> startActivity(new Intent(getPageContext(), UserPersonInfoActivity.class)));

        } else if (type.equals("4")) { // 资料待审核
            isCanUsed = "3";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText(R.string.user_info_wait_examine);
            coverDetailsTextView.setText(R.string.examine_pass_can_used);
            coverOpenTextView.setVisibility(View.GONE);

        } else if (type.equals("5")) { // 资料审核失败
            isCanUsed = "3";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText(R.string.user_info_wait_examine_failed);
            coverDetailsTextView.setText(R.string.user_info_wait_examine_failed);
            coverOpenTextView.setText(R.string.go_user_info);
            coverOpenTextView.setVisibility(View.VISIBLE);
            coverOpenTextView.setOnClickListener(v -> startActivity(new Intent(getPageContext(), UserPersonInfoActivity.class)));

        } else if (type.equals("6")) { // 分组信息错误
            isCanUsed = "2";
            radioGroup.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);
            autoOrderLinear.setVisibility(View.GONE);
            workLinear.setVisibility(View.GONE);
            screenLinearLayout.setVisibility(View.GONE);

            coverStateTextView.setText("分组信息错误");
            coverDetailsTextView.setText("请联系中心管理员");
            coverOpenTextView.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            screenLinearLayout.setVisibility(View.VISIBLE);
            autoOrderLinear.setVisibility(View.VISIBLE);
            workLinear.setVisibility(View.VISIBLE);
        }
        coverFrameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkContent(String orderType) {
        this.orderType = orderType;
        SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.ORDER_TYPE, this.orderType);
        if (orderType.equals("0")) {
            ((TextView) ((LinearLayout) hSCLinearLayout.getChildAt(0)).getChildAt(0)).setText(R.string.distance_first);
        } else {
            ((TextView) ((LinearLayout) hSCLinearLayout.getChildAt(0)).getChildAt(0)).setText(R.string.price_first);
        }
        getUserInfo();
    }

    /**
     * 切换在线状态
     */
    private void changeUserStatus() {
        // Only approval status "4" may toggle online status. The request sends the opposite of the
        // current state, and isOnline changes only after code 100. Before main page info has
        // loaded, isOnline is unknown and read as offline, as the icon shows.
        if ("4".equals(userInfo.getApproveStatus())) {
            HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
            String modifyStatus;
            final String status;
            if (Boolean.TRUE.equals(isOnline)) {
                modifyStatus = "0";
                status = "0";
            } else {
                modifyStatus = "1";
                status = "1";
            }
            String userId = UserInfoUtils.getUserInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME);
            // Response code 101 shows the server's message. Other non-100 codes only close the
            // progress dialog, as a network failure does.
            addRequestCallToMap("cancelOrderQueue", UserDataManager.updateUserOnLineStatus(userId, modifyStatus, (call, response) -> {
                HHSoftTipUtils.getInstance().dismissProgressDialog();
                if (response.code == 100) {
                    if (status.equals("0")) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.you_upline);
                        isOnline = false;
                    } else {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.you_online);
                        isOnline = true;
                    }
                    setIsOnline();
                } else if (response.code == 101) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                }
            }, (call, t) -> HHSoftTipUtils.getInstance().dismissProgressDialog()));
        } else {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), "你的账号还未审核通过");
        }
    }

    /**
     * 刷新按钮旋转动画
     */
    private void rotateRefreshButton() {
        // One linear full turn in 500 ms. It only shows that a refresh started and does not wait
        // for the response.
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0, 360);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Starts every reload. Code 100 stores the profile, saves the principal flag and group id
        // only while attached, and posts a RoleChangeEvent. An approved account (status "4") with
        // both coordinates non-zero goes on to getMainInfo. Any other approved or unapproved case
        // only refreshes covers through setData(false, false). Code 101 shows no data, code 300
        // shows the group-error cover, and other codes or failures show the failed state.
        Log.e("getUserInfo", "2");
        callback.locationPermission(true);
        String userId = UserInfoUtils.getUserID(getPageContext());
        UserDataManager.getUserInfoByUserId(userId, (call, response) -> {
            if (100 == response.code) {
                userInfo = response.object;
                if (isAdded()) {
                    SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.IS_PRINCIPAL, userInfo.getIsPrincipal() ? "1" : "0");
                    SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.GROUP_ID, userInfo.getGroupId() + "");
                }
                EventBus.getDefault().post(new RoleChangeEvent(1));

                if ("4".equals(userInfo.getApproveStatus())) {
                    // Reset before setData, because a ban cover chosen there can still lower it to
                    // "2".
                    isCanUsed = "1";
                    if (mLongitude == 0.0 || mLatitude == 0.0) {// 没有获取到经纬度
                        if (isAdded()) {
                            setData(false, false);
                        }
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                    } else {
                        getMainInfo();
                    }
                } else {
                    if (isAdded()) {
                        setData(false, false);
                    }
                    loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                }
            } else if (101 == response.code) {
                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
            } else if (300 == response.code) {// 分组信息错误
                if (isAdded()) {
                    setData(false, true);
                }
                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
            } else {
                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            }
        }, (call, throwable) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED));
    }

    /**
     * Fetches the home index with the current coordinates, grabbing filter and sort order. On code
     * 100, the filter lists are built before setData, because setData reveals the filter controls,
     * whose click handlers copy those lists. setData runs only while attached, but the load state
     * is updated either way.
     */
    private void getMainInfo() {
        Log.e("getMainInfo", "3");
        String userId = UserInfoUtils.getUserID(getPageContext());
        UserDataManager.homeIndex(mLongitude + "", mLatitude + "", "1", "0", userId,
                robTypeId.toString(), orderType, (call, response) -> {
                    if (response.code == 100) {
                        mainPageInfo = response.object;
                        initButInfoList();
                        isFirstLoad = false;
                        if (isAdded()) {
                            setData(true, false);
                        }
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                    } else if (response.code == 101) {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);

                    } else {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);

                    }
                }, (call, throwable) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED));
    }

    /**
     * 将各选项卡数量重置为0并显示城市
     */
    private void failureGroup() {
        // Does the same reset as the start of setData: zero counts on all four tabs, and the city
        // or the locating placeholder.
        for (int i = 0; i < 4; ++i) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (i == 0) {
                radioButton.setText(String.format(getString(R.string.rob_ordering_num), "0"));
            } else if (i == 1) {
                radioButton.setText(String.format(getString(R.string.ranking_num), "0"));
            } else if (i == 2) {
                radioButton.setText(String.format(getString(R.string.detailing_num), "0"));
            } else {
                radioButton.setText(String.format(getString(R.string.already_complent_num), "0"));
            }
        }
        if (!TextUtils.isEmpty(mCity)) {
            addressTextView.setText(mCity);
        } else {
            addressTextView.setText("定位中...");
        }
    }

    /**
     * 得到OrderListFragment中传递过来的RadioButton
     *
     * @param tag int
     * @return RadioButton
     */
    public RadioButton getMainRb(int tag) {
        // Used by the order lists' callbacks to reach a tab by index; the result is cast without a
        // type check.
        return (RadioButton) radioGroup.getChildAt(tag);
    }

    /**
     * Worker information was submitted (repairId "0", which the order lists ignore): the covers
     * follow the new approval status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(RefreshOrderEvent event) {
        if ("0".equals(event.repairId)) {
            getUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFollowState(RefreshOrderCountChangeEvent event) {
        Log.e("refreshFollowState", "1");
        if (TextUtils.isEmpty(mCity)) {
            return;
        }
        String userId = UserInfoUtils.getUserID(getPageContext());
        UserDataManager.homeIndex(mLongitude + "", mLatitude + "", "1", "0",
                userId, robTypeId.toString(), orderType,
                (call, response) -> {
                    if (response.code == 100) {
                        setRadioGroup(response.object);
                    }
                }, (call, throwable) -> {
                });
    }
}
