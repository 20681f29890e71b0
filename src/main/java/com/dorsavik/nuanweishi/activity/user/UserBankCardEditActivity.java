/*
 * A form for adding a bank card. The bank name comes back from UserBankListActivity through
 * onActivityResult. A verification code is requested for the logged-in login name. addAccount then
 * checks the fields one by one and submits them together with the code and the user id. onCreate
 * must run initView first, because initListener and initValue use the views it looks up. The title
 * back button and the system back key both ask for confirmation before the screen is left without
 * saving.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.countdown.CountDownTask;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * <p>
 * 编辑银行卡信息(目前只有添加作用)
 * </p>
 *
 */

public class UserBankCardEditActivity extends HHSoftUIBaseActivity implements View.OnClickListener {
	/**
	 * Links the bank-list result in onActivityResult to the request made from the bank-name view.
	 */
	private static final int REQUEST_CODE_FOR_BANK_NAME = 1;
	private TextView getCodeTextView, bankNameTextView,  tipsTextView;
    private TextView toAddAccountTextView;
	private EditText codeEditText, accountEditText,  realNameEditText, accountBankEditText;
	private CheckBox isDefaultAccountCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.user_bank_card_add);
		topViewManager().lineViewVisibility(View.GONE);
		initView();
		initListener();
		initValue();
		// The title back button shows the same leave-without-saving confirmation as onBackPressed.
		topViewManager().backTextView().setOnClickListener(v -> DialogUtils.showOptionDialog(getPageContext(),
				getResources().getString(R.string.quit_edit_out), (dialog, action) -> {
					dialog.dismiss();
					if (HHSoftDialogActionEnum.POSITIVE == action) {
						finish();
					}
				}));
    }

	private void initValue() {
		String nameHint = getString(R.string.user_bank_card_add_name_hint);
		String nameSub = getString(R.string.user_bank_card_agreement_name);
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		spannableString.append(nameHint);
		spannableString.append(nameSub);
		// The orange colour starts at character 5 of the combined hint, not where nameSub begins.
		// The combined text must therefore be at least 5 characters long, or setSpan throws.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")),
                5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		realNameEditText.setHint(spannableString);
		tipsTextView.setText(R.string.user_bank_card_add_confirm_tips);
	}

	@Override
	public void onClick(View v) {
		// The checkbox is also registered, but it falls through to default. Its checked state is
		// toggled by the CheckBox itself and read only in addAccount.
		switch (v.getId()) {
		case R.id.tv_user_bank_card_add_bank_name: {// 银行名称
			Intent intent = new Intent(getPageContext(), UserBankListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FOR_BANK_NAME);
			break;
		}
		case R.id.tv_user_bank_card_add_get_code:// 获取验证码
			getVeriftCode();
			break;

		case R.id.tv_user_bank_card_add_submit:// 提交
			addAccount();
			break;
		default:
			break;
		}


	}


	/**
	 * 获取验证码
	 */
	private void getVeriftCode() {
		String loginName = UserInfoUtils.getUserLoginInfo(getPageContext()).getLoginName();
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		// "5" is passed as the code type for this request. The code is sent for the stored login
		// name, not for anything typed on this form.
		addRequestCallToMap("getVerifyCodeByLoginName", LoginDataManager.getVerifyCodeByLoginName(loginName, "5", (call, response) -> {
			HHSoftTipUtils.getInstance().dismissProgressDialog();
            // The server message is shown for every response code.
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
			if (100 == response.code) {
				// The countdown starts on the get-code view only when the server accepts the
				// request, with 120 passed to CountDownTask.
				CountDownTask.getInstence().showTimer(getCodeTextView, 120, getPageContext());
			}
		}, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	/**
	 * 添加银行卡
	 */
	private void addAccount() {
		// Fields are checked in a fixed order: code, account, real name, bank, deposit bank. The
		// first empty or invalid one shows its toast and stops the method, so no request is sent.
		String authCode = codeEditText.getText().toString().trim();
		if (TextUtils.isEmpty(authCode)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_code);
			return;
		}
		String bankAccount = accountEditText.getText().toString().trim();
		// The trimmed account must be at least 4 characters. For example, "123" is rejected and
		// "1234" passes.
		if (TextUtils.isEmpty(bankAccount) || bankAccount.length() < 4) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.user_bank_card_add_account_hint);
			return;
		}
		String realName = realNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(realName)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_name);
			return;
		}
		// The bank name is read from the TextView that onActivityResult fills. It stays empty
		// until a bank is picked.
		String bankName = bankNameTextView.getText().toString().trim();
		if (TextUtils.isEmpty(bankName)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.user_choose_bank_tips);
			return;
		}
		String depositBank = accountBankEditText.getText().toString().trim();
		if (TextUtils.isEmpty(depositBank)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.user_bank_card_add_account_bank_hint);
			return;
		}
		String defaultBankAccountStr;
		// The default-card flag is sent as "1" when checked and "0" when not.
		if (isDefaultAccountCheckBox.isChecked()) {
			defaultBankAccountStr = "1";
		} else {
			defaultBankAccountStr = "0";
		}
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		addRequestCallToMap("addUserBankCard",
				UserDataManager.addUserBankCard(bankName, bankAccount, defaultBankAccountStr, realName, depositBank,
						UserInfoUtils.getUserID(getPageContext()), authCode, (call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					if (100 == response.code) {
						// On success two toasts follow each other: first the server message, then
						// the local success text.
						HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.user_bank_card_add_success);
						// Returns RESULT_OK with no data, so the caller only learns that a card
						// was added.
						setResult(RESULT_OK);
						finish();
					}
				}, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));

	}

	@Override
	public void onBackPressed() {
		// The system back key gets the same confirmation as the title back button, so unsaved
		// input is not lost by accident.
		DialogUtils.showOptionDialog(getPageContext(), getResources().getString(R.string.quit_edit_out), (dialog, action) -> {
			dialog.dismiss();
			if (HHSoftDialogActionEnum.POSITIVE == action) {
				finish();
			}
		});
	}
	private void initListener() {
		getCodeTextView.setOnClickListener(this);
		bankNameTextView.setOnClickListener(this);
		isDefaultAccountCheckBox.setOnClickListener(this);
		toAddAccountTextView.setOnClickListener(this);
    }

	private void initView() {
		View contentView = View.inflate(getPageContext(), R.layout.activity_user_bank_card_edit, null);
		containerView().addView(contentView);

		getCodeTextView = contentView
				.findViewById(R.id.tv_user_bank_card_add_get_code);
		codeEditText = contentView.findViewById(R.id.et_user_bank_card_add_code);
		accountEditText = contentView.findViewById(R.id.et_user_bank_card_add_account);
		realNameEditText = contentView.findViewById(R.id.et_user_bank_card_add_real_name);
		bankNameTextView = contentView.findViewById(R.id.tv_user_bank_card_add_bank_name);
		accountBankEditText = contentView
				.findViewById(R.id.et_user_bank_card_add_account_bank);
		isDefaultAccountCheckBox = contentView.findViewById(R.id.cb_bank_check);
		toAddAccountTextView = contentView.findViewById(R.id.tv_user_bank_card_add_submit);
		tipsTextView = contentView.findViewById(R.id.tv_user_bank_card_add_tips);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A cancelled bank pick leaves the previous bank name
		// in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 返回选择的银行名称
			case REQUEST_CODE_FOR_BANK_NAME:
				if (null != data) {
                    // If the "bankName" extra is missing, getStringExtra returns null and the
                    // TextView shows empty text. addAccount will then ask the user to choose a
                    // bank.
                    bankNameTextView.setText(data.getStringExtra("bankName"));
				}
				break;
			default:
				break;
			}
		}
	}

}
