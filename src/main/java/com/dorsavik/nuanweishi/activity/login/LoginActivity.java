/*
 * Login screen that signs in with either a password or an SMS code, chosen by codeCheckBox. When
 * it is checked, password mode is shown and loginType "2" is sent; when unchecked, code mode is
 * shown and "1" is sent. Sign-in is refused until the agreement box is ticked. That box starts
 * ticked only when the stored LOCAL_VERSION equals the current app version name. On response code
 * 100, the handler saves the user info, token, version, principal flag and group id to shared
 * preferences. It then reports the stored push client id if there is one, and restarts the task at
 * MainActivity.
 */
package com.dorsavik.nuanweishi.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftAppUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.zenvirix.utils.countdown.CountDownTask;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.PhoneUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

public class LoginActivity extends HHSoftUIBaseActivity implements View.OnClickListener {

    private TextView forgetTextView, registerTextView, submitTextView, sendTextView,
            styleTextView;
    private EditText phoneEditText, pwdEditText, codeEditText;
    private CheckBox codeCheckBox, allowCheckBox;
    private FrameLayout codeFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        // LOCAL_VERSION is written after each successful login, so the agreement is pre-accepted
        // only for a user who already logged in on this app version. After a version change the
        // user must tick it again.
        String localVersion = SharedPreferencesUtils.getInfo(this, SharedPreferencesConstant.LOCAL_VERSION);
        if (!HHSoftAppUtils.appVersionName(HuahanApplication.getMyApplicationContext()).equals(localVersion)) {
            allowCheckBox.setChecked(false);
        } else {
            allowCheckBox.setChecked(true);
        }
        initListener();
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_login_pwd, null);

        styleTextView = getViewByID(view, R.id.tv_login_pwd_style);
        phoneEditText = getViewByID(view, R.id.et_login_pwd_phone);
        pwdEditText = getViewByID(view, R.id.et_login_pwd_pwd);
        codeEditText = getViewByID(view, R.id.et_code_login_code);
        sendTextView = getViewByID(view, R.id.tv_code_login_send);
        codeFrameLayout = getViewByID(view, R.id.fl_login_pwd_code);
        codeCheckBox = getViewByID(view, R.id.cb_login_pwd_code);
        forgetTextView = getViewByID(view, R.id.tv_login_pwd_forget);
        submitTextView = getViewByID(view, R.id.tv_login_pwd_submit);
        registerTextView = getViewByID(view, R.id.tv_login_pwd_register);
        TextView knowTextView = getViewByID(view, R.id.tv_login_pwd_kown);
        allowCheckBox = getViewByID(view, R.id.tv_login_pwd_kown_checkbox);

        // Starts in password mode, matching the click handler's rule that checked means password.
        // Setting it here does not fire the OnClickListener, so the visibility of the fields is
        // left as the layout defines it.
        codeCheckBox.setChecked(true);
        String phone = SharedPreferencesUtils.getInfo(this, SharedPreferencesConstant.LOGIN_NAME);
        phoneEditText.setText(phone);

        // login_know must contain 《…》 pairs: the first pair (indexOf) becomes the user-agreement
        // link and the last pair (lastIndexOf) the privacy link. The "+ 1" includes the closing 》
        // in each span. With only one pair, both links land on the same text.
        String registerKnow = getString(R.string.login_know);
        SpannableString spannableString = new SpannableString(registerKnow);
        // Kept for the second pair. The first pair gets its own new span because setting one span
        // object again on the same Spannable only moves it.
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FF6600"));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), registerKnow.indexOf("《"), registerKnow.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan knowClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.register_user_know));
                intent.putExtra("explainId", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(knowClickableSpan, registerKnow.indexOf("《"), registerKnow.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.register_user_privacy));
                intent.putExtra("explainId", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(orangeSpan, registerKnow.lastIndexOf("《"), registerKnow.lastIndexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, registerKnow.lastIndexOf("《"), registerKnow.lastIndexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        knowTextView.setMovementMethod(LinkMovementMethod.getInstance());
        knowTextView.setText(spannableString);

        return view;
    }

    private void initListener() {
        forgetTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        // Uses a click listener rather than a checked-change listener, so the mode UI changes only
        // on user taps, not on setChecked calls.
        codeCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_pwd_forget:
                startActivity(new Intent(getPageContext(), ForgetPwdActivity.class));
                break;
            case R.id.cb_login_pwd_code:
                // A CheckBox toggles its state before onClick runs, so isChecked is the new state.
                // The box's label is set to the other mode, the one a tap switches to. The forget
                // link becomes INVISIBLE rather than GONE, so it still takes up its space.
                if (codeCheckBox.isChecked()) {
                    pwdEditText.setVisibility(View.VISIBLE);
                    codeFrameLayout.setVisibility(View.GONE);
                    styleTextView.setText(R.string.login_pwd);
                    forgetTextView.setVisibility(View.VISIBLE);
                    codeCheckBox.setText(R.string.login_code);
                } else {
                    pwdEditText.setVisibility(View.GONE);
                    codeFrameLayout.setVisibility(View.VISIBLE);
                    styleTextView.setText(R.string.login_code);
                    forgetTextView.setVisibility(View.INVISIBLE);
                    codeCheckBox.setText(R.string.login_pwd);
                }
                break;
            case R.id.tv_login_pwd_register:
                startActivity(new Intent(getPageContext(), RegisterActivity.class));
                break;
            case R.id.tv_code_login_send:
                sendVerification();
                break;
            case R.id.tv_login_pwd_submit:
                login();
                break;
        }
    }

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
        // Same checks as the reset screen, but the code type sent here is "2".
        addRequestCallToMap("getVerifyCodeByLoginName", LoginDataManager.getVerifyCodeByLoginName(phonenum, "2", (call,
                                                                                                                response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(LoginActivity.this, response.msg);
            if (100 == response.code) {
                CountDownTask.getInstence().showTimer(sendTextView, 120, getPageContext());
            }
        }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void login() {
        // Hides the keyboard before validating, so it is dismissed even when a toast stops the
        // login.
        closeKeyboard();
        String client_id = UserInfoUtils.getClientID(getPageContext());
        String phonenum = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
            return;
        }
        if (!PhoneUtils.isMobileNO(phonenum)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
            return;
        }
        // pwd carries either the password or the SMS code, depending on the mode, and is sent in
        // the same argument either way.
        String pwd = "";
        if (codeCheckBox.isChecked()) {
            pwd = pwdEditText.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_pwd);
                return;
            }
        } else {
            pwd = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_code);
                return;
            }
        }

        // The agreement is checked after the fields, so field errors are reported first.
        if (!allowCheckBox.isChecked()) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.login_allow_know);
            return;
        }
        String loginType = codeCheckBox.isChecked() ? "2" : "1";
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("login", LoginDataManager.login(client_id, "1", phonenum, pwd, loginType,
                (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(LoginActivity.this, response.msg);
                    if (response.code == 100) {
                        UserInfo userInfo = response.object;
                        // The saving and navigation are queued on the Handler of the thread
                        // running this callback, not run inside it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                UserInfoUtils.saveLoginInfo(getPageContext(), userInfo);
                                // The token comes from the nested token object, and LOCAL_VERSION
                                // is stored so the next visit pre-ticks the agreement. The
                                // principal flag is stored as "1" or "0" and the group id as its
                                // string form.
                                SharedPreferencesUtils.saveInfo(LoginActivity.this, SharedPreferencesConstant.TOKEN,
                                        userInfo.getToken().getToken());
                                SharedPreferencesUtils.saveInfo(LoginActivity.this, SharedPreferencesConstant.LOCAL_VERSION,
                                        HHSoftAppUtils.appVersionName(HuahanApplication.getMyApplicationContext()));
                                SharedPreferencesUtils.saveInfo(LoginActivity.this, SharedPreferencesConstant.IS_PRINCIPAL,
                                        userInfo.getIsPrincipal() ? "1" : "0");
                                SharedPreferencesUtils.saveInfo(LoginActivity.this, SharedPreferencesConstant.GROUP_ID,
                                        "" + userInfo.getGroupId());
                                //绑定推送的clientId
                                String cid = SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.CLIENT_ID);
                                // The device is reported only when a push client id has already
                                // been stored.
                                if (!TextUtils.isEmpty(cid)) {
                                    updateToken(getPageContext(), cid);
                                }
                                Intent intent = new Intent(getPageContext(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and any others from
                                // the task, so Back from MainActivity does not return to login.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * Reports the device with the stored USER_ID, or "0" when none is stored. Both callbacks are
     * empty, so the result and any failure are ignored. Unlike the other requests, this call is
     * not registered with addRequestCallToMap.
     */
    final void updateToken(final Context context, final String cid) {
        String uid = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_ID, "0");
        UserDataManager.updateDeviceState(uid, cid,
                (call, response) -> {
                }, (call, t) -> {

                });
    }

    private void closeKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and a focused view with a window token
        // exists. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
