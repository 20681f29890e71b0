/*
 * Renders order rows from WithdrawalInfoTemp: repair id, customer name, reward price, dispatch
 * label, dispatch and update times, fault type and, when a discount applies, the discount scaled
 * by ten. Rows are recycled through a ViewHolder in the view tag. Each bind therefore resets the
 * card margins and the result line's visibility, which would otherwise keep the previous order's
 * state. Numbers are parsed and formatted through TurnsUtils, and dp values are converted through
 * HHSoftDensityUtils.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;

import java.util.List;

public class UserWithdrawalOrderAdapter extends HHSoftBaseAdapter<WithdrawalInfoTemp> {

	public UserWithdrawalOrderAdapter(Context context, List<WithdrawalInfoTemp> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_withdrawal_order, null);
			holder.orderLinearLayout = getViewByID(convertView, R.id.ll_user_withdrawal_order);
			holder.idTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_id);
			holder.nameTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_name);
			holder.priceTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_price);
			holder.receivingTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_receiving);
			holder.completeTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_complete);
			holder.labelTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_label);
			holder.classificationTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_classification);
			holder.resultTextView = getViewByID(convertView, R.id.tv_user_withdrawal_order_result);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WithdrawalInfoTemp temp = getList().get(position);

		// Applies margins of 10 dp left and right, 11 dp on top and none below to the row's card
		// on every bind, converted to pixels for the current density.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(HHSoftDensityUtils.dip2px(getContext(), 10F), HHSoftDensityUtils.dip2px(getContext(), 11F),
				HHSoftDensityUtils.dip2px(getContext(), 10f), 0);
		holder.orderLinearLayout.setLayoutParams(param);

		holder.idTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_id), temp.getRepairId()));
		holder.nameTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_name), temp.getCustomerName()));
		// Puts the yen sign before the reward formatted to two decimals. Both spans cover only
		// index 0, the sign, making it black at 16 in dip units (the true argument).
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("¥" + TurnsUtils.setDecimalCount(temp.getDiscountOrderReward(), 2));
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.priceTextView.setText(spannableStringBuilder);
		//接单类型 1手动	2系统
		if ("1".equals(temp.getDispatchType())) {
			holder.labelTextView.setText(R.string.lable_manual_dispatch);
		} else if ("2".equals(temp.getDispatchType())) {
			holder.labelTextView.setText(R.string.lable_system_dispatch);
		} else {
			// Any dispatch type other than "1" or "2", null included, falls to the group dispatch
			// label.
			holder.labelTextView.setText(R.string.lable_group_dispatch);
		}

		holder.receivingTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_receiving_orders), temp.getDispatchTime()));
		holder.completeTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_complete), temp.getUpdateTime()));
		holder.classificationTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_fault_classification), temp.getTypeName()));
		// Hidden by default on each bind, and shown only when the check below finds a discount.
		holder.resultTextView.setVisibility(View.GONE);
		// Shows the discount only when the string is non-empty and parses to neither 1 nor 0, so a
		// rate of exactly 1 or 0 leaves the line hidden.
		if (!TextUtils.isEmpty(temp.getDiscount()) && TurnsUtils.getDouble(temp.getDiscount(), 0.0) != 1
				&& TurnsUtils.getDouble(temp.getDiscount(), 0.0) != 0) {
			holder.resultTextView.setVisibility(View.VISIBLE);
			//折扣率乘以 10 显示为几折
			double result = TurnsUtils.getDouble(temp.getDiscount(), 1.0);
			// A rate of 0.85 becomes 8.5 and goes through setDecimalCount with 1 before filling
			// the withdrawal_order_bad_result template.
			result = 10 * result;
			holder.resultTextView.setText(String.format(getContext().getString(R.string.withdrawal_order_bad_result),
					TurnsUtils.setDecimalCount(result, 1)));
		}
		return convertView;
	}

	/**
	 * Holds the row's card layout, whose margins are reset per bind, and its eight text views.
	 */
	private class ViewHolder {
		LinearLayout orderLinearLayout;
		TextView idTextView, labelTextView, nameTextView, priceTextView, receivingTextView, completeTextView,
				classificationTextView, resultTextView;
	}
}
