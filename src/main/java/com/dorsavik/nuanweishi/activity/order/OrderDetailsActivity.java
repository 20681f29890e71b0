/*
 * Shows one repair order in one of four layouts and starts the follow-up actions on it. onCreate
 * reads repairId and orderType from the intent and builds the views. onPageLoad fetches the order
 * into info and calls setData, which picks a layout by orderType, fills the views, starts at most
 * one countdown timer and rebuilds the history timeline through addCommentView. onClick either
 * opens a sign, confirm, give-up or redeploy page for a result or calls a queue endpoint.
 * onActivityResult reloads the order after a successful return. The shared state that ties these
 * steps together is info, mList and the timer fields.
 */
package com.dorsavik.nuanweishi.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvirix.customview.pulltorefresh.ObservableScrollView;
import com.zenvirix.customview.pulltorefresh.PullToRefreshBase;
import com.zenvirix.customview.pulltorefresh.PullToRefreshScrollView;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.RefreshOrderCountChangeEvent;
import com.dorsavik.nuanweishi.model.AwardAmountDetailInfo;
import com.dorsavik.nuanweishi.model.OrderInfo;
import com.dorsavik.nuanweishi.utils.MapNaviUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;
import com.dorsavik.nuanweishi.view.ImageGridView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 抢单订单详情
 *
 */

public class OrderDetailsActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {
    /**
     * onCreate assigns the newest instance here, which gives other classes a static handle on the
     * open page.
     */
    public static OrderDetailsActivity instance;

    /**
     * Timeline rows that addCommentView appended to contentLinear. setData removes each of them
     * before rebuilding, so a pull-to-refresh or a reload does not stack a second copy of the
     * history under the first.
     */
    private List<View> mList = new ArrayList<>();

    /**
     * Pull-to-refresh wrapper around the page body. Its refresh gesture calls onPageLoad, and both
     * load callbacks call onRefreshComplete, so the spinner stops after a success and after a
     * failure.
     */
    private PullToRefreshScrollView scrollView;

    /**
     * Order id from the launching intent's "repairId" extra. It is sent with the detail, queue and
     * cancel-give-up requests, while the child pages receive info.getRepairId() from the loaded
     * order.
     */
    private String repairId;
    /**
     * Value of the "orderType" extra that setData switches on. "4" gives a read-only layout with a
     * price breakdown, "3" gives countdowns with sign and confirm actions, "2" gives the queue
     * layout, and any other value gives the grab layout.
     */
    private String orderType;

    //签到申请
    private static final int REQUEST_CODE_SIGN = 11;
    //完成确认
    private static final int REQUEST_CODE_SURE_COMPLENT = 12;
    //开启GPS定位
    private static int REQUEST_GPS_CODE = 13;

    /**
     * Set only when a detail response has code 100. Click handlers and onActivityResult read it,
     * and the buttons they serve are laid out by setData after it is set.
     */
    private OrderInfo info;

