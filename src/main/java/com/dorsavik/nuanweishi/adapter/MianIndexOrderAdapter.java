/*
 * Binds order rows for a list whose mode is fixed at construction by a type string, "1" to "4".
 * When a row is inflated, the mode decides which header, distance, address, state, button and
 * completion-time views are visible. On each bind, getView fills the fields every mode shares,
 * then setData resets styling left over from a recycled row and applies that mode's texts, colors
 * and prices for the order's status codes. In mode "3" a row can run a one-second countdown or an
 * overtime counter on java.util.Timer threads. Those timers live in the row's ViewHolder, post
 * each tick's view changes to the UI thread, and are cancelled on every rebind and whenever the
 * row leaves the window. Clicks on the navigation and bottom views go to the listener given at
 * construction, together with the row position.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.OrderInfo;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页订单列表
 */
public class MianIndexOrderAdapter extends HHSoftBaseAdapter<OrderInfo> {

	/**
	 * Receives every forwarded click as the row position plus the view that was clicked.
	 */
	private IAdapterViewClickListener listener;
	/**
	 * Mode code checked against "1", "2", "3" and "4". It is assigned only in the constructor, so
	 * every row this adapter inflates gets the same visibility layout.
	 */
	private String orderType;

	/**
	 * The list goes to the base adapter, and getView reads rows back through
	 * getList().get(position).
	 */
	public MianIndexOrderAdapter(Context context, List list, IAdapterViewClickListener listener, String orderType) {
		super(context, list);
		this.listener = listener;
		this.orderType = orderType;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// The holder caches the row's views and also owns its two timers, so a recycled view
		// brings along the timers it last started.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.item_main_order_list, null);
			// 头部
			viewHolder.headerLinear = convertView.findViewById(R.id.ll_header);
			viewHolder.orderSnTextView = convertView
					.findViewById(R.id.tv_order_list_sn);
			viewHolder.orderStateTextView = convertView
					.findViewById(R.id.tv_order_list_state);
			viewHolder.urgentTextView = convertView
					.findViewById(R.id.tv_order_list_urgent);
			viewHolder.orderOtherTextView = convertView.findViewById(R.id.tv_order_list_other);

			//倒计时
			viewHolder.cutdownLinearLayout = convertView.findViewById(R.id.ll_cut_down_time);
			viewHolder.cutdownOrOverTextView = convertView.findViewById(R.id.tv_cutdown_or_over);
			viewHolder.hourTextView = convertView.findViewById(R.id.tv_cut_down_time_hour);
			viewHolder.minTextView = convertView.findViewById(R.id.tv_cut_down_time_min);
			viewHolder.secTextView = convertView.findViewById(R.id.tv_cut_down_time_sec);

			viewHolder.giveUpStateTextView = convertView.findViewById(R.id.tv_give_up_state);
			// 头部
			viewHolder.orderNameTextView = convertView
					.findViewById(R.id.tv_order_list_name);
			viewHolder.orderTypeTextView = convertView.findViewById(R.id.tv_order_list_type);
			viewHolder.orderPriceTextView = convertView
					.findViewById(R.id.tv_order_list_price);
			viewHolder.orderDistanceLinear= convertView.findViewById(R.id.ll_order_list_distance_linear);
			viewHolder.orderDistanceTextView = convertView
					.findViewById(R.id.ll_order_list_distance);
			//头部的导航位置
			viewHolder.orderDistanceNavTextView = convertView
					.findViewById(R.id.ll_order_list_distance_navigation);

			//小区地址
			viewHolder.orderAddressLinear = convertView.findViewById(R.id.ll_order_list_address_linear);
			viewHolder.orderAddressTextView = convertView
					.findViewById(R.id.ll_order_list_address);
			//小区地址导航
			viewHolder.orderAddressNavTextView = convertView
					.findViewById(R.id.ll_order_list_address_navigation);

			//完成时间
			viewHolder.orderComplentTimeTextView = convertView.findViewById(R.id.ll_order_list_complent_time);


			viewHolder.divLinearLayout = convertView.findViewById(R.id.ll_order_list_divide);
			viewHolder.orderButtomTextView = convertView
					.findViewById(R.id.tv_order_list_buttom);

			// The urgent tag starts hidden, and setData shows it again only for urgent codes "1"
			// and "2".
			viewHolder.urgentTextView.setVisibility(View.GONE);

			// Visibility is set here only while inflating, not on rebind. That works because the
			// mode never changes, so every recycled view already has the right layout for it. A
			// value outside "1" to "4" leaves the layout file's defaults in place.
			if("1".equals(orderType)) {
				viewHolder.orderAddressTextView.setVisibility(View.GONE);
				viewHolder.divLinearLayout.setVisibility(View.VISIBLE);
				viewHolder.orderButtomTextView.setVisibility(View.VISIBLE);
				viewHolder.orderStateTextView.setVisibility(View.GONE);
				viewHolder.giveUpStateTextView.setVisibility(View.GONE);
				viewHolder.orderComplentTimeTextView.setVisibility(View.GONE);
				viewHolder.orderDistanceNavTextView.setVisibility(View.VISIBLE);
				viewHolder.orderDistanceLinear.setVisibility(View.VISIBLE);
				viewHolder.orderAddressLinear.setVisibility(View.GONE);
				viewHolder.orderButtomTextView.setText(R.string.rob_order);
				// In mode "1" only the distance navigation gets a listener here. The lambdas set
				// below replace this listener on every bind anyway.
				viewHolder.orderDistanceNavTextView.setOnClickListener(new CilckListener(position));
			}else if("2".equals(orderType)){
				viewHolder.orderAddressTextView.setVisibility(View.GONE);
				viewHolder.divLinearLayout.setVisibility(View.VISIBLE);
				viewHolder.orderButtomTextView.setVisibility(View.VISIBLE);
				viewHolder.orderStateTextView.setVisibility(View.VISIBLE);
				viewHolder.giveUpStateTextView.setVisibility(View.GONE);
				viewHolder.orderComplentTimeTextView.setVisibility(View.GONE);
				viewHolder.orderDistanceLinear.setVisibility(View.VISIBLE);
				viewHolder.orderDistanceNavTextView.setVisibility(View.VISIBLE);
				viewHolder.orderAddressLinear.setVisibility(View.GONE);
				viewHolder.orderButtomTextView.setText(R.string.rob_order);
				viewHolder.orderDistanceNavTextView.setOnClickListener(new CilckListener(position));
				viewHolder.orderButtomTextView.setOnClickListener(new CilckListener(position));
			}else if("3".equals(orderType)){
				// Mode "3" shows the address text and the give-up state, and hides the divider and
				// the bottom button.
				viewHolder.orderAddressTextView.setVisibility(View.VISIBLE);
				viewHolder.divLinearLayout.setVisibility(View.GONE);
				viewHolder.orderButtomTextView.setVisibility(View.GONE);
				viewHolder.orderStateTextView.setVisibility(View.VISIBLE);
				viewHolder.giveUpStateTextView.setVisibility(View.VISIBLE);
				viewHolder.orderComplentTimeTextView.setVisibility(View.GONE);
				viewHolder.orderDistanceLinear.setVisibility(View.VISIBLE);
				viewHolder.orderAddressLinear.setVisibility(View.GONE);
				viewHolder.orderAddressNavTextView.setVisibility(View.VISIBLE);
				viewHolder.orderAddressNavTextView.setOnClickListener(new CilckListener(position));
			}else if("4".equals(orderType)){
				// Mode "4" hides the distance block, the state and the button, and shows the
				// completion-time text instead.
				viewHolder.orderAddressTextView.setVisibility(View.GONE);
				viewHolder.divLinearLayout.setVisibility(View.GONE);
				viewHolder.giveUpStateTextView.setVisibility(View.GONE);
				viewHolder.orderButtomTextView.setVisibility(View.GONE);
				viewHolder.orderStateTextView.setVisibility(View.GONE);
				viewHolder.orderComplentTimeTextView.setVisibility(View.VISIBLE);
				viewHolder.orderDistanceLinear.setVisibility(View.GONE);
				viewHolder.orderAddressLinear.setVisibility(View.GONE);
			}
			// The tag lets a recycled convertView get its holder back without calling findViewById
			// again.
			convertView.setTag(viewHolder);
			// A final copy, so the detach listener can cancel exactly this row's timers.
			final ViewHolder holder = viewHolder;
			// A row leaves the window with its list, so its timers stop there. A list that is
			// attached again binds its rows again, which starts them anew.
			convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					cancelTimers(holder);
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置点击事件，复用的条目也要使用当前位置
		viewHolder.orderDistanceNavTextView.setOnClickListener(v -> {
			listener.adapterClickListener(position,v);
		});
		viewHolder.orderAddressNavTextView.setOnClickListener(v -> {
			listener.adapterClickListener(position,v);
		});
		viewHolder.orderButtomTextView.setOnClickListener(v -> {
			listener.adapterClickListener(position,v);
		});
		// The order is looked up by the position passed to this call, so position must be a valid
		// index into the base adapter's list.
		OrderInfo orderInfo = getList().get(position);
		// The repair id is put into the order_sn_is format string.
		viewHolder.orderSnTextView.setText(String.format(getContext().getString(R.string.order_sn_is), orderInfo.getRepairId()));
		//头部名称
		viewHolder.orderNameTextView.setText(orderInfo.getTypeName());
		//头部价格
		viewHolder.orderPriceTextView.setText(getRmbPrice(orderInfo.getOrderReward()));
		//头部的距离
		DecimalFormat df = new DecimalFormat("*00.0");
		// The distance is parsed as a float with 0 as the fallback argument, then divided by 1000,
		// so "1500" becomes 1.5 before it is formatted.
		String distanceKm = df.format(TurnsUtils.getFloat(orderInfo.getDistance(), 0) /1000f);//此处是距离米,应该转换为KM
		// Both the estate name and the formatted kilometre value go into the order_distance_num
		// string.
		viewHolder.orderDistanceTextView.setText(String.format(getContext().getString(R.string.order_distance_num), orderInfo.getEstateName(), distanceKm));
		//数据显示
		setData(orderInfo, viewHolder,orderType);
		return convertView;
	}

