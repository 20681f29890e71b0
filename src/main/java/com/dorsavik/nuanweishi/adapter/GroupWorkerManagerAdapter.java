/*
 * Lists a team's workers and lets the user pick them by tapping a name, in one of two modes fixed
 * at construction. With isAdd true, it remembers a single pick in selectedInfo and
 * selectedTextView, and every tap reports selectedWorker. With isAdd false, each tap toggles that
 * worker on its own and reports either selectedWorker or cancelSelectedWorker. The name view's
 * selected state and the worker's flag are kept equal, and each bind restores the view from the
 * flag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;

import java.util.List;

/**
 * 功能：师傅管理适配器
 */
public class GroupWorkerManagerAdapter extends HHSoftBaseAdapter<GroupWorkerManagerInfo.GroupWorkerInfo> {

	public GroupWorkerManagerOnClickCallback workerOnClickCallback;

	/**
	 * Selects single-pick click handling when true, and also hides the order count column.
	 */
	private boolean isAdd;
	/**
	 * Last selected item and the name view that last showed it, used only when isAdd is true.
	 * Both are null when nothing is picked.
	 */
	private GroupWorkerManagerInfo.GroupWorkerInfo selectedInfo;
	private TextView selectedTextView;

	public interface GroupWorkerManagerOnClickCallback {
		void selectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info);
		void cancelSelectedWorker(GroupWorkerManagerInfo.GroupWorkerInfo info);
	}

	/**
	 * The callback is called without a null check on every click path, so it must not be null.
	 */
	public GroupWorkerManagerAdapter(Context context, List<GroupWorkerManagerInfo.GroupWorkerInfo> list, boolean isAdd, GroupWorkerManagerOnClickCallback onClickCallback) {
		super(context, list);
		this.workerOnClickCallback = onClickCallback;
		this.isAdd = isAdd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_group_worker_manager, null);
			holder.nameTextView = convertView.findViewById(R.id.tv_item_group_worker_manager_name);
			holder.telTextView = convertView.findViewById(R.id.tv_item_group_worker_manager_tel);
			holder.onlineTextView = convertView.findViewById(R.id.tv_item_group_worker_manager_online);
			holder.remarkTextView = convertView.findViewById(R.id.tv_item_group_worker_manager_remark);
			holder.countTextView = convertView.findViewById(R.id.tv_item_group_worker_manager_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupWorkerManagerInfo.GroupWorkerInfo info = getList().get(position);
		holder.nameTextView.setText(info.getNickName());
		holder.nameTextView.setSelected(info.isSelected());
		holder.telTextView.setText(info.getLoginName());
		String onlineString = "1".equals(info.getIsOnline()) ? "在线" : "离线";
		// Online text is green and offline text is grey hint; only "1" counts as online.
		int onlineColor = "1".equals(info.getIsOnline()) ? R.color.text_green : R.color.text_gray_hint;
		holder.onlineTextView.setText(onlineString);
		holder.onlineTextView.setTextColor(ContextCompat.getColor(getContext(), onlineColor));
		if ("1".equals(info.getLevel())) {
			holder.remarkTextView.setText("中级");
		} else if ("2".equals(info.getLevel())) {
			holder.remarkTextView.setText("高级");
		} else {
			holder.remarkTextView.setText("初级");
		}
		holder.countTextView.setText(info.getRepairCount());
		holder.nameTextView.setSelected(info.isSelected());
		// When the remembered pick is bound again, selectedTextView is pointed at the view now
		// showing it, since reuse may have moved it to a different row view.
		if (info == selectedInfo) {
			selectedTextView = holder.nameTextView;
		}
		final ViewHolder viewHolder = holder;
		holder.nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single-pick mode has three cases. A tap on the remembered worker forgets it and
				// toggles it off. A tap on another worker first deselects the old one, then
				// remembers the new one and toggles it on.
				if (isAdd) {
					if (null != selectedInfo) {
						if (info == selectedInfo) {
							selectedTextView = null;
							selectedInfo = null;
						} else {
							selectedTextView.setSelected(false);
							selectedInfo.setSelected(false);
							selectedTextView = null;
							selectedInfo = null;
							selectedTextView = viewHolder.nameTextView;
							selectedInfo = info;
						}
						viewHolder.nameTextView.setSelected(!viewHolder.nameTextView.isSelected());
						info.setSelected(!info.isSelected());
					} else {
						viewHolder.nameTextView.setSelected(!viewHolder.nameTextView.isSelected());
						info.setSelected(!info.isSelected());
						selectedTextView = viewHolder.nameTextView;
						selectedInfo = info;
					}
					// selectedWorker is reported even when the tap removes the pick, so the
					// receiver can tell the two cases apart only by info.isSelected().
					workerOnClickCallback.selectedWorker(info);
				} else {
					// In multi-pick mode the flag is copied from the toggled view so both stay
					// equal, and the new state decides which callback fires.
					viewHolder.nameTextView.setSelected(!viewHolder.nameTextView.isSelected());
					info.setSelected(viewHolder.nameTextView.isSelected());
					if (viewHolder.nameTextView.isSelected()) {
						workerOnClickCallback.selectedWorker(info);
					} else {
						workerOnClickCallback.cancelSelectedWorker(info);
					}
				}
			}
		});
		// Visibility is reset on every bind before isAdd decides it, so a reused row's earlier
		// state never carries over.
		holder.countTextView.setVisibility(View.VISIBLE);
		if(isAdd){
			holder.countTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView nameTextView, telTextView, onlineTextView, remarkTextView, countTextView;
	}

}