    /**
     * Row holding the hour, minute and second boxes. setData shows it, hides it, or makes it
     * INVISIBLE so that it keeps its space.
     */
    private LinearLayout cutdownLinearLayout;
    /**
     * Container that receives the timeline rows tracked in mList.
     */
    private LinearLayout contentLinear;
    /**
     * Bottom action bar. It is hidden in the read-only layout and visible in the other three.
     */
    private LinearLayout bottomLinear;
    private TextView orderSignStateTextView;
    private TextView urgentTextView;
    private TextView orderOtherTextView;
    private TextView hourTextView;
    private TextView minTextView;
    private TextView secTextView;
    private TextView giveUpStateTextView;
    private TextView receiveTimeTextView;
    private TextView detailsAddressTextView;
    private TextView detailsAddressNavTextView;
    private TextView orderTypeTextView;
    private TextView customerTelTextView;
    private LinearLayout customerTelLinearLayout;
    private TextView awardAmountDetailTextView;
    private TextView discountTextView;
    private TextView orderSnTextView;
    private TextView orderNameTextView;
    private TextView orderPriceTextView;
    private TextView buildingNameTextView;
    private TextView buildingNameNavTextView;
    private ImageView customerServiceImageView;
    private TextView distanceTextView;
    private TextView bugDetailTextview;
    private TextView oneTelTextView;
    /**
     * Depending on the give-up status, this opens the give-up page or asks to withdraw a pending
     * give-up.
     */
    private TextView cancelGiveUpTextView;
    //确认完成或签到
    private TextView sureOrSignTextView;
    /**
     * Main bottom button. Its label and the action onClick takes both depend on the order status
     * and the queue status.
     */
    private TextView buttomTextView;
    private TextView smallGiveUpTextView;
    /**
     * Shown only in the status 4 layout, and only to users whose isPrincipal value is "1". It
     * opens the redeploy page.
     */
    private TextView redeployTextView;
    /**
     * One timer shared by showOverTime, showCutDownTime and showCutDownTimeAndOver. Each of them
     * cancels the old timer first, so only one ticking display writes to the hour, minute and
     * second views at a time.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Caption beside the timer boxes. It switches to the overtime text when the sign countdown
     * runs out.
     */
    private TextView cutdownOrOverTextView;
    private TextView timeTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The header is restyled with a coloured background, a white back icon and a white title,
        // and the divider line under it is hidden.
        topViewManager().topView().setBackground(getDrawable(R.drawable.shape_bg_red_yellow));
        topViewManager().lineViewVisibility(View.GONE);
        topViewManager().backTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_white, 0, 0, 0);
        topViewManager().titleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));

        // The extras are read before initView and the first load because onPageLoad sends repairId
        // and setData branches on orderType.
        repairId = getIntent().getStringExtra("repairId");
        orderType = getIntent().getStringExtra("orderType");
        initView();
        initListener();
        // Tapping the no-data view puts the page back into the loading state, the same state that
        // the next line sets for the first load.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);

        // A pull-down calls onPageLoad directly, and the load callbacks end the refresh animation
        // in every outcome.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObservableScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                onPageLoad();
            }
        });

    }

    /**
     * Inflates the detail layout into the base container, binds every view field, and floats a
     * customer service icon over the content. It must run before initListener, which attaches
     * click handlers to these fields.
     */
    private void initView() {
        View contentView = View.inflate(getPageContext(), R.layout.activity_order_detail, null);
        containerView().addView(contentView);

        scrollView = getViewByID(contentView, R.id.tv_order_details_scrollview);


        orderSnTextView = getViewByID(contentView, R.id.tv_order_details_sn);
        orderSignStateTextView = getViewByID(contentView, R.id.tv_order_details_state);
        urgentTextView = getViewByID(contentView, R.id.tv_order_details_urgent);
        orderOtherTextView = getViewByID(contentView, R.id.tv_order_details_other);
        cutdownLinearLayout = getViewByID(contentView, R.id.ll_cut_down_time);
        cutdownOrOverTextView = getViewByID(contentView, R.id.tv_cutdown_or_over);
        hourTextView = getViewByID(contentView, R.id.tv_cut_down_time_hour);
        minTextView = getViewByID(contentView, R.id.tv_cut_down_time_min);
        secTextView = getViewByID(contentView, R.id.tv_cut_down_time_sec);
        giveUpStateTextView = getViewByID(contentView, R.id.tv_details_give_up_state);
        orderNameTextView = getViewByID(contentView, R.id.tv_order_details_name);
        orderPriceTextView = getViewByID(contentView, R.id.tv_order_details_price);
        receiveTimeTextView = getViewByID(contentView, R.id.tv_order_details_receive_time);
        detailsAddressTextView = getViewByID(contentView, R.id.tv_order_details_address);
        detailsAddressNavTextView = getViewByID(contentView, R.id.tv_order_details_address_navigation);
        orderTypeTextView = getViewByID(contentView, R.id.tv_order_details_type);
        distanceTextView = getViewByID(contentView, R.id.tv_order_details_distance);
        buildingNameTextView = getViewByID(contentView, R.id.tv_order_details_building_name);
        buildingNameNavTextView = getViewByID(contentView, R.id.tv_order_details_building_navigation);
        customerTelLinearLayout = getViewByID(contentView, R.id.ll_order_details_customer_phone);
        customerTelTextView = getViewByID(contentView, R.id.tv_order_details_customer_phone);
        awardAmountDetailTextView = getViewByID(contentView, R.id.tv_order_detail_amount);
        discountTextView = getViewByID(contentView, R.id.tv_order_detail_discount);
        oneTelTextView = getViewByID(contentView, R.id.tv_order_details_one_tel);
        bugDetailTextview = getViewByID(contentView, R.id.tv_order_details_bug);
        cancelGiveUpTextView = getViewByID(contentView, R.id.tv_order_details_cancel_give_up);
        sureOrSignTextView = getViewByID(contentView, R.id.tv_order_details_sure_or_sign);
        buttomTextView = getViewByID(contentView, R.id.tv_order_details_buttom);
        smallGiveUpTextView = getViewByID(contentView, R.id.order_details_small_give_up);
        redeployTextView = getViewByID(contentView, R.id.tv_order_details_redeploy);

        // The service icon is built in code rather than in the layout, and it is added to
        // containerView after the inflated content.
        customerServiceImageView = new ImageView(getPageContext());
        customerServiceImageView.setImageDrawable(getDrawable(R.drawable.order_details_customer_sever));

        contentLinear = getViewByID(contentView, R.id.tv_order_detail_content);
        bottomLinear = getViewByID(contentView, R.id.tv_order_details_bottom);
        timeTextView = getViewByID(contentView, R.id.tv_order_detail_time);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // FrameLayout params place the icon 150dp up from the bottom and 15dp in from the right,
        // using bottom and right gravity.
        params.bottomMargin = HHSoftDensityUtils.dip2px(getPageContext(), 150);
        params.rightMargin = HHSoftDensityUtils.dip2px(getPageContext(), 15);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        containerView().addView(customerServiceImageView, params);
    }

    /**
     * Every clickable view routes to this activity's onClick, which switches on the view id.
     */
    private void initListener() {
        detailsAddressNavTextView.setOnClickListener(this);
        buildingNameNavTextView.setOnClickListener(this);
        oneTelTextView.setOnClickListener(this);
        customerServiceImageView.setOnClickListener(this);
        cancelGiveUpTextView.setOnClickListener(this);
        sureOrSignTextView.setOnClickListener(this);
        buttomTextView.setOnClickListener(this);
        customerTelLinearLayout.setOnClickListener(this);
        oneTelTextView.setOnClickListener(this);
        smallGiveUpTextView.setOnClickListener(this);
        redeployTextView.setOnClickListener(this);

    }

    /**
     * Fetches the order using the stored user coordinates, repairId and the user id, registered
     * under the key "getToJoinOrderDetail". Code 100 stores the order, renders it and shows the
     * content. Code 101 shows the no-data view, and a tap on that view sets the loading state
     * again. Any other code, or a network failure, shows the failed view.
     */
    @Override
    protected void onPageLoad() {
        String longitude = UserInfoUtils.getLng(getPageContext());
        String latitude = UserInfoUtils.getLat(getPageContext());
        addRequestCallToMap("getToJoinOrderDetail",
                UserDataManager.getOrderDetail(longitude + "", latitude + "",
                        repairId, UserInfoUtils.getUserID(getPageContext()),
                        (call, response) -> {
                            scrollView.onRefreshComplete();
                            if (response.code == 100) {
                                info = response.object;
                                // The loaded object is changed before setData reads it. For
                                // example, giveUpStatus "2" with orderStatus "4" becomes
                                // orderStatus "8", so the status checks that follow see 8.
                                if ("2".equals(info.getGiveUpStatus())) {
                                    info.setOrderStatus("8");
                                }
                                //设置界面数据
                                setData();
                                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                            } else if (response.code == 101) {
                                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
                            } else {
                                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                            }

                        }, (call, e) -> {
                            scrollView.onRefreshComplete();
                            loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                        }));

    }

    /**
     * Resets the optional badge, the price lines and redeploy, then fills the layout chosen by
     * orderType. The fields shared by all layouts are written last. The resets matter because
     * setData runs again on every reload and would otherwise keep views from the previous render.
     */
    private void setData() {
        //是否加急
        urgentTextView.setVisibility(View.GONE);
        awardAmountDetailTextView.setVisibility(View.GONE);
        discountTextView.setVisibility(View.GONE);
        orderPriceTextView.setText(getRmbPrice(info.getOrderReward()));
        redeployTextView.setVisibility(View.GONE);

        // Urgent code "1" shows one badge text and "2" shows another. Any other value leaves the
        // badge hidden by the reset above.
        if ("1".equals(info.getUrgent())) {
            urgentTextView.setVisibility(View.VISIBLE);
            urgentTextView.setText("紧急");
        }
        if ("2".equals(info.getUrgent())) {
            urgentTextView.setVisibility(View.VISIBLE);
            urgentTextView.setText("投诉");
        }
        // Read-only layout. Every action button and the countdown row are hidden, the bottom bar
        // is GONE, and the scroll view's bottom margin is set to 0 to match the hidden bar.
        if ("4".equals(orderType)) {
            orderSignStateTextView.setVisibility(View.GONE);
            giveUpStateTextView.setVisibility(View.GONE);
            receiveTimeTextView.setVisibility(View.VISIBLE);
            detailsAddressTextView.setVisibility(View.GONE);
            detailsAddressNavTextView.setVisibility(View.GONE);
            detailsAddressTextView.setText(info.getEstateAddress());
            orderTypeTextView.setVisibility(View.VISIBLE);
            customerTelLinearLayout.setVisibility(View.GONE);
            buildingNameTextView.setVisibility(View.VISIBLE);
            buildingNameNavTextView.setVisibility(View.VISIBLE);
            buildingNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_gray, 0, 0, 0);
            distanceTextView.setVisibility(View.GONE);
            customerTelTextView.setVisibility(View.GONE);
            customerServiceImageView.setVisibility(View.GONE);
            receiveTimeTextView.setText(String.format(getString(R.string.withdrawal_order_receiving_orders), info.getDispatchTime()));
            customerTelTextView.setText(String.format(getString(R.string.user_tel_num), info.getFollowUpCall()));
            cancelGiveUpTextView.setVisibility(View.GONE);
            sureOrSignTextView.setVisibility(View.GONE);
            buttomTextView.setVisibility(View.GONE);
            smallGiveUpTextView.setVisibility(View.GONE);
            cutdownLinearLayout.setVisibility(View.GONE);
            bottomLinear.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) scrollView.getLayoutParams()).bottomMargin = 0;

            // Dispatch type maps -1, 0, 1 and 2 to four labels. Any other value, including empty
            // or null, falls through to the group dispatch label. The "3" layout repeats the same
            // mapping.
            if ("-1".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.timeout_dispatch);
            } else if ("0".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.redeploy_dispatch);
            } else if ("1".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.manual_dispatch);
            } else if ("2".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.system_dispatch);
            } else {
                orderTypeTextView.setText(R.string.group_dispatch);
            }

            // Give-up status is checked first, so "2" or "6" overrides any order status. Otherwise
            // order status 6 or 7, then 8, then 10 (split by finance approval "1"), then 11, then
            // 12 each get their own title, and every other status gets the finished title.
            if ("2".equals(info.getGiveUpStatus()) || "6".equals(info.getGiveUpStatus())) {
                topViewManager().titleTextView().setText(R.string.give_up_order_examine_pass);
            } else if ("6".equals(info.getOrderStatus()) || "7".equals(info.getOrderStatus())) {
                topViewManager().titleTextView().setText(R.string.order_checking);
            } else if ("8".equals(info.getOrderStatus())) {
                //已超时
                topViewManager().titleTextView().setText(R.string.already_over_time_sign);
            } else if ("10".equals(info.getOrderStatus())) {
                //是否通过审核
                if ("1".equals(info.getFinanceApproveStatus())) {
                    topViewManager().titleTextView().setText(R.string.complent_cw_pass);
                } else {
                    topViewManager().titleTextView().setText(R.string.complent_cw_no_pass);
                }
            } else if ("11".equals(info.getOrderStatus())) {
                topViewManager().titleTextView().setText(R.string.replace_order);
            } else if ("12".equals(info.getOrderStatus())) {
                topViewManager().titleTextView().setText(R.string.already_over_time_rob);
            } else {
                topViewManager().titleTextView().setText(R.string.order_finished);
            }

            // Finance-approved completed orders show the withdraw cash as the main price. The
            // breakdown lists the order reward first, then the discount and the award items.
            if ("10".equals(info.getOrderStatus()) && "1".equals(info.getFinanceApproveStatus())) {
                orderPriceTextView.setText(getRmbPrice(info.getWithdrawCash()));

                awardAmountDetailTextView.setVisibility(View.VISIBLE);

                // An empty or unparsable reward becomes 0.0 through the default argument. Two is
                // passed as the decimal count when the value is appended.
                double orderReward = TurnsUtils.convertToDouble(info.getOrderReward(), 0.0);

                StringBuffer buffer = new StringBuffer();
                buffer.append("订单佣金: ").append(TurnsUtils.setDecimalCount(orderReward, 2));


                // The discount line appears only when the text is non-empty and parses to a
                // non-zero number. Positive values use the good-result format and negative values
                // the bad-result format, and both receive the raw string. For example, "-5"
                // appends one line built from withdrawal_order_bad_result with -5.
                if (!TextUtils.isEmpty(info.getDiscount()) && TurnsUtils.getDouble(info.getDiscount(), 0.0) != 0) {
                    buffer.append("\n");

                    if (TurnsUtils.getDouble(info.getDiscount(), 0.0) > 0) {
                        buffer.append(String.format(getPageContext().getString(R.string.withdrawal_order_good_result), info.getDiscount()));
                    } else {
                        buffer.append(String.format(getPageContext().getString(R.string.withdrawal_order_bad_result), info.getDiscount()));
                    }
                }

                // With no award detail, the breakdown shows the reward and discount lines only.
                // Each JSON item adds one "label: value" line.
                if (info.getAwardAmountDetail() != null) {
                    // The award detail is a JSON array parsed through a TypeToken, so Gson builds
                    // AwardAmountDetailInfo elements. An item whose label is x and whose value is
                    // 3 adds the line "x: 3" after the reward and discount lines.
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AwardAmountDetailInfo>>() {
                    }.getType();
                    ArrayList<AwardAmountDetailInfo> itemList = gson.fromJson(info.getAwardAmountDetail(), type);
                    for (AwardAmountDetailInfo bean : itemList) {
                        buffer.append("\n").append(bean.getDictLabel()).append(": ").append(bean.getDictValue());
                    }
                }
                awardAmountDetailTextView.setText(buffer.toString());


            } else if (!"6".equals(info.getOrderStatus()) && !"7".equals(info.getOrderStatus())) {
                orderPriceTextView.setText(getRmbPrice("0"));

                awardAmountDetailTextView.setVisibility(View.VISIBLE);

                double orderReward = TurnsUtils.convertToDouble(info.getOrderReward(), 0.0);

                StringBuffer buffer = new StringBuffer();
                buffer.append("订单佣金: ").append(TurnsUtils.setDecimalCount(orderReward, 2)).append("\n");
                buffer.append("未完成: ").append(TurnsUtils.setDecimalCount(-orderReward, 2));

                awardAmountDetailTextView.setText(buffer.toString());
            }

            // Removes the previous render's timeline rows. The list is then replaced with a new
            // one, and addCommentView fills it as it appends the fresh rows.
            for (View view : mList) {
                contentLinear.removeView(view);
            }

            mList = new ArrayList<>();
            addCommentView();

        } else if ("3".equals(orderType)) {
            // In-progress layout. The countdown boxes start with the black background, the address
            // and its navigation link are shown, and the order status then chooses one of three
            // sub-layouts: 9, 4, and everything else.
            topViewManager().titleTextView().setText(R.string.detailing);
            orderSignStateTextView.setVisibility(View.VISIBLE);

            hourTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_black_corner_2));
            minTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_black_corner_2));
            secTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_black_corner_2));
            giveUpStateTextView.setVisibility(View.GONE);
            receiveTimeTextView.setVisibility(View.VISIBLE);
            detailsAddressTextView.setVisibility(View.VISIBLE);
            detailsAddressNavTextView.setVisibility(View.VISIBLE);
            detailsAddressTextView.setText(info.getEstateAddress());
            orderTypeTextView.setVisibility(View.VISIBLE);
            customerTelLinearLayout.setVisibility(View.VISIBLE);
            buildingNameTextView.setVisibility(View.VISIBLE);
            buildingNameNavTextView.setVisibility(View.GONE);
            buildingNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_gray, 0, 0, 0);
            distanceTextView.setVisibility(View.VISIBLE);
            customerServiceImageView.setVisibility(View.GONE);
            receiveTimeTextView.setText(String.format(getString(R.string.withdrawal_order_receiving_orders), info.getDispatchTime()));
            customerTelTextView.setText(String.format(getString(R.string.user_tel_num), info.getFollowUpCall()));
            cancelGiveUpTextView.setVisibility(View.GONE);
            smallGiveUpTextView.setVisibility(View.GONE);
            bottomLinear.setVisibility(View.VISIBLE);

            if ("-1".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.timeout_dispatch);
            } else if ("0".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.redeploy_dispatch);
            } else if ("1".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.manual_dispatch);
            } else if ("2".equals(info.getDispatchType())) {
                orderTypeTextView.setText(R.string.system_dispatch);
            } else {
                orderTypeTextView.setText(R.string.group_dispatch);
            }

            // Status 9 shows the need-information label and only the sure-or-sign button, which
            // onClick sends to the confirm page with type "1". A completion countdown of 0 or
            // more, where unparsable also counts as 0, starts showCutDownTime. A negative
            // countdown makes the row INVISIBLE.
            if ("9".equals(info.getOrderStatus())) {
                orderSignStateTextView.setText(R.string.need_information);
                cancelGiveUpTextView.setVisibility(View.GONE);
                sureOrSignTextView.setVisibility(View.VISIBLE);
                sureOrSignTextView.setText(R.string.need_information);
                buttomTextView.setVisibility(View.GONE);
                smallGiveUpTextView.setVisibility(View.GONE);
                hourTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                minTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                secTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                if (TurnsUtils.getInt(info.getFinishedCountdown(), 0) >= 0) {
                    cutdownLinearLayout.setVisibility(View.VISIBLE);
                    showCutDownTime(info.getFinishedCountdown());
                } else {
                    cutdownLinearLayout.setVisibility(View.INVISIBLE);
                    orderOtherTextView.setVisibility(View.VISIBLE);
                }

                orderOtherTextView.setVisibility(View.VISIBLE);
            } else if ("4".equals(info.getOrderStatus())) {
                orderSignStateTextView.setText(R.string.wait_sign);
                cancelGiveUpTextView.setVisibility(View.GONE);
                smallGiveUpTextView.setVisibility(View.VISIBLE);
                buttomTextView.setVisibility(View.VISIBLE);
                buttomTextView.setText(R.string.punch_sign);
                sureOrSignTextView.setVisibility(View.GONE);

                //判断是不是负责人
                if ("1".equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
                    redeployTextView.setVisibility(View.VISIBLE);
                }


                if (TurnsUtils.getInt(info.getSignCountdown(), 0) > 0) {
                    cutdownLinearLayout.setVisibility(View.VISIBLE);
                    showCutDownTimeAndOver(info.getSignCountdown());
                } else {
                    hourTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                    minTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                    secTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                    orderSignStateTextView.setText(R.string.already_over_time_sign);
                    cutdownOrOverTextView.setText(R.string.already_over_time_num);
                    cutdownLinearLayout.setVisibility(View.VISIBLE);
                    showOverTime(info.getSignCountdown());
                }

                // Give-up status rearranges the buttons. Empty hides the give-up note. "1" swaps
                // the bottom button for cancel-give-up plus a sign button. "2" changes only the
                // note. "3" and any other value restore the give-up button and the bottom button.
                if (TextUtils.isEmpty(info.getGiveUpStatus())) {
                    giveUpStateTextView.setVisibility(View.GONE);
                    orderOtherTextView.setVisibility(View.GONE);
                } else {
                    if ("1".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.give_up_order_examineine);
                        giveUpStateTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
                        cancelGiveUpTextView.setText(R.string.cancel_give_up_order);
                        smallGiveUpTextView.setVisibility(View.GONE);
                        cancelGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.GONE);
                        sureOrSignTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setText(R.string.punch_sign);
                    } else if ("2".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.give_up_order_examine_pass);
                        giveUpStateTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
                    } else if ("3".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.too_give_up_order);
                        cancelGiveUpTextView.setVisibility(View.GONE);
                        smallGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setVisibility(View.GONE);
                    } else {
                        giveUpStateTextView.setText(R.string.give_up_order_examine_failed);
                        cancelGiveUpTextView.setVisibility(View.GONE);
                        smallGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setVisibility(View.GONE);
                    }
                    giveUpStateTextView.setVisibility(View.VISIBLE);
                    orderOtherTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other status in this layout waits for completion. The bottom button becomes
                // confirm-complete, the boxes turn red, and the completion countdown runs as it
                // does for status 9.
                orderSignStateTextView.setText(R.string.wait_complent);
                cancelGiveUpTextView.setVisibility(View.GONE);
                sureOrSignTextView.setVisibility(View.GONE);
                buttomTextView.setText(R.string.confirm_complete_sign);
                buttomTextView.setVisibility(View.VISIBLE);
                smallGiveUpTextView.setVisibility(View.VISIBLE);

                hourTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                minTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                secTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_red_corner_2));
                if (TurnsUtils.getInt(info.getFinishedCountdown(), 0) >= 0) {
                    cutdownLinearLayout.setVisibility(View.VISIBLE);
                    showCutDownTime(info.getFinishedCountdown());
                } else {
                    cutdownLinearLayout.setVisibility(View.INVISIBLE);
                    orderOtherTextView.setVisibility(View.VISIBLE);
                }

                // Mirrors the status 4 give-up handling with two differences: a pending give-up
                // ("1") puts confirm-complete on the side button, and with no give-up the
                // other-info line stays visible.
                if (TextUtils.isEmpty(info.getGiveUpStatus())) {
                    giveUpStateTextView.setVisibility(View.GONE);
                    orderOtherTextView.setVisibility(View.VISIBLE);
                } else {
                    if ("1".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.give_up_order_examineine);
                        giveUpStateTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
                        cancelGiveUpTextView.setText(R.string.cancel_give_up_order);
                        smallGiveUpTextView.setVisibility(View.GONE);
                        cancelGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.GONE);
                        sureOrSignTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setText(R.string.confirm_complete_sign);
                    } else if ("2".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.give_up_order_examine_pass);
                        giveUpStateTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_base_color));
                    } else if ("3".equals(info.getGiveUpStatus())) {
                        giveUpStateTextView.setText(R.string.too_give_up_order);
                        cancelGiveUpTextView.setVisibility(View.GONE);
                        smallGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setVisibility(View.GONE);
                    } else {
                        giveUpStateTextView.setText(R.string.give_up_order_examine_failed);
                        cancelGiveUpTextView.setVisibility(View.GONE);
                        smallGiveUpTextView.setVisibility(View.VISIBLE);
                        buttomTextView.setVisibility(View.VISIBLE);
                        sureOrSignTextView.setVisibility(View.GONE);
                    }
                    giveUpStateTextView.setVisibility(View.VISIBLE);
                    orderOtherTextView.setVisibility(View.VISIBLE);
                }
            }

            // Same timeline rebuild as in the read-only layout. The queue and grab layouts skip
            // it.
            for (View view : mList) {
                contentLinear.removeView(view);
            }

            mList = new ArrayList<>();
            addCommentView();

        } else if (orderType.equals("2")) {
            // Queue layout. Status 2 with queue status 1 shows the queue position and an
            // exit-queue button label. Anything else shows a failure note and a delete label.
            topViewManager().titleTextView().setText(R.string.ranking);
            orderSignStateTextView.setVisibility(View.VISIBLE);
            orderSignStateTextView.setText(R.string.ranking);
            giveUpStateTextView.setVisibility(View.GONE);
            receiveTimeTextView.setVisibility(View.GONE);
            detailsAddressTextView.setVisibility(View.GONE);
            detailsAddressNavTextView.setVisibility(View.GONE);
            orderTypeTextView.setVisibility(View.GONE);
            customerTelLinearLayout.setVisibility(View.GONE);
            buildingNameTextView.setVisibility(View.VISIBLE);
            buildingNameNavTextView.setVisibility(View.VISIBLE);
            distanceTextView.setVisibility(View.VISIBLE);
            customerServiceImageView.setVisibility(View.GONE);
            smallGiveUpTextView.setVisibility(View.INVISIBLE);
            bottomLinear.setVisibility(View.VISIBLE);
            buildingNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_green, 0, 0, 0);
            distanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_yellow, 0, 0, 0);

            if ("1".equals(info.getQueueStatus()) && "2".equals(info.getOrderStatus())) {
                // People still needed equals the minimum people minus the current queue count,
                // each parsed with 0 as the default. For example, a minimum of 5 and a count of 3
                // give "2".
                String diffNum = "" + (TurnsUtils.getInt(info.getMinOrderPeople(), 0) - TurnsUtils.getInt(info.getQueueCount(), 0));
                SpannableStringBuilder spannableQueueNumAndDisNum = new SpannableStringBuilder(
                        String.format(getPageContext().getString(R.string.queue_num_and_dis_num), info.getQueueCount(), diffNum));

                // The colour spans use fixed offsets into the formatted queue_num_and_dis_num
                // text: the count from index 4 and the difference from index 9. With count "3" and
                // difference "2", the ranges [4,5) and [9,10) are coloured.
                spannableQueueNumAndDisNum.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(),
                                R.color.main_base_color)), 4, info.getQueueCount().length() + 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableQueueNumAndDisNum.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(),
                                R.color.main_base_color)), 9, 9 + diffNum.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                orderOtherTextView.setText(spannableQueueNumAndDisNum);
                buttomTextView.setText(R.string.exit_rank);
            } else {
                orderOtherTextView.setText(R.string.rob_failed);
                buttomTextView.setText(R.string.delete);
            }
        } else {
            // Grab layout for any other orderType: no timeline and no timer. The bottom button is
            // labelled rob_order, and onClick sends it to robOrder when the order status is 2 and
            // the queue status is not 1.
            topViewManager().titleTextView().setText(R.string.rob_ordering);
            orderSignStateTextView.setVisibility(View.GONE);
            giveUpStateTextView.setVisibility(View.GONE);
            receiveTimeTextView.setVisibility(View.GONE);
            detailsAddressTextView.setVisibility(View.GONE);
            orderTypeTextView.setVisibility(View.GONE);
            customerTelLinearLayout.setVisibility(View.GONE);
            buildingNameTextView.setVisibility(View.VISIBLE);
            distanceTextView.setVisibility(View.VISIBLE);
            buildingNameNavTextView.setVisibility(View.VISIBLE);
            detailsAddressNavTextView.setVisibility(View.GONE);
            buildingNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_green, 0, 0, 0);
            distanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order_yellow, 0, 0, 0);
            customerServiceImageView.setVisibility(View.GONE);
            buttomTextView.setText(R.string.rob_order);
            smallGiveUpTextView.setVisibility(View.INVISIBLE);
            bottomLinear.setVisibility(View.VISIBLE);
        }
        // These fields are written for every layout, after the branch-specific setup.
        orderSnTextView.setText(String.format(getPageContext().getString(R.string.order_sn_is), info.getRepairId()));
        orderNameTextView.setText(info.getTypeName());
        buildingNameTextView.setText(String.format(getPageContext().getString(R.string.building_name), info.getEstateName()));
        // The raw distance is divided by 1000 before formatting, so 2500 reaches the format as
        // 2.5. An empty or unparsable distance becomes 0.
        DecimalFormat df = new DecimalFormat("*00.0");
        float dis = TurnsUtils.getFloat(info.getDistance(), 0);
        String distance = df.format(dis / 1000);
        distanceTextView.setText(String.format(getPageContext().getString(R.string.distance_num), distance));

        bugDetailTextview.setText(info.getBugDetail());

    }

    /**
     * Builds one timeline row for each history node, skipping nodes with id "start" and
     * "placeAnOrder". Each row is appended to contentLinear and recorded in mList so the next
     * render can remove it. Row styling depends on position: the last row has no bottom line, the
     * first row (when it is not also the last) is highlighted, and the rows in between are greyed.
     */
    private void addCommentView() {
        //历史节点
        List<OrderInfo.OrderNode> historyNodes = new ArrayList<>();

        // Null or empty history leaves the filtered list empty, so no rows are added.
        if (info.getHistoryNodes() != null && info.getHistoryNodes().size() > 0) {
            for (int i = 0; i < info.getHistoryNodes().size(); i++) {
                OrderInfo.OrderNode node = info.getHistoryNodes().get(i);
                if (!"start".equals(node.getNodeId()) && !"placeAnOrder".equals(node.getNodeId())) {
                    historyNodes.add(node);
                }
            }
        }
        for (OrderInfo.OrderNode item : historyNodes) {
            View view = View.inflate(getPageContext(), R.layout.order_detail_commit_view, null);
            TextView titleTextView = view.findViewById(R.id.tv_order_detail_title);
            TextView textView = view.findViewById(R.id.tv_order_detail_text);
            TextView timeTextView = view.findViewById(R.id.tv_order_detail_time);
            titleTextView.setText(item.getNodeName());
            timeTextView.setText(item.getEndTime());

            View top = view.findViewById(R.id.v_order_detail_flow_top);
            View center = view.findViewById(R.id.v_order_detail_flow_status);
            View bottom = view.findViewById(R.id.v_order_detail_flow_bottom);

            // Grab nodes show the comment's operate text, or the assignee nickname when operate is
            // null. Other nodes show the remark with operate appended on a new line when present.
            // For example, remark "done" with operate "ok" gives "done\nok", and an empty remark
            // gives just "ok".
            if ("GrabAnOrder".equals(item.getNodeId())) {
                textView.setText(item.getComment().getOperate() == null ? item.getAssigneeNickName() : item.getComment().getOperate());
                bottom.setVisibility(View.GONE);
            } else {
                textView.setText(item.getComment().getRemark());

                if (item.getComment().getOperate() != null) {
                    textView.setText(TextUtils.isEmpty(item.getComment().getRemark()) ? item.getComment().getOperate() : item.getComment().getRemark() + "\n" + item.getComment().getOperate());
                }

                bottom.setVisibility(View.VISIBLE);
            }


            //最后一个节点不显示底部线条
            if (historyNodes.size() - 1 == historyNodes.indexOf(item)) {
                bottom.setVisibility(View.GONE);
            } else {
                bottom.setVisibility(View.VISIBLE);

                // First row of several. The title and text get the base colour and the top
                // connector turns white. The text is cleared and replaced, so an "end" node shows
                // no text and a green dot, while any other node reads 待处理, followed by operate
                // when present.
                if (historyNodes.indexOf(item) == 0) {
                    titleTextView.setTextColor(ContextCompat.getColor(this, R.color.main_base_color));
                    textView.setTextColor(ContextCompat.getColor(this, R.color.main_base_color));
                    top.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    textView.setText("");
                    if ("end".equals(item.getNodeId())) {//终点节点
                        titleTextView.setTextColor(Color.BLACK);
                        center.setBackgroundColor(ContextCompat.getColor(this, R.color.text_green));//绿色
                        center.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_green));
                    } else {//其他节点
                        textView.setText("待处理");
                        if (item.getComment().getOperate() != null) {
                            textView.setText("待处理" + "\n" + item.getComment().getOperate());
                        }

                        center.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_theme));
                    }
                } else {
                    // Middle rows get a black title, grey text, a grey top connector and a grey
                    // dot, and keep the bottom line.
                    titleTextView.setTextColor(Color.BLACK);
                    textView.setTextColor(Color.GRAY);
                    bottom.setVisibility(View.VISIBLE);
                    top.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                    center.setBackgroundColor(ContextCompat.getColor(this, R.color.text_black_hint));//灰色
                    center.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_gray));
                }

            }
            // Images arrive as a comma-separated string. Spaces are removed before splitting, so
            // "a.jpg, b.jpg" yields two entries, and each entry is used as the big, source and
            // thumbnail image. The grid spans the screen width minus 65dp with a 10dp padding
            // width.
            if (item.getComment().getSourceImgs() != null && item.getComment().getSourceImgs().length() > 0) {
                ImageGridView imageGridView = view.findViewById(R.id.tv_order_detail_image);
                imageGridView.init(new ImageGridView.Builder(getPageContext())
                        .paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10))
                        .totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) - HHSoftDensityUtils.dip2px(getPageContext(), 65)));
                List<String> images = Arrays.asList(item.getComment().getSourceImgs().replace(" ", "").split(","));
                List<GalleryUploadImageInfo> galleryItems = new ArrayList<>();
                for (String image : images) {
                    GalleryUploadImageInfo galleryItem = new GalleryUploadImageInfo();
                    galleryItem.setBigImage(image);
                    galleryItem.setSourceImage(image);
                    galleryItem.setThumbImage(image);
                    galleryItems.add(galleryItem);
                }
                imageGridView.addItems(galleryItems);
            }
            contentLinear.addView(view);
            mList.add(view);
        }
    }

    /**
     * Dispatches by view id. Every page opened here starts for a result with REQUEST_CODE_SIGN or
     * REQUEST_CODE_SURE_COMPLENT, so a RESULT_OK return reloads the order in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_order_details_address_navigation:
            case R.id.tv_order_details_building_navigation://导航
                // Both navigation links open the map chooser at the estate coordinates. The
                // in-progress layout labels the destination with the address, and the other
                // layouts use the estate name.
                if ("3".equals(orderType)) {
                    MapNaviUtils.showMapNaviWindow(getPageContext(), contentView(), info.getEstateLat(), info.getEstateLng(), info.getEstateAddress());
                } else {
                    MapNaviUtils.showMapNaviWindow(getPageContext(), contentView(), info.getEstateLat(), info.getEstateLng(), info.getEstateName());
                }

                break;
            case R.id.tv_order_details_one_tel:   //第一个电话
            case R.id.ll_order_details_customer_phone://业主电话
                // Both phone views dial the follow-up number. ACTION_DIAL opens the dialer with
                // the number filled in without placing the call.
                toTel(info.getFollowUpCall());
                break;
            case R.id.order_details_small_give_up://放弃
                // The give-up page returns under REQUEST_CODE_SURE_COMPLENT, so a successful
                // give-up reloads this page.
                intent = new Intent(getPageContext(), OrderGiveUpActivity.class);
                intent.putExtra("repairId", info.getRepairId());
                startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                break;
            // Empty give-up status opens the give-up page. Status "1" asks for confirmation and,
            // on the positive action, calls cancelUpdateOrderForRefuse. Any other status opens the
            // give-up page again.
            case R.id.tv_order_details_cancel_give_up:
                //取消放弃
                if (TextUtils.isEmpty(info.getGiveUpStatus())) {
                    intent = new Intent(getPageContext(), OrderGiveUpActivity.class);
                    intent.putExtra("repairId", info.getRepairId());
                    startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                } else {
                    if (info.getGiveUpStatus().equals("1")) {      //待审核状态
                        DialogUtils.showOptionDialog(getPageContext(), getResources().getString(R.string.is_cancel_give_up_order),
                                (dialog, action) -> {
                                    dialog.dismiss();
                                    if (HHSoftDialogActionEnum.POSITIVE == action) {
                                        cancelUpdateOrderForRefuse();   //调用取消放弃订单的接口
                                    }
                                });
                    } else {
                        intent = new Intent(getPageContext(), OrderGiveUpActivity.class);
                        intent.putExtra("repairId", info.getRepairId());
                        startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                    }
                }
                break;
            case R.id.tv_order_details_buttom:   //底部按钮
                // Status 2 leaves the queue if already queued and joins it otherwise. Status 3
                // leaves the queue, status 4 signs in, and 5 and 9 open the confirm page. Any
                // other status opens the sign page without the estate name and address extras.
                if ("2".equals(info.getOrderStatus())) {
                    if ("1".equals(info.getQueueStatus())) {
                        cancelQueue();
                    } else {
                        robOrder();
                    }
                } else if ("3".equals(info.getOrderStatus())) {
                    cancelQueue();
                } else if ("4".equals(info.getOrderStatus())) {//签到时的放弃或签到
                    // Signing needs the GPS provider to be enabled. When it is off, openGPSDialog
                    // leads to the location settings, and onActivityResult reopens the sign page
                    // on return if GPS is then on.
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsProvider) {
                        openGPSDialog();
                    } else {
                        intent = new Intent(getPageContext(), OrderSignActivity.class);
                        intent.putExtra("repairId", info.getRepairId());
                        // The sign location is the estate's coordinates, with 0 for an unparsable
                        // value, passed as a Baidu LatLng.
                        intent.putExtra("signLocation", new LatLng(TurnsUtils.getDouble(info.getEstateLat(), 0),
                                TurnsUtils.getDouble(info.getEstateLng(), 0)));
                        intent.putExtra("estateName", info.getEstateName());
                        intent.putExtra("estateAddress", info.getEstateAddress());
                        startActivityForResult(intent, REQUEST_CODE_SIGN);
                    }

                } else if ("5".equals(info.getOrderStatus()) || "9".equals(info.getOrderStatus())) {
                    // confirmType "1" marks the status-9 confirm and "0" the status-5 one. The
                    // sure-or-sign button sends the same values.
                    String state = "0";
                    if ("9".equals(info.getOrderStatus())) {
                        state = "1";
                    }
                    intent = new Intent(getPageContext(), OrderConfirmActivity.class);
                    intent.putExtra("repairId", info.getRepairId());
                    intent.putExtra("confirmType", state);
                    startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                } else {               //签完到时的放弃，完成按钮
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsProvider) {
                        openGPSDialog();
                    } else {
                        intent = new Intent(getPageContext(), OrderSignActivity.class);
                        intent.putExtra("repairId", info.getRepairId());
                        intent.putExtra("signLocation", new LatLng(TurnsUtils.getDouble(info.getEstateLat(), 0),
                                TurnsUtils.getDouble(info.getEstateLng(), 0)));
                        startActivityForResult(intent, REQUEST_CODE_SIGN);
                    }
                }
                break;
            case R.id.tv_order_details_redeploy:
                // The redeploy page gets the order id and type name, and its RESULT_OK return
                // reloads the page like the other pages started here.
                intent = new Intent(getPageContext(), OrderRedeployActivity.class);
                intent.putExtra("repairId", info.getRepairId());
                intent.putExtra("typeName", info.getTypeName());
                startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                break;
            case R.id.tv_order_details_sure_or_sign:    //完成确认
                // This button serves three cases that setData sets up: status 9 confirms with type
                // "1", status 4 signs in behind the same GPS check, and any other status confirms
                // with type "0".
                if ("9".equals(info.getOrderStatus())) {    //缺资料状态
                    intent = new Intent(getPageContext(), OrderConfirmActivity.class);
                    intent.putExtra("repairId", info.getRepairId());
                    intent.putExtra("confirmType", "1");
                    startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                } else if ("4".equals(info.getOrderStatus())) {//签到时的放弃或签到
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsProvider) {
                        openGPSDialog();
                    } else {
                        intent = new Intent(getPageContext(), OrderSignActivity.class);
                        intent.putExtra("repairId", info.getRepairId());
                        intent.putExtra("signLocation", new LatLng(TurnsUtils.getDouble(info.getEstateLat(), 0),
                                TurnsUtils.getDouble(info.getEstateLng(), 0)));
                        intent.putExtra("estateName", info.getEstateName());
                        intent.putExtra("estateAddress", info.getEstateAddress());
                        startActivityForResult(intent, REQUEST_CODE_SIGN);
                    }

                } else {    //完成状态
                    intent = new Intent(getPageContext(), OrderConfirmActivity.class);
                    intent.putExtra("repairId", info.getRepairId());
                    intent.putExtra("confirmType", "0");
                    startActivityForResult(intent, REQUEST_CODE_SURE_COMPLENT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取人民币价格
     */
    private SpannableStringBuilder getRmbPrice(String price) {
        // Prefixes the currency text from goods_rmb and sizes only index 0 at 12sp, so a
        // one-character symbol appears smaller than the amount that follows it. For example, price
        // "50" becomes the symbol followed by 50.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getPageContext().getString(R.string.goods_rmb));
        ssb.append(price);
        ssb.setSpan(new AbsoluteSizeSpan(HHSoftDensityUtils.sp2px(getPageContext(), 12)), 0,
                1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 加入排队
     */
    private void robOrder() {
        // Joins the queue for repairId behind a progress dialog. Code 100 reloads, shows a toast
        // and posts RefreshOrderCountChangeEvent for any subscribers. Code 101 only shows a toast.
        // The page finishes after any response, whatever its code. A failed call goes to
        // ResponseUtils' default handler and the page stays open.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("addOrderQueue",
                UserDataManager.addOrderQueue(UserInfoUtils.getUserID(getPageContext()), repairId, (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    if (response.code == 100) {
                        onPageLoad();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                        EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                    } else if (response.code == 101) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    }
                    finish();
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }

    /**
     * 取消排队
     */
    private void cancelQueue() {
        // Same flow as robOrder against the cancel-queue endpoint: reload, toast and event on code
        // 100, toast on 101, and finish after every response.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("cancelOrderQueue",
                UserDataManager.cancelOrderQueue(UserInfoUtils.getUserID(getPageContext()), repairId, (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    if (response.code == 100) {
                        onPageLoad();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                        EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                    } else if (response.code == 101) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    }
                    finish();
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is checked before resultCode, so a return from location settings is handled
        // whatever result it sets. If GPS is now on, the sign page opens as from the sign button.
        if (requestCode == REQUEST_GPS_CODE) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGpsProvider) {
                Intent intent = new Intent(getPageContext(), OrderSignActivity.class);
                intent.putExtra("repairId", info.getRepairId());
                intent.putExtra("signLocation", new LatLng(TurnsUtils.getDouble(info.getEstateLat(), 0),
                        TurnsUtils.getDouble(info.getEstateLng(), 0)));
                intent.putExtra("estateName", info.getEstateName());
                intent.putExtra("estateAddress", info.getEstateAddress());
                startActivityForResult(intent, REQUEST_CODE_SIGN);
            }

        } else if (resultCode == RESULT_OK) {
            // Only sign and confirm-type returns with RESULT_OK refresh the page, and cancelled
            // returns leave it as it is. The event is posted before the reload so other screens
            // can refresh their counts.
            if (requestCode == REQUEST_CODE_SIGN || requestCode == REQUEST_CODE_SURE_COMPLENT) {
                EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                onPageLoad();
            }
        }
    }

    private void toTel(String phoneNumber) {
        // Builds a tel: URI from the raw number, so "12345" becomes "tel:12345".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * 跳转到GPS启动设置页面
     */
    private void openGPSDialog() {
        // Shows a dialog that cannot be dismissed by tapping outside or pressing back. The
        // settings button opens the location source settings under REQUEST_GPS_CODE, so GPS is
        // checked again on return, and the cancel button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.open_gps_link))
                .setMessage(getString(R.string.need_gps))
                .setPositiveButton(getString(R.string.user_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_GPS_CODE);
                    }
                }).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }


    /**
     * 取消放弃受理
     */
    private void cancelUpdateOrderForRefuse() {
        // Withdraws a pending give-up for repairId. Code 100 reloads and shows a toast, and code
        // 101 only shows a toast. Unlike the queue calls, it posts no RefreshOrderCountChangeEvent
        // and does not finish the page.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("cancelOrderQueue",
                UserDataManager.CancelUpdateOrderForRefuse(UserInfoUtils.getUserID(getPageContext()), repairId, (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    if (response.code == 100) {
                        onPageLoad();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    } else if (response.code == 101) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    }
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown or overtime timer's thread with the page.
        if (timer != null) {
            // Timer.cancel discards any scheduled task, so timerTask does not need a separate
            // cancel here.
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Counts overtime up from a negative remaining-seconds value. For example, "-90" starts at 90
     * and shows 00:01:30, then 00:01:31 one second later. Ticks fire on the Timer thread, but the
     * text is set, and the counter incremented, inside hourTextView.post on the UI thread.
     */
    private void showOverTime(String time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();

        // A one-element array gives the anonymous classes a counter they can change, since
        // captured locals must be effectively final.
        final int overTime[] = {0 - TurnsUtils.getInt(time, 0)};

        timerTask = new TimerTask() {
            @Override
            public void run() {
                hourTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat df = new DecimalFormat("00");
                        String hour = df.format(overTime[0] / 3600);
                        String min = df.format(overTime[0] % 3600 / 60);
                        String sec = df.format(overTime[0] % 60);
                        hourTextView.setText(hour);
                        minTextView.setText(min);
                        secTextView.setText(sec);
                        overTime[0]++;
                    }
                });

            }
        };
        // The first tick fires at once, then one every 1000 ms. This timer never stops itself;
        // only the next show call or onDestroy cancels it.
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Counts remaining seconds down. For example, 3661 shows 01:01:01, then 01:01:00. Once the
     * counter is no longer above 0, the tick cancels the timer and leaves the last text on screen.
     * A value of 0, or an unparsable one, stops at the first tick without writing anything.
     */
    private void showCutDownTime(String time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();

        final int cancleTime[] = {TurnsUtils.getInt(time, 0)};

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (cancleTime[0] > 0) {
                    hourTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            DecimalFormat df = new DecimalFormat("00");
                            // Hours come from dividing by 3600, minutes from the remainder, and
                            // seconds from mod 60. "00" pads each part to at least two digits, so
                            // 59 seconds shows 00:00:59.
                            String hour = df.format(cancleTime[0] / 3600);
                            String min = df.format(cancleTime[0] % 3600 / 60);
                            String sec = df.format(cancleTime[0] % 60);
                            hourTextView.setText(hour);
                            minTextView.setText(min);
                            secTextView.setText(sec);
                            cancleTime[0]--;
                        }
                    });
                } else {
                    // This reads the timer field at the moment the tick runs. Cancelling from
                    // inside its own task is allowed and stops further ticks.
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    /**
     * A countdown that turns into overtime. While the counter is above 0 it behaves like
     * showCutDownTime. At 0 and below it switches the state and caption to overtime and shows the
     * negated counter, which keeps decreasing, so 0 shows 00:00:00 and -1 shows 00:00:01. The
     * timer never stops by itself.
     */
    private void showCutDownTimeAndOver(String time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();

        final int cancleTime[] = {TurnsUtils.getInt(time, 0)};

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (cancleTime[0] > 0) {
                    hourTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            DecimalFormat df = new DecimalFormat("00");
                            String hour = df.format(cancleTime[0] / 3600);
                            String min = df.format(cancleTime[0] % 3600 / 60);
                            String sec = df.format(cancleTime[0] % 60);
                            hourTextView.setText(hour);
                            minTextView.setText(min);
                            secTextView.setText(sec);
                            cancleTime[0]--;
                        }
                    });
                } else {
                    hourTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The overtime labels are set again on every overtime tick, and only
                            // the first of these changes anything visible.
                            orderSignStateTextView.setText(R.string.already_over_time_sign);
                            cutdownOrOverTextView.setText(R.string.already_over_time_num);
                            DecimalFormat df = new DecimalFormat("00");
                            // Subtracting from 0 turns the negative counter into elapsed seconds.
                            // For example, -61 becomes 61, which shows 00:01:01.
                            String hour = df.format((0 - cancleTime[0]) / 3600);
                            String min = df.format((0 - cancleTime[0]) % 3600 / 60);
                            String sec = df.format((0 - cancleTime[0]) % 60);
                            hourTextView.setText(hour);
                            minTextView.setText(min);
                            secTextView.setText(sec);
                            cancleTime[0]--;
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
}
