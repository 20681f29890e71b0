/*
 * Lets a user change the password by entering the old one and the new one twice. Submit validates
 * the three fields, sends the stored login name with the old and new passwords, and on a server
 * code of 100 logs the user out and restarts at the login screen in a cleared task.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 包名 com.dorsavik.nuanweishi.activity.user
 * 类名	修改密码
 *
 */
public class UserModifyPwdActivity extends HHSoftUIBaseActivity implements
		View.OnClickListener {
	/**
	 * Old, new and confirmation password fields, in that order on the form.
	 */
	private EditText originalEditText, newEditText, sureEditText;
	private TextView submitTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.user_set_modify_pwd);
		containerView().addView(initView());
		initListener();
	}

	private View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_modify_pwd, null);
		// 原密码
		originalEditText = getViewByID(view, R.id.et_modify_pwd_original);
		// 新密码
		newEditText = getViewByID(view, R.id.et_modify_pwd_new);
		// 确认密码
		sureEditText = getViewByID(view, R.id.et_modify_pwd_sure);
		// 提交
		submitTextView = getViewByID(view, R.id.tv_modify_pwd_submit);
		return view;
	}

	private void initListener() {
		// 提交修改密码
		submitTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			/** 提交修改密码 */
			case R.id.tv_modify_pwd_submit:
				modifyPwd();
				break;
		}
	}

	/**
	 * 开始修改密码
	 */
	private void modifyPwd() {
		// Each value is trimmed before checking; checks stop at the first failure in the order old
		// empty, new empty, confirmation empty, then mismatch.
		String original = originalEditText.getText().toString().trim();
		if (TextUtils.isEmpty(original)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.modify_pwd_please_original_pwd);
			return;
		}
		String newPwd = newEditText.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.modify_pwd_please_news_pwd);
			return;
		}
		String surePwd = sureEditText.getText().toString().trim();
		if (TextUtils.isEmpty(surePwd)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.modify_pwd_please_sure_pwd);
			return;
		}
		// Comparison is exact and case-sensitive on the trimmed strings, so "abc " and "abc" both
		// trim to "abc" and pass.
		if (!newPwd.equals(surePwd)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.pwd_no_again);
			return;
		}
		// Blocking dialog, dismissed in the success callback whatever code the server returns.
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// Only the old and new passwords are sent, not the confirmation, together with the login
		// name read from SharedPreferences.
		addRequestCallToMap("updatePwd",
				LoginDataManager.updatePwd( SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME),original, newPwd,
						(call, response) -> {
							HHSoftTipUtils.getInstance().dismissProgressDialog();
							HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
							// Unlike the phone change, the stored login name is kept; the session
							// is cleared and the login screen becomes the only task.
							if (response.code == 100) {
								UserInfoUtils.outlog(getPageContext(), null, null);
								Intent intent = new Intent(getPageContext(), LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						}, (call, e) -> {
							ResponseUtils.defaultFailureCallBack(getPageContext(), call);
				}));

	}
}
