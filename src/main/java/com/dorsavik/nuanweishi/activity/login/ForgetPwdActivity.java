/*
 * Password-reset screen that verifies a phone number by SMS code and then sets a new password. It
 * clears the standard top bar and shows its own layout. The send button checks the phone number
 * and requests a code with type "3". The submit button checks phone, code, new password and
 * confirmation before sending the reset request. Both requests show a progress dialog and are
 * registered with addRequestCallToMap under a name. Their success callbacks dismiss the dialog and
 * toast the server message; a response code of 100 starts the send-button countdown or closes the
 * screen.
 */
package com.dorsavik.nuanweishi.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.countdown.CountDownTask;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.utils.PhoneUtils;

public class ForgetPwdActivity extends HHSoftUIBaseActivity implements View.OnClickListener {
    private EditText againEditText, codeEditText, phoneEditText, pwdEditText;
    private TextView sendTextView, submitTextView;
    private ImageButton backImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top bar is emptied because the inflated layout supplies its own back control
        // (ib_forget_pwd_back).
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        // Must run after initView, which assigns the fields these listeners are set on; called
        // earlier, they would still be null.
        initListener();
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_forget_pwd, null);
        backImageButton = getViewByID(view, R.id.ib_forget_pwd_back);

        phoneEditText = getViewByID(view, R.id.et_forget_pwd_phone);
        sendTextView = getViewByID(view, R.id.tv_forget_pwd_send);
        codeEditText = getViewByID(view, R.id.et_forget_pwd_code);
        pwdEditText = getViewByID(view, R.id.et_forget_pwd_pwd);
        againEditText = getViewByID(view, R.id.et_forget_pwd_again);
        submitTextView = getViewByID(view, R.id.tv_forget_pwd_submit);
        return view;
    }

    private void initListener() {
        backImageButton.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initListener reach here; any other id matches no case
        // and does nothing.
        switch (v.getId()) {
            case R.id.ib_forget_pwd_back:
                finish();
                break;
            case R.id.tv_forget_pwd_send:
                sendVerification();
                break;
            case R.id.tv_forget_pwd_submit:
                forgetPwd();
                break;
        }
    }

    /**
     * The phone is checked for emptiness first, then for format; either failure toasts a hint and
     * returns before any request is sent.
     */
    private void sendVerification() {
        String phonenum = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
            return;
        }
        if (!PhoneUtils.isMobileNO(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
            return;
        }
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        // "3" is the code type sent for this flow, while the login screen sends "2" for its own
        // code request.
        addRequestCallToMap("getVerifyCodeByLoginName", LoginDataManager.getVerifyCodeByLoginName(phonenum, "3",
                (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    // Only code 100 starts the countdown; for any other code the message is shown
                    // and nothing on the button changes, so the user can tap it again.
                    if (100 == response.code) {
                        CountDownTask.getInstence().showTimer(sendTextView, 120, getPageContext());
                    }
                }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * Checks run in a fixed order: empty phone, phone format, code, new password, confirmation,
     * then equality. The first failure toasts and returns. Both passwords are trimmed before
     * comparing and sending, so " abc" and "abc " both become "abc" and match.
     */
    private void forgetPwd() {
        String phonenum = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
            return;
        }
        if (!PhoneUtils.isMobileNO(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
            return;
        }
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_code);
            return;
        }
        String newpwd = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_pwd);
            return;
        }
        String repeatpwd = againEditText.getText().toString().trim();
        if (TextUtils.isEmpty(repeatpwd)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_again_pwd);
            return;
        }
        if (!newpwd.equals(repeatpwd)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.pwd_no_again);
            return;
        }
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        // Arguments go in the order phone, new password, code, which differs from the order the
        // fields are read.
        addRequestCallToMap("forgetPwd", LoginDataManager.forgetPwd(phonenum, newpwd, code,
                (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    // On success the screen closes; any other code leaves the filled form in place
                    // for correction.
                    if (response.code == 100) {
                        finish();
                    }
                }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }
}
