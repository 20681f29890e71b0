/*
 * Provides the form for posting a group notice: a title field, a content field and a submit view.
 * Submitting hides the keyboard, checks that both fields are filled, then sends them with the
 * group id. On code 100 the screen returns RESULT_OK and closes, and the calling notice list
 * reloads when it resumes.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 群工单添加公告
 *
 **/
public class GroupNoticeAddActivity extends HHSoftUIBaseLoadActivity {

    private EditText titleEditText;

    private EditText contentEditText;

    private TextView addTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化数据
        topViewManager().titleTextView().setText(R.string.group_manager_notice_add);
        initView();
    }

    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_notice_add, null);
        titleEditText = getViewByID(view, R.id.et_group_notice_add_title);
        contentEditText = getViewByID(view, R.id.et_group_notice_add_content);
        addTextView = getViewByID(view, R.id.tv_group_notice_add);
        // Closing the keyboard runs before the request, whichever way validation ends.
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                addNotice();
            }
        });
        // The form is attached to the top view area given by the top view manager.
        topViewManager().topView().addView(view);
    }



    /**
     * 发表公告
     **/
    private void addNotice() {
        // The title is checked before the content, so with both empty only the title prompt is
        // shown.
        if (TextUtils.isEmpty(titleEditText.getText())){
            HHSoftTipUtils.getInstance().showToast(getPageContext(), "请输入公告标题");
            return;
        }
        if (TextUtils.isEmpty(contentEditText.getText())){
            HHSoftTipUtils.getInstance().showToast(getPageContext(), "请输入公告内容");
            return;
        }
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        // Appending an empty string turns each Editable into its String text before it is sent.
        addRequestCallToMap("addNotice", GroupDataManager.addNotice(UserInfoUtils.getGroupId(getPageContext()), titleEditText.getText() + "", contentEditText.getText() + "", (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                // Setting RESULT_OK before finish hands the outcome back to the screen that
                // started this one for a result.
                setResult(Activity.RESULT_OK,new Intent());
                finish();
            }
        }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void closeKeyboard(){
            //关闭软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is active and a focused view with a
            // window token exists; otherwise nothing happens.
            if (inputMethodManager.isActive() && getCurrentFocus() != null){
                if (getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
    }

    /**
     * The form needs no remote data, so the load hook is left empty.
     */
    @Override
    protected void onPageLoad() {

    }

}
