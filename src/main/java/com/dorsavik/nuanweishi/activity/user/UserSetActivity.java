/*
 * Settings screen whose rows open phone change, password change, account cancellation, two
 * explanatory web pages and a version check, plus a confirmed logout. onCreate sets the title,
 * inflates the layout into the base container and then wires the clicks. initView must run before
 * initListener, because the listener setup reads the view fields that initView fills. A single
 * onClick sends every row to its target by view id.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftAppUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.version.VersionUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 设置
 *
 */
public class UserSetActivity extends HHSoftUIBaseActivity implements View.OnClickListener {

	/**
	 * Row views filled by initView; each is routed through onClick by its id, so a new row needs
	 * both a listener in initListener and a case in onClick.
	 */
	private TextView phoneTextView, pwdTextView, loginTextView, accountTextView, knowTextView, privacyTextView;
	//版本更新
	private TextView verTextView;
	private FrameLayout verFrameLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.user_set);
		containerView().addView(initView());
		initListener();
	}

	private View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_set, null);
		phoneTextView = getViewByID(view, R.id.tv_user_set_phone);
		pwdTextView = getViewByID(view, R.id.tv_user_set_pwd);
		loginTextView = getViewByID(view, R.id.tv_user_set_login);
		accountTextView = getViewByID(view, R.id.tv_user_set_account);
		knowTextView = getViewByID(view, R.id.tv_user_set_know);
		privacyTextView = getViewByID(view, R.id.tv_user_set_privacy);
		verFrameLayout = getViewByID(view, R.id.fl_about_us_ver);
		verTextView = getViewByID(view, R.id.tv_about_us_ver);
		// The version name gets a "v" prefix before it is formatted into the label string, so a
		// version name of 1.2.0 appears as v1.2.0 inside that text.
		verTextView.setText(String.format(getString(R.string.setting_now_version), "v"+ HHSoftAppUtils.appVersionName(HuahanApplication.getMyApplicationContext())));
		return view;
	}

	private void initListener() {
		phoneTextView.setOnClickListener(this);
		pwdTextView.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		accountTextView.setOnClickListener(this);
		knowTextView.setOnClickListener(this);
		privacyTextView.setOnClickListener(this);
		verFrameLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on ids that have no case here do nothing.
		switch (v.getId()) {
		case R.id.fl_about_us_ver:
			VersionUtils.getInstance().updateNewVersion(getPageContext(), this, true);
			break;
		case R.id.tv_user_set_account:
			startActivity(new Intent(getPageContext(), UserCancelAccountActivity.class));
			break;
		case R.id.tv_user_set_know:
			// Both web rows open the same WebViewHelperActivity and differ only in their extras:
			// the title, and explainId "1" here against "2" for the privacy row.
			Intent knowWebIntent = new Intent(getPageContext(), WebViewHelperActivity.class);
			knowWebIntent.putExtra("title", getString(R.string.register_user_know));
			knowWebIntent.putExtra("explainId", "1");
			startActivity(knowWebIntent);
			break;
		case R.id.tv_user_set_login:
			DialogUtils.showOptionDialog(getPageContext(), this.getResources().getString(R.string.quit_login_out), (dialog, which) -> {
				// The dialog is dismissed for either button; only the positive choice logs out.
				dialog.dismiss();
				if (HHSoftDialogActionEnum.POSITIVE == which) {// 确定
					// 退出登录
					UserInfoUtils.outlog(getPageContext(), null, null);
					Intent logoutIntent = new Intent(getPageContext(), LoginActivity.class);
					// NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back
					// from the login screen cannot return to the logged-out user's pages; finish()
					// then closes this screen as well.
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(logoutIntent);
					finish();
				}
			});
			break;
		case R.id.tv_user_set_phone:
			startActivity(new Intent(getPageContext(), UserModifyPhoneActivity.class));
			break;
		case R.id.tv_user_set_privacy:
			Intent privacyWebIntent = new Intent(getPageContext(), WebViewHelperActivity.class);
			privacyWebIntent.putExtra("title", getString(R.string.register_user_privacy));
			privacyWebIntent.putExtra("explainId", "2");
			startActivity(privacyWebIntent);
			break;
		case R.id.tv_user_set_pwd:
			startActivity(new Intent(getPageContext(), UserModifyPwdActivity.class));
			break;
		}
	}

}
