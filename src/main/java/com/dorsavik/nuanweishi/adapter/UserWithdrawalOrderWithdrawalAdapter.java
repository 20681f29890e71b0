/*
 * Binds each WithdrawalInfoTemp in the list to one reused row of the item_user_withdrawal layout,
 * filling order id, price, type name, dispatch label, place and distance, time range, an optional
 * rating line and a multi-line reward breakdown. A ViewHolder kept in the row's tag caches the
 * looked-up views, so reuse skips the ID lookups. The check icon on each row gets a fresh
 * CheckClickListener holding that row's position, and it forwards taps to the
 * IAdapterViewClickListener given to the constructor. Each bind sets every per-row view state
 * again, so values from an item shown earlier do not carry over into a reused row.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.AwardAmountDetailInfo;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能:用户端抢单界面
 * </p>
 */
public class UserWithdrawalOrderWithdrawalAdapter extends
		HHSoftBaseAdapter<WithdrawalInfoTemp> {

	/**
	 * Receives check-icon taps; it may be null, in which case taps are ignored by
	 * CheckClickListener.
	 */
	private IAdapterViewClickListener clickListener;

	/**
	 * 构造方法，用于创建对象实例
	 * 
	 * @param context
	 *            上下文环境，用于返回对象 用于获取context
	 * @param datas
	 *            数据集合，存储本类中所有方法要用到相关数据 用于存储数据
	 * @param clickListener
	 *            IAdapterViewClickListener接口，点击方法接口 用于点击事件监听
	 */
	public UserWithdrawalOrderWithdrawalAdapter(Context context,
			List<WithdrawalInfoTemp> datas,
			IAdapterViewClickListener clickListener) {
		/* 调用父类HHSoftBaseAdapter的构造方法 */
		super(context, datas);
		/* 初始化点击监听 */
		this.clickListener = clickListener;
	}

	/**
	 * Inflates and caches views only when convertView is null; otherwise it reuses the holder from
	 * the tag and only rebinds data for this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 设置一个viewHolder存储视图集合 */
		ViewHolder holder;
		/* 判断convertView是否为空 */
		if (convertView == null) {
			/* 设置holder初始化 */
			holder = new ViewHolder();
			/* 绑定布局 */
			convertView = View.inflate(getContext(),
					R.layout.item_user_withdrawal, null);
			/* 初始化ID */
			holder.withdrawalLinearLayout = getViewByID(convertView,
					R.id.ll_user_withdrawal);
			/* 获取id */
			holder.idTextView = getViewByID(convertView, R.id.tv_user_withdrawal_id);
			/* 是否勾选 */
			holder.checkTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_check);
			/* 驳回原因 */
			holder.reasonTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_reason);
			/* 派单方式 */
			holder.styleTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_style);
			/* 提现金额 */
			holder.priceTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_price);
			/* 详细信息 */
			holder.positionTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_position);
			/* 时间 */
			holder.dateTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_date);
			holder.awardView = getViewByID(convertView, R.id.tv_user_withdrawal_award);
			/* 批价结果 */
			holder.resultTextView = getViewByID(convertView,
					R.id.tv_user_withdrawal_result);
			
			/* 将holder设置为当前视图的一个标志 */
			convertView.setTag(holder);
		} else {
			/* 获取convertView对应的一个标志holder */
			holder = (ViewHolder) convertView.getTag();
		}
		
		/* 从集合中获取当前position对应的数据,用于加载数据 */
		final WithdrawalInfoTemp infoTemp = getList().get(
				position);

		// Only the exact string "1" counts as checked; any other value, null included, shows the
		// unchecked icon, and both branches set a drawable so a reused row never keeps the old
		// one.
		if ("1".equals(infoTemp.getIsChecked())) {
            holder.checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_feedback_check, 0, 0, 0);
		} else  {
            holder.checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.st_user_feedback_un, 0, 0, 0);
		}
		
		// Params are rebuilt on every bind: full width, wrapped height, with 10dp left and right
		// and 11dp top margins converted to pixels, and no bottom margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 创建一个新的LayoutParams对象，填充父容器，高度为包裹内容
		params.setMargins(HHSoftDensityUtils.dip2px(getContext(), 10),
				HHSoftDensityUtils.dip2px(getContext(), 11), HHSoftDensityUtils.dip2px(getContext(), 10), 0);
		// 设置左、上、右边距，单位为像素
		holder.withdrawalLinearLayout.setLayoutParams(params);
		
		/* 获取id */
		holder.idTextView
				.setText(String.format(
						
						getContext()
								.getString(
										R.string.withdrawal_order_id),
								infoTemp
										.getRepairId()));

		// The reward is rounded to two decimals behind a currency sign, and only the sign (range 0
		// to 1) gets black colour and a 16dp size; the size is in dip because the second
		// AbsoluteSizeSpan argument is true.
		SpannableStringBuilder builder = new SpannableStringBuilder("¥"
				+ TurnsUtils.setDecimalCount(infoTemp.getDiscountOrderReward(), 2));
		/* 定义前景色 */
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(
				Color.BLACK);
		/* 设置字体颜色 */
		builder.setSpan(blackSpan, 0, 1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		/* 定义绝对字体大小 length为被改变字体的长度 */
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
				16, true);
		/* 设置绝对字体大小 length为被改变字体的长度 */
		builder.setSpan(sizeSpan, 0, 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		holder.priceTextView.setText(builder);

		// The reason view shows the item's type name as is.
		holder.reasonTextView
				.setText(infoTemp.getTypeName());

		// Dispatch type "1" maps to manual, "2" to system, and any other value, null included,
		// falls through to the group label.
		if ("1".equals(infoTemp.getDispatchType())) {
			holder.styleTextView.setText(R.string.manual_dispatch);
		} else if ("2".equals(infoTemp.getDispatchType())) {
			holder.styleTextView.setText(R.string.system_dispatch);
		} else {
			holder.styleTextView.setText(R.string.group_dispatch);
		}

		// The raw distance is parsed with 0 as fallback and divided by 1000 before formatting, so
		// 2500 becomes 2.5.
		DecimalFormat format = new DecimalFormat("*00.0");
		String distance = format.format(TurnsUtils.getFloat(
				infoTemp.getDistance(), 0) / 1000.0f);// 距离

		holder.positionTextView
				.setText(String.format(
						
						getContext().getString(
								R.string.order_distance_num),
						infoTemp.getEstateName(),
						distance));
		// Shows creation and approval time joined by " ~ " with no reformatting.
		holder.dateTextView
				.setText(infoTemp.getCreateTime() + " ~ "
						+ infoTemp.getApproveTime());

		// Hidden first so a reused row that showed a rating does not keep it when this item has
		// none.
		holder.resultTextView.setVisibility(View.GONE);

		/* 判断是否评价 */
		if (!TextUtils.isEmpty(infoTemp.getDiscount())
				&& TurnsUtils.getDouble(infoTemp.getDiscount(), 0) != 1.0
				&& TurnsUtils.getDouble(infoTemp.getDiscount(), 0) != 0.0D) {

			// Reached only for a non-empty discount that parses to something other than 0 or 1.
			holder.resultTextView.setVisibility(View.VISIBLE);
			// The rating is the discount times ten, rounded to one decimal: a discount of 0.85
			// shows 8.5.
			double score = TurnsUtils.getDouble(
					infoTemp.getDiscount(), 1.0);

			holder.resultTextView
					.setText(String.format(
							
							getContext()
									.getString(
											R.string.withdrawal_order_bad_result),
							TurnsUtils.setDecimalCount(
									score * 10, 1)));
		}

		// The award view is always shown, since the two commission lines are always built.
		holder.awardView.setVisibility(View.VISIBLE);
		double orderReward = TurnsUtils.convertToDouble(infoTemp.getOrderReward(), 0.0);
		// The discount falls back to 1.0, so a missing discount leaves the reward unchanged: a
		// reward of 100 with discount 0.8 gives 80.00, and with no discount 100.00.
		double discount = TurnsUtils.convertToDouble(infoTemp.getDiscount(), 1.0);
		double discountedReward = orderReward * discount;
		StringBuffer buffer = new StringBuffer();
		buffer.append("订单佣金: ");
		buffer.append(TurnsUtils.setDecimalCount(orderReward, 2));
		buffer.append("\n");
		buffer.append("折后佣金: ");
		buffer.append(TurnsUtils.setDecimalCount(discountedReward, 2));
		// Extra award lines are added only when the JSON detail string is non-empty.
		if (!TextUtils.isEmpty(infoTemp.getAwardAmountDetail())) {
			holder.awardView.setVisibility(View.VISIBLE);
			Gson gson = new Gson();
			// A TypeToken subclass keeps the generic List<AwardAmountDetailInfo> type so Gson can
			// build typed elements.
			Type type = new TypeToken<List<AwardAmountDetailInfo>>() {
			}.getType();
			ArrayList<AwardAmountDetailInfo> details = gson.fromJson(infoTemp.getAwardAmountDetail(), type);

			// Each detail adds one line of the form "label: value" under the two commission lines.
			for (AwardAmountDetailInfo info : details) {
				buffer.append("\n");
				buffer.append(info.getDictLabel());
				buffer.append(": ");
				buffer.append(info.getDictValue());
			}
		}
		// The whole multi-line text is set once after all lines are appended.
		holder.awardView.setText(buffer.toString());

		/* 设置item点击监听 */
		CheckClickListener listener = new CheckClickListener(
				position);
		/* 设置TextView点击事件监听 */
		holder.checkTextView.setOnClickListener(listener);
		/* 返回convertView */
		return convertView;
	}
	
	/**
	 * <p>
	 * 功能:ListView中每一个控件声明
	 * </p>
	 */
	private static class ViewHolder {

		/* LinearLayout控件声明 */
		LinearLayout withdrawalLinearLayout;
		/* TextView控件声明 */
		TextView idTextView, reasonTextView, styleTextView, priceTextView,
				positionTextView, dateTextView, checkTextView,resultTextView,awardView;

	}

	/**
	 * A new instance is made on every bind, so a reused row reports the position it currently
	 * shows, not the one it was first built for.
	 */
	private class CheckClickListener implements
			View.OnClickListener {

		/* declare the position */
		private int position;

		/**
		 * 构造方法，用于创建对象实例
		 * 
		 * @param position
		 *            参数，序列号，当Listview被点击时，判断点击的是哪一个item position
		 */
		public CheckClickListener(int position) {
			/* 初始化position */
			this.position = position;
		}

		/**
		 * Passes the stored position and the tapped view to the adapter's listener.
		 */
		@Override
		public void onClick(View v) {
			/* 判断点击监听是否为空 */
			if (clickListener != null) {
				/* 回调方法 */
				clickListener.adapterClickListener(position, v);
			}
		}

	}
}
