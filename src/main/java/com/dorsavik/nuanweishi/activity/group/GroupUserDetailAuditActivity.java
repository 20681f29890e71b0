/*
 * Shows one worker waiting for group review and lets the reviewer approve or reject them with a
 * level and a written opinion. onPageLoad fires three independent requests: the worker's detail,
 * the group list and the worker's custom gallery images. They can finish in any order, so the
 * group name and the gallery are filled by whichever side arrives last. setData fills them if the
 * group or image lists are already stored, and the group and image callbacks fill them if the
 * detail is already stored. Approving or rejecting sends the audit request after a confirmation
 * dialog and closes the screen on success.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.CustomInfo;
import com.dorsavik.nuanweishi.model.GroupAuditUserInfo;
import com.dorsavik.nuanweishi.model.UserGroupInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class GroupUserDetailAuditActivity extends HHSoftUIBaseLoadActivity {
    private TextView nameTextView, telTextView, sexTextView, idTextView, birthdayTextView, groupTextView;
    private TextView introduceTextView;
    private TextView agreeTextView;
    private TextView refuseTextView;
    private RadioGroup levelRadioGroup;
    private RadioButton levelButton1, levelButton2, levelButton3, levelButton4;
    private ImageGridView customImageGridView;
    private ImageView headImageView, backImageView, faceImageView;
    /**
     * Worker id from the "userId" intent extra; used for the detail, gallery and audit requests.
     */
    private String userId;
    private List<UserGroupInfo> groupList;
    /**
     * Detail response; null until the detail request succeeds, which the group and gallery
     * callbacks check before touching views.
     */
    private GroupAuditUserInfo auditInfo;
    private List<CustomInfo> customInfo;
    /**
     * Group whose id matches the worker's group id; set by either setData or getGroupList.
     */
    private UserGroupInfo selectedGroupInfo;
    /**
     * Level code sent with the audit; starts at "0", matching levelButton1, which is checked by
     * default.
     */
    private String level = "0";
    private EditText opinionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        topViewManager().titleTextView().setText(R.string.group_manager_worker_audit);
        containerView().addView(initView());
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_user_detail_audit, null);
        headImageView = getViewByID(view, R.id.iv_person_info_head);
        nameTextView = getViewByID(view, R.id.tv_group_user_detail_name);
        telTextView = getViewByID(view, R.id.tv_group_user_detail_tel);
        sexTextView = getViewByID(view, R.id.tv_group_user_detail_sex);
        idTextView = getViewByID(view, R.id.tv_group_user_detail_id);
        birthdayTextView = getViewByID(view, R.id.tv_group_user_detail_birthday);
        groupTextView = getViewByID(view, R.id.tv_group_user_detail_group);
        faceImageView = getViewByID(view, R.id.iv_person_info_identity_face);
        backImageView = getViewByID(view, R.id.iv_person_info_identity_back);
        customImageGridView = getViewByID(view, R.id.image_group_user_custom);
        introduceTextView = getViewByID(view, R.id.tv_group_user_detail_introduce);
        levelRadioGroup = getViewByID(view, R.id.group_user_level);
        levelButton1 = getViewByID(view, R.id.group_user_level1);
        levelButton2 = getViewByID(view, R.id.group_user_level2);
        levelButton3 = getViewByID(view, R.id.group_user_level3);
        levelButton4 = getViewByID(view, R.id.group_user_level4);
        opinionEdit = getViewByID(view, R.id.et_group_user_audit_reason);
        agreeTextView = getViewByID(view, R.id.tv_group_user_detail_agree);
        refuseTextView = getViewByID(view, R.id.tv_group_user_detail_refuse);

        // Checked before initListener attaches the level listener, so this does not fire it and
        // level keeps its default "0".
        levelButton1.setChecked(true);

        initListener();
        return view;
    }

    private void initListener() {
        levelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("onCheckedChanged",checkedId+"");
                // Level buttons 1-4 map to level codes "0"-"3"
                if (checkedId==levelButton1.getId()){
                    level ="0";
                }
                if (checkedId==levelButton2.getId()){
                    level ="1";
                }
                if (checkedId==levelButton3.getId()){
                    level ="2";
                }
                if (checkedId==levelButton4.getId()){
                    level ="3";
                }
            }
        });
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditUser(true);
            }
        });
        refuseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditUser(false);
            }
        });
    }

    @Override
    protected void onPageLoad() {
        // Asks for page "1" of size "1" with the worker's id; setData reads only the first record.
        // Any code other than 100 shows the failed state, and a network failure goes only to the
        // default failure handler.
        addRequestCallToMap("selectPengindReviewTbUser", GroupDataManager.selectPengindReviewTbUser("1",
                "1", userId, (call, response) -> {
                    if (response.code == 100) {
                        auditInfo = response.object;
                        setData();
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                    } else {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                    }
                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
        // These two start at once without waiting for the detail, so their callbacks may run
        // before or after setData.
        getGroupList();
        getCustomImageInfo();
    }

    private void getGroupList() {
        // Dismissed by the group callbacks and by the gallery success callback.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("selectUserGroupList", UserDataManager.selectUserGroupList((call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                // Stored so setData can match the group if the detail arrives later.
                groupList = response.object;
                if (auditInfo!=null){
                UserInfo userInfo =auditInfo.getRecords().get(0);
                for (UserGroupInfo groupInfo : groupList) {
                    // The loop continues after a match, so if group ids repeat, the last match
                    // wins.
                    if (groupInfo.getGroupId().equals(userInfo.getGroupId())) {
                        groupTextView.setText(groupInfo.getGroupName());
                        selectedGroupInfo = groupInfo;
                    }
                }
                }
            } else if (response.code == 101) {
                // Code 101 shows the server message; other codes leave groupList as it was.
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> HHSoftTipUtils.getInstance().dismissProgressDialog()));
    }

    private void getCustomImageInfo() {
        addRequestCallToMap("getUserGalleryInfoList", UserDataManager.getUserGalleryInfoList(userId, (call, response) -> {
            // Dismisses the same progress dialog that getGroupList opened.
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                customInfo = response.object;
                // If the detail has not arrived yet, only customInfo is kept, and setData builds
                // the grid later.
                if (auditInfo != null) {
                    // The grid width is the screen width less 20 dp on each side, with 10 dp
                    // padding; e.g. if 20 dp converts to 60 px on a 1080 px screen, the grid gets
                    // 960 px.
                    ImageGridView.Builder builder = new ImageGridView.Builder(getPageContext()).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).
                            totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) -
                                    HHSoftDensityUtils.dip2px(getPageContext(), 20) * 2);
                    customImageGridView.init(builder);
                    List<GalleryUploadImageInfo> galleryList = new ArrayList<>();
                    for (CustomInfo customImage : customInfo) {
                        // The big, source and thumbnail images of each server item are copied
                        // field by field into a gallery item.
                        GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                        info.setBigImage(customImage.getBigImg());
                        info.setSourceImage(customImage.getSourceImg());
                        info.setThumbImage(customImage.getThumbImg());
                        galleryList.add(info);
                    }
                    customImageGridView.addItems(galleryList);
                }
            }
        }, (call, e) -> {
        }));
    }

    private void auditUser(boolean success) {
        // The opinion is checked after trimming, so blank input is refused with a toast before any
        // dialog. The value sent later is the untrimmed text.
        if (TextUtils.isEmpty(opinionEdit.getText().toString().trim())){
            HHSoftTipUtils.getInstance().showToast(getPageContext(),"请输入审核意见");
            return;
        }
        String msg = success ? "是否确定同意工人入驻？" : "是否确定拒绝工人入驻？";
        DialogUtils.showOptionDialog(getPageContext(), msg, (dialog, action) -> {
            dialog.dismiss();
            // Only the positive button sends the request; any other action just closes the dialog.
            if (HHSoftDialogActionEnum.POSITIVE == action) {
                // success picks approve or reject; level is whatever the level group last set.
                addRequestCallToMap("shenheUser", GroupDataManager.shenheUser(success, String.valueOf(opinionEdit.getText()),
                        userId, level, (call, response) -> {
                            // The server message is shown for every response. The screen closes
                            // only on code 100, after which the list screen's onResume reloads.
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);

                            if (response.code == 100) {
                                finish();
                            }
                        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
            }
        });
    }

    private void setData() {
        // Only the first record of the detail response is shown.
        UserInfo userInfo =auditInfo.getRecords().get(0);
        HHSoftImageUtils.loadCircleImage(getPageContext(),R.drawable.default_user_head, userInfo.getHeadImg(), headImageView);
        nameTextView.setText(userInfo.getNickName());
        telTextView.setText(userInfo.getLoginName());
        // Sex code "1" shows the first label; any other value, null included, shows the second.
        sexTextView.setText("1".equals(userInfo.getSex()) ? "男" : "女");
        idTextView.setText(userInfo.getIdNumber());
        // Keeps at most the first 10 characters: a 19-character value is cut to 10, and an
        // 8-character value is shown whole.
        birthdayTextView.setText(userInfo.getBirthday().substring(0, Math.min(10, userInfo.getBirthday().length())));
        // Fills the group only if the group list has already arrived; otherwise getGroupList does
        // it.
        if (groupList != null) {
            for (UserGroupInfo groupInfo : groupList) {
                if (groupInfo.getGroupId().equals(userInfo.getGroupId())) {
                    groupTextView.setText(groupInfo.getGroupName());
                    selectedGroupInfo = groupInfo;
                }
            }
        }

        HHSoftImageUtils.loadRoundImage(getPageContext(), R.drawable.identity_face, userInfo.getFrontImg(), faceImageView);
        HHSoftImageUtils.loadRoundImage(getPageContext(), R.drawable.identity_back, userInfo.getBackImg(), backImageView);

        // Same grid setup as getCustomImageInfo, run here only when the images arrived before the
        // detail.
        if (customInfo != null) {
            ImageGridView.Builder builder = new ImageGridView.Builder(getPageContext()).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).
                    totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) -
                            HHSoftDensityUtils.dip2px(getPageContext(), 20) * 2);
            customImageGridView.init(builder);
            List<GalleryUploadImageInfo> galleryList = new ArrayList<>();
            for (CustomInfo customImage : customInfo) {
                GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                info.setBigImage(customImage.getBigImg());
                info.setSourceImage(customImage.getSourceImg());
                info.setThumbImage(customImage.getThumbImg());
                galleryList.add(info);
            }
            customImageGridView.addItems(galleryList);
        }
        introduceTextView.setText(userInfo.getUserMark());
    }

}
