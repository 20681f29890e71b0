/*
 * Registration screen that builds a sign-up form, sends a verification code, checks the form and
 * submits the new account. initView fills the view fields and makes two bracketed phrases in the
 * agreement text clickable; initListener then routes clicks through onClick to sendVerification or
 * register. Both requests show a non-cancelable progress dialog, register their call under a key
 * with addRequestCallToMap, and treat response code 100 as success. On success, sendVerification
 * starts a countdown on the send button, and register closes the page.
 */
package com.dorsavik.nuanweishi.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.countdown.CountDownTask;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.datamanager.LoginDataManager;
import com.dorsavik.nuanweishi.utils.PhoneUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 注册界面
 */
public class RegisterActivity extends HHSoftUIBaseActivity implements View.OnClickListener {

    /**
     * These view fields are assigned only in initView. onCreate must run initView before
     * initListener, or the listeners would be bound to null fields.
     */
    private ImageButton backImageButton;
    private EditText phoneEditText;
    private TextView sendTextView;
    private EditText codeEditText;
    private EditText pwdEditText;
    private EditText againEditText;
    private TextView submitTextView;
    private CheckBox allowCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the base class's top bar, so the layout's own back button (ib_register_back) is
        // the only way back.
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        initListener();
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_register, null);
        backImageButton = getViewByID(view, R.id.ib_register_back);
        phoneEditText = getViewByID(view, R.id.et_register_phone);
        sendTextView = getViewByID(view, R.id.tv_register_send);
        codeEditText = getViewByID(view, R.id.et_register_code);
        pwdEditText = getViewByID(view, R.id.et_register_pwd);
        againEditText = getViewByID(view, R.id.et_register_again);
        submitTextView = getViewByID(view, R.id.tv_register_submit);
        allowCheckBox = getViewByID(view, R.id.tv_register_checkbox);
        TextView protocolTextView = getViewByID(view, R.id.tv_register_protocol);
        // The text must hold at least one 《…》 pair. The first pair becomes the user-notice link
        // and the last pair the privacy link. With only one pair, indexOf and lastIndexOf give the
        // same range and both links cover it. The end index is indexOf("》") + 1, so the closing
        // bracket is included. For example, brackets at 5 and 10 give the range [5, 11).
        String registerKnow = getString(R.string.register_know);
        SpannableString spannableString = new SpannableString(registerKnow);
        // Two separate color span objects are needed because calling setSpan again with an object
        // already attached only moves it. Reusing one object would leave only the privacy phrase
        // colored.
        ForegroundColorSpan knowColorSpan = new ForegroundColorSpan(Color.parseColor("#FF6600"));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.parseColor("#FF6600"));
        spannableString.setSpan(knowColorSpan, registerKnow.indexOf("《"),
                registerKnow.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //用户告知协议
        ClickableSpan knowClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both links open the same web helper screen. Only the title and the explainId
                // extra differ: "1" here and "2" for privacy.
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title",
                        getString(R.string.register_user_know));
                intent.putExtra("explainId", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {//去除下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(knowClickableSpan, registerKnow.indexOf("《"),
                registerKnow.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策协议
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title",
                        getString(R.string.register_user_privacy));
                intent.putExtra("explainId", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Uses lastIndexOf so the privacy span lands on the second 《…》 pair rather than the first.
        spannableString.setSpan(privacyColorSpan, registerKnow.lastIndexOf("《"),
                registerKnow.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, registerKnow.lastIndexOf("《"),
                registerKnow.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes touches on the text to the ClickableSpans. Without it
        // the two links would not respond.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());

        protocolTextView.setText(spannableString);
        return view;
    }

    /**
     * 绑定侦听器
     */
    private void initListener() {
        // The agreement checkbox gets no listener; register reads its checked state only at submit
        // time.
        backImageButton.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so each case must match an id that initListener bound in
        // initView.
        switch (v.getId()) {
            case R.id.ib_register_back:
                finish();
                break;
            case R.id.tv_register_send:
                sendVerification();
                break;
            case R.id.tv_register_submit:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendVerification() {
        // The phone number is trimmed, then checked for emptiness and then for format. The same
        // two checks open register.
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
            return;
        }
        if (!PhoneUtils.isMobileNO(phone)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(),
                    R.string.please_input_true_phone);
            return;
        }
        // The false argument keeps the dialog from being dismissed by the user. The success
        // callback dismisses it.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("getVerifyCodeByLoginName", LoginDataManager.getVerifyCodeByLoginName(phone, "1", (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            // Only code 100 starts the countdown on the send button, with 120 as its count. Any
            // other code only shows the server message, so the user can request again at once.
            if (100 == response.code) {
                CountDownTask.getInstence().showTimer(sendTextView, 120, getPageContext());
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void register() {
        //先隐藏虚拟键盘
        closeKeyboard();
        //获取用户信息
        String clientId = UserInfoUtils.getClientID(getPageContext());
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
            return;
        }
        if (!PhoneUtils.isMobileNO(phone)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
            return;
        }
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_code);
            return;
        }
        // Both passwords are trimmed before being compared. For example, " abc" and "abc " count
        // as equal, and "abc" is sent.
        String pwd = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_pwd);
            return;
        }
        String again = againEditText.getText().toString().trim();
        if (TextUtils.isEmpty(again)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_again_pwd);
            return;
        }
        if (!pwd.equals(again)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.pwd_no_again);
            return;
        }
        // The agreement checkbox is checked last, after every text field, so field errors are
        // reported first.
        if (!allowCheckBox.isChecked()) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.login_allow_know);
            return;
        }
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        // The request sends the client id, type "1", phone, password and code. These are the
        // trimmed values checked above.
        addRequestCallToMap("register", LoginDataManager.register(clientId, "1", phone, pwd, code, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            //注册成功后关闭页面
            if (response.code == 100) {
                // Only code 100 closes the page. On any other code the form stays filled in so the
                // user can correct it.
                finish();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void closeKeyboard() {
        // Each guard skips hiding when there is nothing to hide: no active input method, no
        // focused view, or a focused view not attached to a window. HIDE_NOT_ALWAYS does not hide
        // a keyboard the user opened explicitly.
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
