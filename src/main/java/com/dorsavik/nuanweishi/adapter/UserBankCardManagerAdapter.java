/*
 * Renders a user's bank cards in a list, one row per UserBankCardInfo, showing the formatted card
 * number, the holder name and a default-card label. Rows are recycled through a ViewHolder kept in
 * the view tag. Tapping the default-card label passes the row position and the tapped view to the
 * IAdapterViewClickListener given to the constructor, so the caller decides what that tap does.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.UserBankCardInfo;

import java.util.List;

public class UserBankCardManagerAdapter extends HHSoftBaseAdapter<UserBankCardInfo> {

	/**
	 * May be null, in which case onClick drops the tap.
	 */
	private IAdapterViewClickListener clickListener;

	public UserBankCardManagerAdapter(Context context, List<UserBankCardInfo> list,
			IAdapterViewClickListener clickListener) {
		super(context, list);
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their three text views looked up once; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_bank_card_list, null);
			holder.accountTextView = convertView.findViewById(R.id.tv_user_bank_card_account);
			holder.defaultCardTextView = convertView.findViewById(R.id.tv_user_bank_card_set_default);
			holder.nameTextView = convertView.findViewById(R.id.tv_user_bank_card_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBankCardInfo userBankCardInfo = getList().get(position);
		String user_card_account=String.format(getContext().getResources().getString(R.string.user_bank_card_account),userBankCardInfo.getCardNumber());
		holder.accountTextView.setText(user_card_account);
		// Only "1" marks the default card, shown in the main colour; any other value shows the
		// set-default prompt in black. Both branches set text and colour because a recycled row
		// may still carry the other state.
		if (userBankCardInfo.getIsDefault().equals("1")){
			holder.defaultCardTextView.setText(R.string.user_bank_card_default);
			holder.defaultCardTextView.setTextColor(getContext().getResources().getColor(R.color.main_base_color));
		}else{
			holder.defaultCardTextView.setText(R.string.user_bank_card_set_default);
			holder.defaultCardTextView.setTextColor(getContext().getResources().getColor(R.color.text_black));
		}

		String userCardName=String.format(getContext().getString(R.string.user_bank_card_name),userBankCardInfo.getMasterName());
		holder.nameTextView.setText(userCardName);
		// A fresh listener per bind captures this row's position and replaces the one left from
		// the row's previous position.
		MyClickListener listener = new MyClickListener(position);
		holder.defaultCardTextView.setOnClickListener(listener);
		return convertView;
	}

	private class MyClickListener implements View.OnClickListener {

		int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.adapterClickListener(position, v);
			}
		}

	}

	private static class ViewHolder {
		TextView accountTextView,nameTextView,defaultCardTextView;
	}

}
