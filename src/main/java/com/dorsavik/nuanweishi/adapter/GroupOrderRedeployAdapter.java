/*
 * Lists workers for choosing where to reassign an order, highlighting one clicked row at a time.
 * getView fills in the name, phone, online text, level text and order count, and colours the row
 * from the worker's selected flag. A row click un-highlights the previously clicked row and
 * worker, then marks the clicked ones. It reports the position through the optional callback.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;

import java.util.List;

/**
 * 功能：派工适配器
 */
public class GroupOrderRedeployAdapter extends HHSoftBaseAdapter<GroupWorkerManagerInfo.GroupWorkerInfo> {
	/**
	 * The worker and row view clicked last. Both are null until the first click and are always
	 * assigned together in the click handler.
	 */
	private GroupWorkerManagerInfo.GroupWorkerInfo selectedInfo;
	private LinearLayout selectedLinear;

	/**
	 * Optional hook set by the owner after construction; it is null-checked before each use.
	 */
	public GroupOrderRedeployOnClickCallback onClickCallback;

	public interface GroupOrderRedeployOnClickCallback {
		void itemOnClick(int position);
	}

	public GroupOrderRedeployAdapter(Context context, List<GroupWorkerManagerInfo.GroupWorkerInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_group_order_redeploy, null);
			holder.itemLinear = convertView.findViewById(R.id.ll_item_order_redeploy_linear);
			holder.nameTextView = convertView.findViewById(R.id.tv_item_order_redeploy_name);
			holder.telTextView = convertView.findViewById(R.id.tv_item_order_redeploy_tel);
			holder.onlineTextView = convertView.findViewById(R.id.tv_item_order_redeploy_online);
			holder.remarkTextView = convertView.findViewById(R.id.tv_item_order_redeploy_remark);
			holder.countTextView = convertView.findViewById(R.id.tv_item_order_redeploy_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupWorkerManagerInfo.GroupWorkerInfo info = getList().get(position);
		holder.nameTextView.setText(info.getNickName());
		holder.telTextView.setText(info.getLoginName());
		// Only the string "1" counts as online; any other value, null included, shows offline.
		String onlineString = "1".equals(info.getIsOnline()) ? "在线" : "离线";
		holder.onlineTextView.setText(onlineString);
		// Level "1" shows intermediate and "2" shows senior; any other value, null included, shows
		// junior.
		if ("1".equals(info.getLevel())) {
			holder.remarkTextView.setText("中级");
		} else if ("2".equals(info.getLevel())) {
			holder.remarkTextView.setText("高级");
		} else {
			holder.remarkTextView.setText("初级");
		}
		// The count is joined with the order unit, so a count of 3 shows as "3单".
		holder.countTextView.setText(info.getRepairCount() + "单");
		// The background is set on every bind from the worker's flag, so a reused row does not
		// keep the previous worker's highlight.
		if (info.isSelected()) {
			holder.itemLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_blue));
		} else {
			holder.itemLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
		}
		holder.itemLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The earlier pick is cleared before this one is marked, so clicks leave at most
				// one worker flagged.
				if (null != selectedLinear) {
					selectedLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
					selectedInfo.setSelected(false);
				}
				info.setSelected(true);
				selectedInfo = info;
				v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_blue));
				// The cast holds because this listener is attached only to itemLinear, which is a
				// LinearLayout.
				selectedLinear = (LinearLayout) v;
				if (onClickCallback != null) {
					onClickCallback.itemOnClick(position);
				}
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		TextView nameTextView, telTextView, onlineTextView, remarkTextView, countTextView;
		LinearLayout itemLinear;
	}

}
