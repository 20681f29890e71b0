/*
 * Shows the account-cancellation screen: a list of notes loaded from the server, a notice with a
 * tappable link to an important-notice page, and a button that cancels the account. onCreate
 * inflates the layout and binds the views before it sets the loading state, which leads to
 * onPageLoad filling the list. Cancelling asks for confirmation, then signs the user out and
 * restarts at the login screen on a fresh task.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.customview.HHAtMostListView;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.adapter.ApplyCancelAccountAdapter;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.CancelAccountInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.List;

/**
 * @类（简要描述）：注销账号
 */

public class UserCancelAccountActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {

    /**
     * Bound in initView; initValue and initListener use them, so those two must run after it.
     */
    private TextView noticeTextView, applyCancelTextView;
    private HHAtMostListView contentListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.user_set_cancellation);
        View view = View.inflate(getPageContext(), R.layout.activity_apply_cancel_account,
                null);
        containerView().addView(view);
        initView();
        initValue();
        initListener();
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }


    @Override
    protected void onPageLoad() {
        // Code 100 fills the list and shows content, 100001 or a network error shows the failed
        // state, and any other code shows no data.
        addRequestCallToMap("getLogingOffInfo", UserDataManager.getLogingOffInfo((call, response) -> {
            if (response.code == 100) {
                initExplainList(response.object);
                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
            }else if (response.code == 100001){
                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            }else{
                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
            }
        }, (call, e) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED)));
    }

    private void initView() {
        noticeTextView = findViewById(R.id.tv_aca_notice);
        applyCancelTextView = findViewById(R.id.tv_aca_apply_cancel);
        contentListView = findViewById(R.id.lv_aca_content);
    }

    private void initValue() {
        // The link span runs from the opening 《 through the closing 》; the +1 takes in the closing
        // bracket, so if 《 is at 4 and 》 at 9 the span covers 4 to 10.
        String text = getString(R.string.click_apply_cancel_account_hint);
        SpannableString spannableText = new SpannableString(text);
        spannableText.setSpan(new UnderLineClickSpan() {
            @Override
            public void onClick(View widget) {
                // The web page is opened with a title and an explainId extra; the screen itself
                // builds none of that page's content.
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.important_notice));
                intent.putExtra("explainId", "15");
                startActivity(intent);
            }
        }, text.indexOf("《"), text.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(), R.color.main_base_color)), text.indexOf("《"), text.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeTextView.setText(spannableText);
        // A transparent highlight stops the link from flashing a background color when tapped.
        noticeTextView.setHighlightColor(Color.TRANSPARENT);//设置高亮色
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        noticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        applyCancelTextView.setOnClickListener(this);
    }

    private void initExplainList(List<CancelAccountInfo> infos) {
        ApplyCancelAccountAdapter adapter = new ApplyCancelAccountAdapter(getPageContext(), infos);
        contentListView.setAdapter(adapter);
    }

    /**
     * Base for the notice link: subclasses give onClick, and this draws the text in the paint's
     * link color with no underline or shadow.
     */
    private abstract class UnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //设置文字颜色
            ds.setColor(ds.linkColor);
            // 去除下划线
            ds.setUnderlineText(false);
            ds.clearShadowLayer();

        }
    }

    private void toCancellation(){
        // The progress dialog is closed and the server message is shown whatever code comes back.
        String userId = UserInfoUtils.getUserID(getPageContext());
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("loggedOffAccount", UserDataManager.loggedOffAccount(userId, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (100 == response.code) {
                // On success the stored login is cleared, and NEW_TASK with CLEAR_TASK drops every
                // open screen, so back cannot return into the cancelled account.
                UserInfoUtils.outlog(getPageContext(), null,null);
                Intent intent = new Intent(getPageContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_aca_apply_cancel:
                // The tv_aca_apply_cancel button only asks for confirmation; the request is sent
                // only on the positive action.
                DialogUtils.showOptionDialog(getPageContext(), getResources().getString(R.string.quit_cancellation), (dialog, action) -> {
                    dialog.dismiss();
                    if (HHSoftDialogActionEnum.POSITIVE == action) {
                        toCancellation();
                    }
                });
                break;
        }
    }
}
