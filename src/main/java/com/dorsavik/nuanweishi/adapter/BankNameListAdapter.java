/*
 * Supplies one row view per BankInfo for a list widget, showing only the bank name, and reuses
 * recycled rows through a holder kept in the view's tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.BankInfo;

import java.util.List;

/**
 * 银行名称列表，每行显示一个银行名称
 */
public class BankNameListAdapter extends HHSoftBaseAdapter<BankInfo> {

	public BankNameListAdapter(Context context, List<BankInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its TextView cached in the tag once; recycled rows skip both
		// steps and only have their text replaced.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_type_list, null);
			holder.nameTextView = getViewByID(convertView, R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankInfo info = getList().get(position);
		holder.nameTextView.setText(info.getBankName());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTextView;
	}
}
