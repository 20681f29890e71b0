/*
 * Renders each group order as a list row, reusing inflated rows through a ViewHolder kept in the
 * view's tag. getView fills the row's fields from the order, turns its status code into a label
 * and colour, and shows or hides a detail block according to the order's selected flag. The expand
 * arrow's click handler flips the arrow, the detail block and the order's selected flag together.
 * The expanded state therefore survives row recycling, because the next getView reads it back from
 * the order rather than from the view.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.OrderInfoUtils;

import java.util.List;

/**
 * 功能：团长订单历史适配器
 */
public class GroupOrderHistoryAdapter extends HHSoftBaseAdapter<GroupOrderListInfo.GroupOrderInfo> {

	/**
	 * Hands the context and order list to the base adapter; getView reads them back through
	 * getContext and getList.
	 */
	public GroupOrderHistoryAdapter(Context context, List<GroupOrderListInfo.GroupOrderInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and every
		// child view is looked up once. A reused row gets its holder back from the tag set at the
		// end of this branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_group_deal_order, null);
			holder.idTextView = convertView.findViewById(R.id.tv_item_group_deal_order_id);
			holder.sendTypeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_send);
			holder.urgentTextView = convertView.findViewById(R.id.tv_item_group_deal_order_urgent);
			holder.moneyTextView = convertView.findViewById(R.id.tv_item_group_deal_order_money);
			holder.statusTextView = convertView.findViewById(R.id.tv_item_group_deal_order_status);
			holder.timeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_time);
			holder.operateTitle = convertView.findViewById(R.id.tv_item_group_deal_order_operate_title);
			holder.operateTextView = convertView.findViewById(R.id.tv_item_group_deal_order_operate);
			holder.cardTextView = convertView.findViewById(R.id.tv_item_group_deal_order_card);
			holder.typeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_type);
			holder.nameTextView = convertView.findViewById(R.id.tv_item_group_deal_order_name);
			holder.telTextView = convertView.findViewById(R.id.tv_item_group_deal_order_tel);
			holder.estateTextView = convertView.findViewById(R.id.tv_item_group_deal_order_estate);
			holder.addressTextView = convertView.findViewById(R.id.tv_item_group_deal_order_address);
			holder.troubleTextView = convertView.findViewById(R.id.tv_item_group_deal_order_trouble);
			holder.detailImageView = convertView.findViewById(R.id.iv_item_group_deal_order_detail);
			holder.detailLinear = convertView.findViewById(R.id.ll_item_deal_order_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be a valid index into the base list, or get throws.
		final GroupOrderListInfo.GroupOrderInfo info = getList().get(position);
		holder.idTextView.setText(info.getRepairId());
		holder.sendTypeTextView.setText(OrderInfoUtils.getGroupDispatchType(getContext(), info));
		String urgentString = OrderInfoUtils.getGroupUrgentType(getContext(), info);
		holder.urgentTextView.setText(urgentString);
		// The urgency badge is hidden when its text equals the normal-urgency string, so only
		// other urgency levels show a visible label.
		if (urgentString.equals(getContext().getString(R.string.order_urgent_normal))) {
			holder.urgentTextView.setVisibility(View.GONE);
		} else {
			holder.urgentTextView.setVisibility(View.VISIBLE);
		}
		// The reward is the default amount shown; only status 10 overwrites it below with the
		// withdrawn cash. Because it is reset on every bind, a reused row never keeps the previous
		// order's amount.
		holder.moneyTextView.setText(OrderInfoUtils.getRmbPrice(getContext(), info.getOrderReward()));
		// Gray is applied first because a reused row keeps its previous text colour. The branches
		// that need another colour override it afterwards.
		holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
		// Status codes are compared as strings. Codes 1 and 2 share one label, as do 6 and 7, and
		// 8 and 12. Any code not listed, null included, falls to the fail label in red.
		if ("1".equals(info.getOrderStatus()) || "2".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_wait_status));
		} else if ("3".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_queue_status));
		} else if ("4".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_sign_status));
		} else if ("5".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_complete_status));
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
		} else if ("6".equals(info.getOrderStatus()) || "7".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_auditing_status));
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_pink));
		} else if ("8".equals(info.getOrderStatus()) || "12".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_timeout_status));
		} else if ("9".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_information_status));
		} else if ("10".equals(info.getOrderStatus())) {
			// Example: an order with status 10 gets the success label in green, and its withdraw
			// cash replaces the reward in the money field.
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_success_status));
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
			holder.moneyTextView.setText(OrderInfoUtils.getRmbPrice(getContext(), info.getWithdrawCash()));
		} else if ("11".equals(info.getOrderStatus())) {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_redeploy_status));
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
		} else {
			holder.statusTextView.setText(getContext().getString(R.string.group_manager_order_fail_status));
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red));
		}
		holder.timeTextView.setText(info.getCreateTime());
		holder.operateTextView.setText(info.getUserName());
		holder.cardTextView.setText(info.getBusinessId());
		holder.typeTextView.setText(info.getTypeName());
		holder.nameTextView.setText(info.getCustomerName());
		holder.telTextView.setText(info.getIncomingCall());
		holder.estateTextView.setText(info.getEstateName());
		holder.addressTextView.setText(info.getEstateAddress());
		holder.troubleTextView.setText(info.getBugDetail());
		// The operator title and value are set visible on every bind, so the row's state never
		// depends on what was shown before.
		holder.operateTitle.setVisibility(View.VISIBLE);
		holder.operateTextView.setVisibility(View.VISIBLE);
		// This is a final copy so the anonymous click listener can capture the holder.
		final ViewHolder viewHolder = holder;
		// The arrow's selected state mirrors the order's flag, so the click handler can read it to
		// decide which way to toggle.
		if (info.isSelected()) {
			viewHolder.detailImageView.setSelected(true);
			viewHolder.detailLinear.setVisibility(View.VISIBLE);
			viewHolder.detailImageView.setImageResource(R.drawable.group_arrow_up);
		} else {
			viewHolder.detailImageView.setSelected(false);
			viewHolder.detailLinear.setVisibility(View.GONE);
			viewHolder.detailImageView.setImageResource(R.drawable.group_arrow_down);
		}
		// A new listener is set on every bind and replaces the one left from the row's previous
		// item. Clicks therefore act on the order currently shown.
		viewHolder.detailImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow image, the arrow's selected state, the order's flag and the detail
				// visibility change together. They must stay in step, because the next bind
				// rebuilds the row from the order's flag alone.
				if (viewHolder.detailImageView.isSelected()) {
					viewHolder.detailImageView.setImageResource(R.drawable.group_arrow_down);
					viewHolder.detailImageView.setSelected(false);
					info.setSelected(false);
					viewHolder.detailLinear.setVisibility(View.GONE);
				} else {
					viewHolder.detailImageView.setImageResource(R.drawable.group_arrow_up);
					viewHolder.detailImageView.setSelected(true);
					info.setSelected(true);
					viewHolder.detailLinear.setVisibility(View.VISIBLE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found at inflation, so rebinding a reused row skips findViewById.
	 */
	private static class ViewHolder {
		TextView idTextView, sendTypeTextView, urgentTextView, moneyTextView, statusTextView, timeTextView,
				cardTextView, typeTextView, nameTextView, telTextView, estateTextView, addressTextView,
				troubleTextView, operateTitle, operateTextView;
		ImageView detailImageView;
		LinearLayout detailLinear;
	}

}
