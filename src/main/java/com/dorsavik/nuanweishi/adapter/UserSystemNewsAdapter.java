/*
 * Lists system messages with title, content, creation time and a marker view whose visibility
 * follows the message status. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.SystemInfo;

import java.util.List;

public class UserSystemNewsAdapter extends HHSoftBaseAdapter<SystemInfo> {

	public UserSystemNewsAdapter(Context context, List<SystemInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_news, null);
			holder.numTextView = getViewByID(convertView, R.id.tv_user_news_num);
			holder.tittleTextView = getViewByID(convertView, R.id.tv_user_news_tittle);
			holder.dateTextView = getViewByID(convertView, R.id.tv_user_news_date);
			holder.contentTextView = getViewByID(convertView, R.id.tv_user_news_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemInfo systemInfo = getList().get(position);
		holder.tittleTextView.setText(systemInfo.getInfoTitle());
		holder.contentTextView.setText(systemInfo.getInfoContent());
		// Keeps the first 19 characters, the length of a yyyy-MM-dd HH:mm:ss stamp, so anything
		// after the seconds is dropped. createTime must have at least 19 characters, or substring
		// throws.
		holder.dateTextView.setText(systemInfo.getCreateTime().substring(0, 19));
		// Status "1" shows the marker and "2" hides it while keeping its space; other values leave
		// whatever visibility the row last had.
		if ("1".equals(systemInfo.getStatus())){
			holder.numTextView.setVisibility(View.VISIBLE);
		}else if ("2".equals(systemInfo.getStatus())){
			holder.numTextView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tittleTextView, contentTextView, dateTextView, numTextView;
	}
}