	/**
	 * 数据显示
	 */
	private void setData(OrderInfo orderInfo, ViewHolder viewHolder, String orderType) {
		// Color, header background, the urgent tag, the countdown label and the timers are reset on
		// every bind so that a recycled row does not keep a complaint row's yellow header or tag,
		// nor an overdue row's label and overtime timer.
		viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
		viewHolder.headerLinear.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_white_corner_5));
		viewHolder.urgentTextView.setVisibility(View.GONE);
		viewHolder.cutdownOrOverTextView.setText("剩余");
		cancelTimers(viewHolder);
		// Urgent codes "1" and "2" both show the tag. Code "2" also switches the header to the
		// yellow background, which the reset above undoes on the next bind.
		if ("1".equals(orderInfo.getUrgent())) {
			//紧急
			viewHolder.urgentTextView.setVisibility(View.VISIBLE);
			viewHolder.urgentTextView.setText("紧急");
		}
		if("2".equals(orderInfo.getUrgent())){
			//投诉
			viewHolder.urgentTextView.setVisibility(View.VISIBLE);
			viewHolder.urgentTextView.setText("投诉");

			viewHolder.headerLinear.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_yellow_top_corner_5));
		}
		// Mode "1" needs nothing more than the shared fields and the resets.
		if("1".equals(orderType)){
			//抢活列表无需额外设置
		}else if("2".equals(orderType)){ //排队
			// In mode "2" the state text always gets the ranking string, but it is only visible in
			// the queued-and-pending case below.
			viewHolder.orderStateTextView.setText(R.string.ranking);
			// A row counts as still queuing only when the queue status is "1" and the order status
			// is "2". Any other combination shows the robbing-failed text and a delete button.
			if("1".equals(orderInfo.getQueueStatus())&&"2".equals(orderInfo.getOrderStatus())) {
				//中间状态
				viewHolder.orderStateTextView.setVisibility(View.VISIBLE);
				// The queue line is built only when both counts are non-empty. Otherwise the
				// other-text view keeps its earlier text, while its color has just been reset to
				// gray.
				if(!TextUtils.isEmpty(orderInfo.getQueueCount())&&!TextUtils.isEmpty(orderInfo.getMinOrderPeople())) {
					// Shortfall is the minimum head count minus the current queue, both parsed
					// with 0 as the fallback. For example, minimum "5" and queue "3" give "2". A
					// queue larger than the minimum gives a negative number, shown with its minus
					// sign.
					String distancePeople = "" + (TurnsUtils.getInt(orderInfo.getMinOrderPeople(),0) - TurnsUtils.getInt(orderInfo.getQueueCount(),0));
					SpannableStringBuilder orderOtherText = new SpannableStringBuilder(String.format(getContext().getString(R.string.queue_num_and_dis_num), orderInfo.getQueueCount(),distancePeople));
					//排队人数
					ForegroundColorSpan queueSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.main_base_color));
					// Both spans use fixed character offsets into the formatted text: 4 for the
					// queue count and 9 for the shortfall. With queue "3" and shortfall "2", the
					// spans cover [4,5) and [9,10).
					orderOtherText.setSpan(queueSpan, 4, orderInfo.getQueueCount().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					//差几人

					ForegroundColorSpan shortfallSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.main_base_color));
					orderOtherText.setSpan(shortfallSpan, 9, 9 + distancePeople.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					viewHolder.orderOtherTextView.setText(orderOtherText);
				}
				// The bottom button becomes exit-queue only here, where the order is still
				// queuing.
				viewHolder.orderButtomTextView.setText(R.string.exit_rank);
			}else{
				viewHolder.orderStateTextView.setVisibility(View.GONE);
				//抢活状态
				viewHolder.orderOtherTextView.setText(R.string.rob_failed);
				viewHolder.orderButtomTextView.setText(R.string.delete);
			}
		}else if("3".equals(orderType)){
			// Mode "3" branches on order status: "9" means information is needed, "4" means
			// waiting for sign-in, and anything else means waiting for completion.
			if("9".equals(orderInfo.getOrderStatus())){
				//待信息完善
				viewHolder.orderStateTextView.setText(R.string.need_information);
				// Red digit backgrounds. A finished countdown of zero or more starts the
				// countdown. A negative one makes the countdown block INVISIBLE, which keeps its
				// space, and shows the other text.
				viewHolder.hourTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				viewHolder.minTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				viewHolder.secTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				//判断是否为小于0
				if(TurnsUtils.getInt(orderInfo.getFinishedCountdown(), 0) >= 0) {
					// 倒计时
					//再以这个为基础 显示倒计时
					viewHolder.cutdownLinearLayout.setVisibility(View.VISIBLE);
					showCutDownTime(viewHolder, orderInfo.getFinishedCountdown());
				}else{
					viewHolder.cutdownLinearLayout.setVisibility(View.INVISIBLE);
					viewHolder.orderOtherTextView.setVisibility(View.VISIBLE);
				}
			}else if("4".equals(orderInfo.getOrderStatus())){
				//待签到
				viewHolder.orderStateTextView.setText(R.string.wait_sign);
				// Black digit backgrounds mark a sign-in countdown that is still running.
				viewHolder.hourTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_black_corner_2));
				viewHolder.minTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_black_corner_2));
				viewHolder.secTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_black_corner_2));
				//判断签到倒计时是否为0如果为零 已超时签到
				if(TurnsUtils.getInt(orderInfo.getSignCountdown(), 0) > 0) {
					// 倒计时
					//再以这个为基础 显示倒计时
					viewHolder.cutdownLinearLayout.setVisibility(View.VISIBLE);
					// Only a strictly positive sign-in countdown counts down. Zero or negative
					// falls through to the overtime branch.
					showCutDownTime(viewHolder, orderInfo.getSignCountdown());
				}else{
					// Once sign-in is overdue, the digits turn red, the state and label switch to
					// their overtime strings, and the clock counts up from the overdue amount. For
					// example, a countdown of "-90" starts at 00:01:30.
					viewHolder.hourTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
					viewHolder.minTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
					viewHolder.secTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
					viewHolder.orderStateTextView.setText(R.string.already_over_time_sign);
					viewHolder.cutdownOrOverTextView.setText(R.string.already_over_time_num);

					viewHolder.cutdownLinearLayout.setVisibility(View.VISIBLE);
					showOverTime(viewHolder, orderInfo.getSignCountdown());
				}
			}else{
				//待完成
				viewHolder.orderStateTextView.setText(R.string.wait_complent);
				// Orders waiting for completion use the same red countdown rules as status "9".
				viewHolder.hourTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				viewHolder.minTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				viewHolder.secTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_red_corner_2));
				//判断是否为小于0
				if(TurnsUtils.getInt(orderInfo.getFinishedCountdown(), 0) >= 0) {
					// 倒计时
					//再以这个为基础 显示倒计时
					viewHolder.cutdownLinearLayout.setVisibility(View.VISIBLE);
					showCutDownTime(viewHolder, orderInfo.getFinishedCountdown());
				}else{
					viewHolder.cutdownLinearLayout.setVisibility(View.INVISIBLE);
					viewHolder.orderOtherTextView.setVisibility(View.VISIBLE);
				}
			}

			//中间状态
			if(TextUtils.isEmpty(orderInfo.getGiveUpStatus())){
				// With no give-up status, the other-text view is hidden. This overrides the
				// VISIBLE set above for a negative countdown.
				viewHolder.giveUpStateTextView.setVisibility(View.GONE);
				viewHolder.orderOtherTextView.setVisibility(View.GONE);
			}else{
				// Give-up codes: "1" means under review, "2" means approved, "3" means already
				// given up, and any other non-empty value means rejected. Each code has its own
				// text color.
				if("1".equals(orderInfo.getGiveUpStatus())){
					viewHolder.giveUpStateTextView.setText(R.string.give_up_order_examineine);
					viewHolder.giveUpStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
				}else if("2".equals(orderInfo.getGiveUpStatus())){
					viewHolder.giveUpStateTextView.setText(R.string.give_up_order_examine_pass);
					viewHolder.giveUpStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
				}else if("3".equals(orderInfo.getGiveUpStatus())) {
					viewHolder.giveUpStateTextView.setText(R.string.too_give_up_order);
					viewHolder.giveUpStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
				}else{
					viewHolder.giveUpStateTextView.setText(R.string.give_up_order_examine_failed);
					viewHolder.giveUpStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
				}

				// Any non-empty give-up status shows both the give-up text and the other-text
				// view.
				viewHolder.giveUpStateTextView.setVisibility(View.VISIBLE);
				viewHolder.orderOtherTextView.setVisibility(View.VISIBLE);

			}

			//单号类型
			if("-1".equals(orderInfo.getDispatchType())) {
				// Dispatch types: "-1" means timeout, "0" means redeploy, "1" means manual, "2"
				// means system, and everything else, including null, means group dispatch.
				viewHolder.orderTypeTextView.setText(R.string.timeout_dispatch);
			}else if("0".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.redeploy_dispatch);
			}else if("1".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.manual_dispatch);
			}else if("2".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.system_dispatch);
			}else{
				viewHolder.orderTypeTextView.setText(R.string.group_dispatch);
			}
		}else if("4".equals(orderType)){
			//已完成
			viewHolder.orderTypeTextView.setText(R.string.already_complent);
			// Checks run in order, so give-up status "2" or "6" wins over any order status. After
			// that, order statuses 6/7, 8, 10, 11 and 12 each get their own text, and every other
			// status shows the finished text.
			if("2".equals(orderInfo.getGiveUpStatus())||"6".equals(orderInfo.getGiveUpStatus())){
				viewHolder.orderOtherTextView.setText(R.string.give_up_order_examine_pass);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
			}else if("6".equals(orderInfo.getOrderStatus())||"7".equals(orderInfo.getOrderStatus())){
				viewHolder.orderOtherTextView.setText(R.string.order_checking);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
			}else if("8".equals(orderInfo.getOrderStatus())){
				viewHolder.orderOtherTextView.setText(R.string.already_over_time_sign);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
			}else if("10".equals(orderInfo.getOrderStatus())){
				// Status "10" splits on finance approval: only "1" counts as passed, and any other
				// value counts as not passed.
				if("1".equals(orderInfo.getFinanceApproveStatus())) {
					viewHolder.orderOtherTextView.setText(R.string.complent_cw_pass);
					viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
				}else{
					viewHolder.orderOtherTextView.setText(R.string.complent_cw_no_pass);
					viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
				}
			}else if("11".equals(orderInfo.getOrderStatus())){
				viewHolder.orderOtherTextView.setText(R.string.replace_order);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
			}else if("12".equals(orderInfo.getOrderStatus())){
				viewHolder.orderOtherTextView.setText(R.string.already_over_time_rob);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
			}else{
				viewHolder.orderOtherTextView.setText(R.string.order_finished);
				viewHolder.orderOtherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
			}

			//单号类型
			if("-1".equals(orderInfo.getDispatchType())) {
				// Same dispatch-type mapping as in mode "3". It writes over the completed text set
				// just before it.
				viewHolder.orderTypeTextView.setText(R.string.timeout_dispatch);
			}else if("0".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.redeploy_dispatch);
			}else if("1".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.manual_dispatch);
			}else if("2".equals(orderInfo.getDispatchType())) {
				viewHolder.orderTypeTextView.setText(R.string.system_dispatch);
			}else{
				viewHolder.orderTypeTextView.setText(R.string.group_dispatch);
			}
			// The completed price overrides the reward that getView set. An approved status "10"
			// shows the withdraw cash amount, statuses "6" and "7" show the order reward, and
			// every other case shows "0".
			if("10".equals(orderInfo.getOrderStatus()) && "1".equals(orderInfo.getFinanceApproveStatus())) {
				//价格
				viewHolder.orderPriceTextView.setText(getRmbPrice(orderInfo.getWithdrawCash()));
			}else if("6".equals(orderInfo.getOrderStatus()) || "7".equals(orderInfo.getOrderStatus())){
				//价格
				viewHolder.orderPriceTextView.setText(getRmbPrice(orderInfo.getOrderReward()));
			}else {
				//价格
				viewHolder.orderPriceTextView.setText(getRmbPrice("0"));
			}
			//完成时间
			viewHolder.orderComplentTimeTextView.setText(orderInfo.getDispatchTime()+" ~ "+orderInfo.getUpdateTime());
		}
	}

	/**
	 * 获取人民币格式字符
	 */
	private SpannableStringBuilder getRmbPrice(String rmbString) {
		// Builds the goods_rmb prefix followed by the amount, then sizes only character 0, the
		// first character of the prefix, at 12sp. The amount keeps the TextView's own size.
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(getContext().getString(R.string
				.goods_rmb));
		style.append(rmbString);
		AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(HHSoftDensityUtils
				.sp2px(getContext(), 12));
		style.setSpan(textSpan, 0, 1
				, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Stops the row's countdown and overtime timers.
	 */
	private void cancelTimers(ViewHolder viewHolder) {
		// Only cancels the timers and leaves the references in place. Timer.cancel has no further
		// effect on a timer that is already cancelled, so calling this repeatedly on rebind and
		// detach is harmless.
		if (viewHolder.cutDownTimer != null) {
			viewHolder.cutDownTimer.cancel();
		}
		if (viewHolder.overTimer != null) {
			viewHolder.overTimer.cancel();
		}
	}

	/**
	 * 超时时间
	 */
	private void showOverTime(final ViewHolder viewHolder, String finishedCountdown) {
		// Stops any earlier overtime clock on this row so that two timers never write to the same
		// digits.
		if(viewHolder.overTimer != null){
			viewHolder.overTimer.cancel();
		}

		viewHolder.overTimer = new Timer();
		// The elapsed overtime is the negated countdown, kept in a one-element array so the
		// anonymous runnable can change it. A countdown of 0 starts the clock at 00:00:00.
		final int[] overTime = {0 - TurnsUtils.getInt(finishedCountdown, 0)};
		// The first tick runs immediately (delay 0), then one runs every 1000 ms on the Timer's
		// own thread.
		viewHolder.overTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Views must be changed on the UI thread, so each tick posts its work through the
				// hour view.
				viewHolder.hourTextView.post(new Runnable() {
					@Override
					public void run() {
						// Seconds are split into hours, minutes and seconds, each padded to at
						// least two digits. For example, 3725 gives 01, 02, 05, and 360000 gives a
						// three-digit hour, 100.
						DecimalFormat format = new DecimalFormat("00");
						String residueHour = format.format(overTime[0] / 3600);
						String residueMin = format.format(overTime[0] % 3600 / 60);
						String residueSec = format.format(overTime[0] % 60);
						viewHolder.hourTextView.setText(residueHour);
						viewHolder.minTextView.setText(residueMin);
						viewHolder.secTextView.setText(residueSec);
						// The counter goes up only after it is displayed, so the first frame shows
						// the starting overtime itself.
						overTime[0]++;
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * 倒计时
	 */
	private void showCutDownTime(final ViewHolder viewHolder, String finishedCountdown) {
		// Replaces any earlier countdown so that a rebound row does not run two timers.
		if(viewHolder.cutDownTimer != null){
			viewHolder.cutDownTimer.cancel();
		}

		viewHolder.cutDownTimer = new Timer();
		// The remaining seconds are parsed with 0 as the fallback argument.
		final int[] cancleTime = {TurnsUtils.getInt(finishedCountdown, 0)};
		viewHolder.cutDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The check runs on the timer thread, while the decrement runs in the posted
				// runnable on the UI thread.
				if (cancleTime[0] > 0) {
					viewHolder.hourTextView.post(new Runnable() {
						@Override
						public void run() {
							DecimalFormat format = new DecimalFormat("00");
							String residueHour = format.format(cancleTime[0] / 3600);
							String residueMin = format.format(cancleTime[0] % 3600 / 60);
							String residueSec = format.format(cancleTime[0] % 60);
							viewHolder.hourTextView.setText(residueHour);
							viewHolder.minTextView.setText(residueMin);
							viewHolder.secTextView.setText(residueSec);
							// One second is taken off after each display. For example, 3725 first
							// shows 01:02:05, then 01:02:04.
							cancleTime[0]--;
						}
					});
				} else {
					// Once the counter is no longer positive, the timer cancels itself, and the
					// digits keep the last value that was posted.
					viewHolder.cutDownTimer.cancel();
				}
			}
		}, 0, 1000);
	}

	/**
	 * 倒计时
	 */
	private void showCutDownTimeAndOver(final ViewHolder viewHolder, String finishedCountdown) {
		Timer timer = new Timer();
		final int[] cancleTime = {TurnsUtils.getInt(finishedCountdown, 0)};
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (cancleTime[0] > 0) {
					viewHolder.hourTextView.post(new Runnable() {
						@Override
						public void run() {
							DecimalFormat format = new DecimalFormat("00");
							String residueHour = format.format(cancleTime[0] / 3600);
							String residueMin = format.format(cancleTime[0] % 3600 / 60);
							String residueSec = format.format(cancleTime[0] % 60);
							viewHolder.hourTextView.setText(residueHour);
							viewHolder.minTextView.setText(residueMin);
							viewHolder.secTextView.setText(residueSec);
							cancleTime[0]--;
						}
					});
				} else {
					viewHolder.hourTextView.post(new Runnable() {
						@Override
						public void run() {
							viewHolder.orderStateTextView.setText(R.string.already_over_time_sign);
							viewHolder.cutdownOrOverTextView.setText(R.string.already_over_time_num);
							DecimalFormat format = new DecimalFormat("00");
							String residueHour = format.format((0 - cancleTime[0]) / 3600);
							String residueMin = format.format((0 - cancleTime[0]) % 3600 / 60);
							String residueSec = format.format((0 - cancleTime[0]) % 60);
							viewHolder.hourTextView.setText(residueHour);
							viewHolder.minTextView.setText(residueMin);
							viewHolder.secTextView.setText(residueSec);
							//已超时间 倒计时
							cancleTime[0]--;
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * Per-row cache of the inflated views. Its two timers belong to the row and are stopped by
	 * cancelTimers on each bind and on detach.
	 */
	class ViewHolder {
		// 头部
		private LinearLayout divLinearLayout;
		private LinearLayout headerLinear;
		private TextView orderSnTextView;
		private TextView orderStateTextView;
		private TextView urgentTextView;
		private TextView orderOtherTextView;

		//时间
		private LinearLayout cutdownLinearLayout;
		private TextView cutdownOrOverTextView;
		private TextView hourTextView;
		private TextView minTextView;
		private TextView secTextView;
		/**
		 * The countdown timer is started by showCutDownTime, and the overtime timer by
		 * showOverTime. Both stay null until their first use.
		 */
		private Timer cutDownTimer;
		private Timer overTimer;
		//放弃状态
		private TextView giveUpStateTextView;


		// 头部
		private TextView orderNameTextView;
		private TextView orderTypeTextView;
		private TextView orderPriceTextView;
		private LinearLayout orderDistanceLinear;
		private LinearLayout orderAddressLinear;
		//完成时间
		private TextView orderComplentTimeTextView;
		private TextView orderDistanceTextView;
		//头部的导航位置 和小区地址导航位置
		private TextView orderDistanceNavTextView;
		private TextView orderAddressTextView;
		private TextView orderAddressNavTextView;

		private TextView orderButtomTextView;
	}

	/**
	 * 列表条目点击监听
	 */
	protected class CilckListener implements View.OnClickListener {

		/**
		 * The position is fixed when the listener is made, not read again at click time.
		 */
		private int position;

		/**
		 * A listener made here keeps reporting this position, even if its view is later reused for
		 * another row.
		 */
		protected CilckListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Passes the stored position and the clicked view to the adapter's listener.
			listener.adapterClickListener(position,v);
		}
	}
}
