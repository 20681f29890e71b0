/*
 * Renders account-change entries, each showing a title, a signed change amount, its detail, the
 * creation time cut to minutes and the balance after the change. Each row is bound from
 * UserAccountChangeInfo through a recycled ViewHolder. Balance formatting is delegated to
 * DecimalUtils and time reformatting to HHSoftDateUtils.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.UserAccountChangeInfo;
import com.dorsavik.nuanweishi.utils.DecimalUtils;

import java.util.List;

public class UserIncomeAdapter extends HHSoftBaseAdapter<UserAccountChangeInfo> {

    public UserIncomeAdapter(Context context, List<UserAccountChangeInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_user_income_list, null);
            holder.titleTextView = convertView.findViewById(R.id.tv_user_income_list_title);
            holder.changeMoneyTextView = convertView.findViewById(R.id.tv_user_income_list_change);
            holder.desTextView = convertView.findViewById(R.id.tv_user_income_list_des);
            holder.timeTextView = convertView.findViewById(R.id.tv_user_income_time);
            holder.amountTextView = convertView.findViewById(R.id.tv_user_income_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserAccountChangeInfo info = getList().get(position);
        holder.titleTextView.setText(info.getChangeTitle());
        // Builds the sign plus the amount. Change type "1" takes the jia string. Any other value
        // takes jian, and so does null, because the literal is the receiver of equals.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if ("1".equals(info.getChangeType())) {
            stringBuilder.append(getContext().getString(R.string.jia));
        } else {
            stringBuilder.append(getContext().getString(R.string.jian));
        }
        // The fee string is appended as given, with no rounding here.
        stringBuilder.append(info.getAccountChangeFees());
        holder.changeMoneyTextView.setText(stringBuilder);
        holder.desTextView.setText(info.getChangeDetail());
        // Reparses the time from second to minute precision, so an entry stamped 08:30:45 shows as
        // 08:30.
        String timeStr = HHSoftDateUtils.convertStringToString(info.getCreateTime(),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        holder.timeTextView.setText(timeStr);
        // The balance goes through currencyMicrometerRounded before it fills the
        // withdrawal_now_amount template.
        String amountStr = String.format(getContext().getString(R.string.withdrawal_now_amount),
                DecimalUtils.currencyMicrometerRounded(info.getAccountBalance()));
        holder.amountTextView.setText(amountStr);
        return convertView;
    }


    private static class ViewHolder {
        TextView titleTextView, changeMoneyTextView, desTextView, timeTextView, amountTextView;
    }
}
