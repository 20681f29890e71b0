/*
 * Lists notices, giving platform-wide ones a fixed label and group ones their own title. The
 * delete icon appears only on group notices, and only when UserInfoUtils reports the current user
 * as principal ("1"). Tapping the icon hands that notice to the NoticeAdapterCallback, which
 * carries out the deletion.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.List;

public class UserNoticeAdapter extends HHSoftBaseAdapter<NoticeInfo> {
	private NoticeAdapterCallback noticeCallback;

	public UserNoticeAdapter(Context context, List<NoticeInfo> list, NoticeAdapterCallback callback) {
		super(context, list);
		this.noticeCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_notice, null);
			holder.timeTextView = getViewByID(convertView, R.id.user_notice_time);
			holder.tittleTextView = getViewByID(convertView, R.id.user_notice_tittle);
			holder.contentTextView = getViewByID(convertView, R.id.user_notice_content);
			holder.deleteImageView = getViewByID(convertView, R.id.user_notice_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NoticeInfo noticeInfo = getList().get(position);
		// Hidden first on every bind, so a recycled row that showed the icon does not keep it for
		// a notice that should not have it.
		holder.deleteImageView.setVisibility(View.GONE);
		// An empty or null group id marks a platform notice.
		if (TextUtils.isEmpty(noticeInfo.getGroupId())) {
			holder.tittleTextView.setText("平台公告");
		} else {
			holder.tittleTextView.setText(noticeInfo.getNoticeTitle());
			if ("1".equals(UserInfoUtils.getIsPrincipal(getContext()))) {
				holder.deleteImageView.setVisibility(View.VISIBLE);
			}
		}
		holder.timeTextView.setText(noticeInfo.getCreateTime());
		holder.contentTextView.setText(noticeInfo.getNoticeContent());
		// Replaced on each bind. It captures this row's final noticeInfo, so a tap always acts on
		// the notice currently shown.
		holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeCallback.deleteNotice(noticeInfo);
			}
		});
		return convertView;
	}

	/**
	 * Implemented by the list's owner, which receives the notice to delete.
	 */
	public interface NoticeAdapterCallback {
		void deleteNotice(NoticeInfo info);
	}

	private class ViewHolder {
		TextView timeTextView, tittleTextView, contentTextView;
		ImageView deleteImageView;
	}
}
