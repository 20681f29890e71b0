/*
 * Renders manager nodes, one row per ManagerNodeInfo with a title and a claim time, and recycles
 * rows through a ViewHolder kept in the view tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.ManagerNodeInfo;

import java.util.List;

public class UserManagerAdapter extends HHSoftBaseAdapter<ManagerNodeInfo> {

	public UserManagerAdapter(Context context, List<ManagerNodeInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_manager_node, null);
			holder.titleTextView = convertView.findViewById(R.id.tv_item_user_manager_title);
			holder.timeTextView = convertView.findViewById(R.id.tv_item_user_manager_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ManagerNodeInfo info = getList().get(position);
		// Joins the nickname and node name with no separator, so "A" and "B" show as "AB"; a null
		// part appears as the text "null".
		holder.titleTextView.setText(info.getUser_nickname()+info.getNAME_());
		// The claim time is shown exactly as stored, with no reformatting.
		holder.timeTextView.setText(info.getCLAIM_TIME_());
		return convertView;
	}

	private static class ViewHolder {
		TextView titleTextView, timeTextView;
	}

}
