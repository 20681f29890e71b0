/*
 * Lists workers available for reassignment, showing a round avatar, nickname, login name and
 * online state for each. Tapping a worker's call view opens the phone dialer for that worker. Rows
 * are reused through a ViewHolder kept in the view's tag. The online text and colour are set on
 * every bind, so reused rows never show the previous worker's status.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.OrderRedeployInfo;

import java.util.List;

/**
 * 功能：派工适配器
 */
public class OrderRedeployAdapter extends HHSoftBaseAdapter<OrderRedeployInfo> {

	public OrderRedeployAdapter(Context context, List<OrderRedeployInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_order_redeploy, null);
			holder.headerImageView = convertView.findViewById(R.id.iv_order_redeploy_head);
			holder.nameTextView = convertView.findViewById(R.id.tv__order_redeploy_name);
			holder.phoneTextView = convertView.findViewById(R.id.tv_order_redeploy_phone);
			holder.statusTextView = convertView.findViewById(R.id.tv_order_redeploy_status);
			holder.callTextView = convertView.findViewById(R.id.tv_order_redeploy_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderRedeployInfo info = getList().get(position);
		HHSoftImageUtils.loadCircleImage(getContext(), R.drawable.default_user_head, info.getHeadImg(), holder.headerImageView);

		holder.nameTextView.setText(info.getNickName());
		holder.phoneTextView.setText(info.getLoginName());
		// Only "1" means online, shown in green; any other value, null included, shows offline in
		// grey hint.
		if ("1".equals(info.getIsOnline())) {
			holder.statusTextView.setText("在线");
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
		} else {
			holder.statusTextView.setText("离线");
			holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_hint));
		}
		// The listener is replaced on every bind, so a tap always dials the worker currently shown
		// in the row.
		holder.callTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the login name filled in as the number,
				// without placing the call. For this reason no call permission is needed.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.getLoginName()));
				getContext().startActivity(phoneIntent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView headerImageView;
		TextView nameTextView, statusTextView, phoneTextView, callTextView;
	}

}
