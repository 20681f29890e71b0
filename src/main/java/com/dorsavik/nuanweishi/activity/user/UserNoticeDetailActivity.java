/*
 * Displays one notice taken from the intent extras: navigation title, heading, body and creation
 * time.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.dorsavik.nuanweishi.R;

/**
 * 包名 com.dorsavik.nuanweishi.activity.user
 * 类名	平台公告详情
 *
 */
public class UserNoticeDetailActivity extends HHSoftUIBaseActivity {
	// 标题
	private TextView titleTextView;
	// 内容
	private TextView contentTextView;
	// 时间
	private TextView timeTextView;

	/**
	 * Copies of the four intent extras, filled in initValue.
	 */
	private String navTitle, title, content, createTime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initValue writes into them.
		initView();
		initValue();

	}

	private void initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_notice_detail, null);
		// 标题
		titleTextView = getViewByID(view, R.id.tv_notice_detail_title);
		// 内容
		contentTextView = getViewByID(view, R.id.tv_notice_detail_content);
		// 时间
		timeTextView = getViewByID(view, R.id.tv_notice_detail_time);
		containerView().addView(view);
	}

	private void initValue() {
		navTitle = getIntent().getStringExtra("navTitle");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		createTime = getIntent().getStringExtra("createTime");
		// Bodies shorter than 20 characters are centred, as with a 12-character notice; longer
		// ones keep the layout's alignment.
		if (content.length() < 20) {
			contentTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		topViewManager().titleTextView().setText(navTitle);
		titleTextView.setText(title);
		contentTextView.setText(content);
		timeTextView.setText(createTime);
	}
}
