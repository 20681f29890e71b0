/*
 * Lets a signed-in user change the phone number used as login name. The send button validates the
 * new number and asks the server for a verification code, starting a countdown on the button when
 * the server accepts. The submit button validates password, new number and code, then sends them
 * with the current login name from SharedPreferences. On success the new number is saved as login
 * name, the user is logged out and the login screen is started in a cleared task.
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
import com.zenvirix.utils.countdown.CountDownTask;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.utils.PhoneUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 包名 com.dorsavik.nuanweishi.activity.user
 * 类名	修改手机号
 *
 */
public class UserModifyPhoneActivity extends HHSoftUIBaseActivity implements
		View.OnClickListener {
	/**
	 * pwdEditText holds the current password, newsEditText the new phone number and
	 * newsCodeEditText the code sent to that number.
	 */
	private EditText pwdEditText, newsEditText, newsCodeEditText;
	private TextView sendNewsTextView, submitNewsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(
				R.string.user_set_modify_phone);
		containerView().addView(initView());
		initListener();
	}

	private View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_modify_phone, null);

		// 密码
		pwdEditText = getViewByID(view, R.id.et_modify_phone_pwd);
		// 手机号
		newsEditText = getViewByID(view, R.id.et_modify_phone_news);
		// 验证码
		newsCodeEditText = getViewByID(view, R.id.et_modify_phone_news_code);
		// 发送验证码
		sendNewsTextView = getViewByID(view, R.id.tv_modify_phone_send_news);
		// 提交
		submitNewsTextView = getViewByID(view, R.id.tv_modify_phone_submit);
		return view;
	}

	private void initListener() {
		// 发送验证码
		sendNewsTextView.setOnClickListener(this);
		submitNewsTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			/** 发送验证码 */
			case R.id.tv_modify_phone_send_news:
				sendNewlVerification();
				break;
			/** 提交修改 */
			case R.id.tv_modify_phone_submit:
				modifyPhone();
				break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendNewlVerification() {
		// Input is trimmed, so spaces around the number count neither toward emptiness nor toward
		// the format check.
		String phone = newsEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.modify_phone_please_news_phone);
			return;
		}
		if (!PhoneUtils.isMobileNO(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
			return;
		}
		// The progress dialog cannot be cancelled and is dismissed in the success callback before
		// the server message is shown.
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// The call is registered under this key in the base activity's request map.
		addRequestCallToMap("getVerifyCodeByLoginName",
				LoginDataManager.getVerifyCodeByLoginName(phone, "4",
						(call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					// Only code 100 starts the 120-second countdown on the send button; any other
					// code just shows the server message.
					if (100 == response.code) {
						CountDownTask.getInstence().showTimer(sendNewsTextView, 120, getPageContext());
					}
				}, (call, e) -> {
					// Network failures go to the shared default handler with the failed call.
					ResponseUtils.defaultFailureCallBack(getPageContext(), call);
				}));

	}

	/**
	 * 修改手机号
	 */
	private void modifyPhone() {
		// 开始验证正确性
		String pwd = pwdEditText.getText().toString().trim();
		// Checks run in field order: password, then number presence and format, then code; the
		// first failure shows its toast and stops.
		if (TextUtils.isEmpty(pwd)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_pwd);
			return;
		}
		String phone = newsEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.modify_phone_please_news_phone);
			return;
		}
		if (!PhoneUtils.isMobileNO(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
			return;
		}
		String code = newsCodeEditText.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_code);
			return;
		}
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// The old login name still in SharedPreferences identifies the account; it is read here,
		// before the success path overwrites it.
		addRequestCallToMap("updateLoginName",
				LoginDataManager.updateLoginName(SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME),
						pwd, phone, code,
						(call, response) -> {
							HHSoftTipUtils.getInstance().dismissProgressDialog();
							HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
							if (response.code == 100) {
								// Save the new number as login name before logging out, then start
								// the login screen with NEW_TASK and CLEAR_TASK so the existing
								// back stack is dropped; finish closes this page as well.
								SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME, phone);
								UserInfoUtils.outlog(getPageContext(), null, null);
								Intent intent = new Intent(getPageContext(), LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						},
						(call, e) -> {
							ResponseUtils.defaultFailureCallBack(getPageContext(), call);
						}));
	}
}
