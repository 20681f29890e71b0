/*
 * Shows each user under audit as a row with nickname, login name and last login time, reusing rows
 * through a ViewHolder kept in the view's tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.UserInfo;

import java.util.List;

/**
 * 功能：用户审核适配器
 */
public class GroupUserAuditAdapter extends HHSoftBaseAdapter<UserInfo> {

	public GroupUserAuditAdapter(Context context, List<UserInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a reused row returns its holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_group_user_audit, null);
			holder.nameTextView = convertView.findViewById(R.id.tv_group_user_audit_name);
			holder.telTextView = convertView.findViewById(R.id.tv_group_user_audit_tel);
			holder.timeTextView = convertView.findViewById(R.id.tv_group_user_audit_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is display only, with no click handling and no selection state.
		UserInfo info = getList().get(position);
		holder.nameTextView.setText(info.getNickName());
		holder.telTextView.setText(info.getLoginName());
		holder.timeTextView.setText(info.getLastLoginTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView nameTextView, telTextView, timeTextView;
	}

}
