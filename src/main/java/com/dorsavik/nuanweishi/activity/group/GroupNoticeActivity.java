/*
 * Lists the current group's notices page by page, lets principals add notices and lets the
 * adapter's delete action remove them. The list is fetched for the group id stored in
 * UserInfoUtils and reloaded on every resume, so a notice posted from the add screen shows up once
 * the user returns. A delete goes from the adapter's callback through a confirmation dialog to the
 * delete request, which reloads the list when the server answers with code 100.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserNoticeAdapter;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组内公告
 *
 **/
public class GroupNoticeActivity extends HHSoftUIBaseListActivity<NoticeInfo> {

    private TextView sendTextView;

    private ImageView photoImageView;

    private EditText inputEditText;

    private LinearLayout bottomLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化数据
        topViewManager().titleTextView().setText(R.string.group_manager_notice);
        // Only a principal flag of exactly "1" shows the add button. Any other value, including
        // null, leaves the top-right view without an icon or a click handler.
        if ("1".equals(UserInfoUtils.getIsPrincipal(getPageContext()))) {
            topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bank_card_add, 0);
            // Opens the add form with request code 1, and the new notice appears through the
            // reload in onResume.
            topViewManager().moreTextView().setOnClickListener(v -> startActivityForResult(new Intent(getPageContext(), GroupNoticeAddActivity.class),1));
        }
        getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);

    }

    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_notice, null);
        bottomLinear = getViewByID(view, R.id.ll_group_notice_linear);
        inputEditText = getViewByID(view, R.id.et_group_notice_input);
        photoImageView = getViewByID(view, R.id.iv_group_notice_photo);
        sendTextView = getViewByID(view, R.id.tv_group_notice_send);
        contentView().addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, which covers both the first show and the return from the add
        // form.
        onPageLoad();
    }


    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        //获取组内公告列表
        addRequestCallToMap("getNoticeList", GroupDataManager.getNoticeList(UserInfoUtils.getGroupId(getPageContext()), "" + getPageIndex(), "" + getPageSize(), (call, response) -> {
            // Code 100 hands the notice list to the base class and 101 an empty list. Other codes,
            // and failures, pass null.
            if (response.code == 100) {
                hhSoftCallBack.callBack(response.object);
            } else if (response.code == 101) {
                hhSoftCallBack.callBack(new ArrayList<>());
            } else {
                hhSoftCallBack.callBack(null);
            }
        }, (call, t) -> hhSoftCallBack.callBack(null)));
    }


    /**
     * 删除公告
     *
     * @param noticeInfo 公告信息
     **/
    private void delNotice(NoticeInfo noticeInfo) {
        // The progress dialog is dismissed in the success callback before the server message is
        // shown as a toast.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("delNotice", GroupDataManager.delNotice(noticeInfo.getNoticeId(), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                // Only a successful delete reloads the list; otherwise the current rows stay and
                // only the message is shown.
                onPageLoad();
            }
        }, (call, t) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<NoticeInfo> pageData) {
        return new UserNoticeAdapter(getPageContext(), pageData, new UserNoticeAdapter.NoticeAdapterCallback() {
            @Override
            public void deleteNotice(final NoticeInfo noticeInfo) {
                // The dialog is closed on any action, and the delete request is sent only for the
                // positive button.
                DialogUtils.showOptionDialog(getPageContext(), "确定删除此条组内公告吗？", (dialog, action) -> {
                    dialog.dismiss();
                    if (HHSoftDialogActionEnum.POSITIVE == action)
                        delNotice(noticeInfo);
                });
            }
        });
    }

    @Override
    protected void itemClickListener(int position) {

    }

    @Override
    protected int getPageSize() {
        // Fifteen notices per page, sent as the page size of each request.
        return 15;
    }
}
