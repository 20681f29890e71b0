/*
 * Binds each WithdrawalInfoTemp to a withdrawal-record row showing a fixed icon and title, the
 * withdrawal account, a time label and a coloured status. The time comes from the update time when
 * one is present, otherwise from the creation time, and reads as today, yesterday or the full
 * date, followed by hours and minutes. Views are cached in a ViewHolder on the row's tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;

import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * 功能:提现记录
 * </p>
 */
public class UserWithdrawalRecordAdapter extends HHSoftBaseAdapter<WithdrawalInfoTemp> {
	/**
	 * Holds the same context passed to the superclass and is used for string and colour lookups.
	 */
	private Context mContext;

	/**
	 * 构造方法，用于创建对象实例
	 * 
	 * @param context
	 *            上下文环境，用于返回对象
	 * @param datas
	 *            数据集合，存储本类中所有方法要用到相关数据
	 */
	public UserWithdrawalRecordAdapter(Context context, List<WithdrawalInfoTemp> datas) {
		/* 调用父类HHSoftBaseAdapter的构造方法 */
		super(context, datas);
		mContext = context;

	}

	/**
	 * Follows the holder pattern: views are looked up only on first inflation, and every field is
	 * rebound on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// from a parent here.
			convertView = View.inflate(getContext(), R.layout.item_withdrawal_record_list, null);
			holder.payTypeImageView = convertView.findViewById(R.id.iv_withdrawal_record_pay_type);
			holder.titleTextView = convertView.findViewById(R.id.tv_withdrawal_record_title);
			holder.changeMoneyTextView = convertView
					.findViewById(R.id.tv_withdrawal_record_change);
			holder.timeTextView = convertView.findViewById(R.id.tv_withdrawal_record_time);
			holder.stateTextView = convertView.findViewById(R.id.tv_withdrawal_record_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WithdrawalInfoTemp temp = getList().get(position);

		// Icon and title are identical on every row; only the account, time and state vary.
		holder.payTypeImageView.setImageResource(R.drawable.withdraw_record_img);
		holder.titleTextView.setText(R.string.withdrawal_record_to_card);
		holder.changeMoneyTextView.setText(temp.getWithdrawAccount());

		//当前日期
		String currentDate = HHSoftDateUtils.currentDateString("yyyy-MM-dd").replaceAll("-","");
		int currentYear = Integer.parseInt(currentDate.substring(0,4));
		int currentMonth = Integer.parseInt(currentDate.substring(4,6));
		int currentDay = Integer.parseInt(currentDate.substring(6,8));
		// Yesterday as yyyyMMdd, so that on the first of a month the last day of the month before
		// still counts as yesterday.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String yesterdayDate = HHSoftDateUtils.convertDateToString(calendar.getTime(), "yyyyMMdd");
		// An empty update time means the creation time is shown; otherwise the update time wins.
		if (TextUtils.isEmpty(temp.getUpdateTime())) {
			//提现日期
			String ymdhs = HHSoftDateUtils.convertStringToString(temp.getCreateTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
			// For "yyyy-MM-dd HH:mm" the colon is at index 13, so datePart is the first 11 characters
			// (the date plus its space) and timePart is the five-character time.
			int colonIndex=ymdhs.indexOf(":");
			// Cutting at colon+3 keeps "yyyy-MM-dd HH:mm" in full; with the dashes removed its
			// first eight characters are the yyyyMMdd date used for the today and yesterday
			// checks.
			String ymdhs1 = ymdhs.substring(0, colonIndex+3).replaceAll("-","");
			// Debug log of the compact record time.
			Log.d("dev","ymdhs: "+ymdhs1);
			String datePart = ymdhs.substring(0, colonIndex-2);
			String timePart = ymdhs.substring(colonIndex-2);
			int recordYear = Integer.parseInt(ymdhs1.substring(0,4));
			int recordMonth = Integer.parseInt(ymdhs1.substring(4,6));
			int recordDay = Integer.parseInt(ymdhs1.substring(6,8));
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// 同年同月同日显示“今天”，前一日显示“昨天”
			if (currentYear - recordYear == 0 && currentMonth - recordMonth == 0 && currentDay - recordDay == 0) {
				String time = mContext.getString(R.string.withdrawal_record_today);
				builder.append(time);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			} else if (yesterdayDate.equals(ymdhs1.substring(0, 8))) {
				String time = mContext.getString(R.string.withdrawal_record_yesterday);
				builder.append(time);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			} else {
				// Older records show the full date; datePart already ends in a space, so the two
				// appended spaces give a wider gap than in the today and yesterday labels.
				builder.append(datePart);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			}
		} else {
			//提现日期
			String ymdhs = HHSoftDateUtils.convertStringToString(temp.getUpdateTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
			// Same parsing as the creation-time branch, applied to the update time; both branches
			// must stay in step if the format changes.
			int colonIndex=ymdhs.indexOf(":");
			String ymdhs1 = ymdhs.substring(0, colonIndex+3).replaceAll("-","");
			String datePart = ymdhs.substring(0, colonIndex-2);
			String timePart = ymdhs.substring(colonIndex-2);
			int recordYear = Integer.parseInt(ymdhs1.substring(0,4));
			int recordMonth = Integer.parseInt(ymdhs1.substring(4,6));
			int recordDay = Integer.parseInt(ymdhs1.substring(6,8));
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// Same today, yesterday and full-date choice as the other branch.
			if (currentYear - recordYear == 0 && currentMonth - recordMonth == 0 && currentDay - recordDay == 0) {
				String time = mContext.getString(R.string.withdrawal_record_today);
				builder.append(time);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			} else if (yesterdayDate.equals(ymdhs1.substring(0, 8))) {
				String time = mContext.getString(R.string.withdrawal_record_yesterday);
				builder.append(time);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			} else {
				builder.append(datePart);
				builder.append(" ");
				builder.append(" ");
				builder.append(timePart);
				holder.timeTextView.setText(builder);
			}
		}

		// State "1" shows the checking label in the main colour and "3" the checked label in
		// green; any other value shows the not-checked label in the hint colour. getDealState must
		// not be null here, since equals is called on it.
		if (temp.getDealState().equals("1")) {
			holder.stateTextView.setText(R.string.withdrawal_record_to_card_checking);
			holder.stateTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main_base_color));
		} else if (temp.getDealState().equals("3")) {
			holder.stateTextView.setText(R.string.withdrawal_record_to_card_checked);
			holder.stateTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
		} else {
			holder.stateTextView.setText(R.string.withdrawal_record_to_card_no_checked);
			holder.stateTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_black_hint));
		}

		// The row returned is the reused or newly inflated view, now bound to this position.
		return convertView;
	}
	
	/**
	 * <p>
	 * 功能:ListView中每一个控件声明
	 * </p>
	 */
	class ViewHolder {
		/* ImageView控件声明 */
		private ImageView payTypeImageView;
		/* TextView控件声明 */
		private TextView titleTextView, changeMoneyTextView, timeTextView, stateTextView;
		
	}

}
