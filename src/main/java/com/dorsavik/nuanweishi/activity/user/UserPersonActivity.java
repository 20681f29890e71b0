/*
 * Shows the current user's profile and lets them replace their avatar. The page load sends two
 * independent requests, one for the group list and one for the user record; whichever answer
 * arrives second fills in the group name, because each callback matches groups only when the other
 * result is already stored. Tapping the head row opens the crop picker. onActivityResult then
 * stores the first picked file's compressed path in headPath, and modifyHead uploads that file and
 * saves the returned URL as the head image. The identity-photo, custom-photo and introduction rows
 * open viewer screens that load their own data, and setUserInfo disables each row whose data is
 * missing.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.GalleryUploadImageNetInfo;
import com.dorsavik.nuanweishi.model.UserGroupInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 个人信息
 */
public class UserPersonActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {
    /**
     * Null until the user-info request succeeds; getGroupList checks it before matching the group
     * name.
     */
    private UserInfo userInfo;

    /**
     * Null until selectUserGroupList returns code 100; setUserInfo checks it before matching the
     * group name.
     */
    private List<UserGroupInfo> groupList;

    /**
     * The arrow fields are TextViews that setUserInfo hides when a row has nothing uploaded and
     * shows otherwise.
     */
    private TextView nameTextView, depositTextView, sexTextView, ageTextView, identityTextView, groupTextView,
            identityPhotoTextView, identityPhotoArrow, customPhotoTextView, customPhotoArrow, introduceTextView,
            introduceArrow;
    private FrameLayout headFrameLayout, identityPhotoFrameLayout, customPhotoFrameLayout, introduceFrameLayout;
    private ImageView headImageView;

    /**
     * Compressed path of the picked avatar, set in onActivityResult just before modifyHead reads
     * it.
     */
    private String headPath;
    /**
     * Request code handed to the crop picker; onActivityResult only acts when this code comes
     * back.
     */
    private static final int INFORMATION_REQUEST_CHOOSE_REQUEST = 1;
    private static final int CROP_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.user_person);
        // initView binds every view field, so it must run before initListener attaches click
        // handlers to those fields.
        containerView().addView(initView());
        initListener();
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private View initView() {
        // Inflated with no parent; onCreate adds the returned view to the container.
        View view = View.inflate(getPageContext(), R.layout.activity_user_person, null);
        headFrameLayout = getViewByID(view, R.id.fl_user_person_head);
        headImageView = getViewByID(view, R.id.iv_user_person_head);
        nameTextView = getViewByID(view, R.id.tv_user_person_name);
        depositTextView = getViewByID(view, R.id.tv_user_person_deposit);
        sexTextView = getViewByID(view, R.id.tv_user_person_sex);
        ageTextView = getViewByID(view, R.id.tv_user_person_age);
        identityTextView = getViewByID(view, R.id.tv_user_person_identity);
        groupTextView = getViewByID(view, R.id.tv_user_person_group);
        identityPhotoFrameLayout = getViewByID(view, R.id.fl_user_person_identity_photo);
        identityPhotoTextView = getViewByID(view, R.id.tv_user_person_identity_photo);
        identityPhotoArrow = getViewByID(view, R.id.tv_user_person_identity_arrow);
        customPhotoFrameLayout = getViewByID(view, R.id.fl_user_person_custom_photo);
        customPhotoTextView = getViewByID(view, R.id.tv_user_person_custom_photo);
        customPhotoArrow = getViewByID(view, R.id.tv_user_person_custom_arrow);
        introduceFrameLayout = getViewByID(view, R.id.fl_user_person_introduce);
        introduceTextView = getViewByID(view, R.id.tv_user_person_introduce);
        introduceArrow = getViewByID(view, R.id.tv_user_person_introduce_arrow);
        return view;
    }

    private void initListener() {
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        headFrameLayout.setOnClickListener(this);
        identityPhotoFrameLayout.setOnClickListener(this);
        customPhotoFrameLayout.setOnClickListener(this);
        introduceFrameLayout.setOnClickListener(this);
    }

    @Override
    protected void onPageLoad() {
        // The group list is requested separately from the user record, so neither callback can
        // rely on the other having finished.
        getGroupList();
        addRequestCallToMap("getUserInfoByUserId", UserDataManager.getUserInfoByUserId(UserInfoUtils
                .getUserID(getPageContext()), (call, response) -> {
            // Code 100 stores and renders the user before showing success; 100001 shows the failed
            // state, any other code the no-data state, and a transport failure also shows failed.
            if (100 == response.code) {
                userInfo = response.object;
                setUserInfo();
                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
            } else if (100001 == response.code) {
                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            } else {
                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
            }
        }, (call, e) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED)));
    }

    /**
     * 获取标签列表
     */
    private void getGroupList() {
        // The dialog is dismissed in both the response and the failure callbacks.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("selectUserGroupList", UserDataManager.selectUserGroupList((call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // Only code 100 stores the list; code 101 shows the server message as a toast, and any
            // other code is ignored.
            if (response.code == 100) {
                groupList = response.object;
                if (userInfo != null)
                    for (UserGroupInfo group : groupList) {
                        // Every matching group overwrites the text, so with duplicate ids the last
                        // match in the list wins.
                        if (group.getGroupId().equals(userInfo.getGroupId()))
                            groupTextView.setText(group.getGroupName());
                    }
            } else if (response.code == 101) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> HHSoftTipUtils.getInstance().dismissProgressDialog()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_user_person_head:
                // The picked image comes back through onActivityResult with
                // INFORMATION_REQUEST_CHOOSE_REQUEST as its request code.
                ImageUtils.cropImage(UserPersonActivity.this, true, INFORMATION_REQUEST_CHOOSE_REQUEST);
                break;
            case R.id.fl_user_person_identity_photo: {
                // No extras are passed; each viewer screen fetches the user's data by the stored
                // user id itself.
                Intent intent = new Intent(getPageContext(), UserSeeIdentityPhotoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.fl_user_person_custom_photo: {
                Intent intent = new Intent(getPageContext(), UserSeeCustomPhotoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.fl_user_person_introduce: {
                Intent intent = new Intent(getPageContext(), UserSeeIntroduceActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;

        }
    }

    private void setUserInfo() {
        // The default head drawable is passed to the loader together with the user's head image
        // URL.
        HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, userInfo.getHeadImg(),
                headImageView);
        nameTextView.setText(userInfo.getNickName());
        depositTextView.setText(userInfo.getDeposit());
        // Sex "1" shows male and "2" female; any other value leaves the text as it was.
        if ("1".equals(userInfo.getSex())) {
            sexTextView.setText(R.string.male);
        } else if ("2".equals(userInfo.getSex())) {
            sexTextView.setText(R.string.female);
        }

        // Age is the current calendar year minus the year taken from the first four characters of
        // the birthday, so month and day are ignored and the shown age goes up at the new year
        // rather than on the birthday.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int userYear = Integer.parseInt(userInfo.getBirthday().substring(0, 4));
        int age = currentYear - userYear;
        ageTextView.setText(String.valueOf(age));
        identityTextView.setText(userInfo.getIdNumber());
        if (groupList != null)
            for (UserGroupInfo group : groupList) {
                if (group.getGroupId().equals(userInfo.getGroupId()))
                    groupTextView.setText(group.getGroupName());
            }

        // The identity row counts as uploaded when either the front or the back image is present.
        // Only when both are empty is it styled as not uploaded and disabled, and a disabled row
        // does not deliver taps to onClick.
        if (TextUtils.isEmpty(userInfo.getFrontImg()) && TextUtils.isEmpty(userInfo.getBackImg())) {
            String noUpload = getString(R.string.user_person_no_uploaded);
            identityPhotoArrow.setVisibility(View.GONE);
            SpannableStringBuilder style = new SpannableStringBuilder(noUpload);
            // The not-uploaded label is colored along its whole length and sized at 11 (the true
            // flag makes AbsoluteSizeSpan read this as dip, not pixels); the same styling is
            // repeated for the other two rows.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FC8036")), 0, noUpload.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(11, true), 0, noUpload.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            identityPhotoTextView.setText(style);
            identityPhotoFrameLayout.setEnabled(false);
        } else {
            identityPhotoTextView.setText(R.string.user_person_uploaded);
            identityPhotoArrow.setVisibility(View.VISIBLE);
        }

        // The custom-photo row is judged only by the size of the gallery list, so an empty list
        // marks it as not uploaded and disables it.
        if (userInfo.getUserGalleryInfoEntityList().size() == 0) {
            String noUpload = getString(R.string.user_person_no_uploaded);
            customPhotoArrow.setVisibility(View.GONE);
            SpannableStringBuilder style = new SpannableStringBuilder(noUpload);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FC8036")), 0, noUpload.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(11, true), 0, noUpload.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            customPhotoTextView.setText(style);
            customPhotoFrameLayout.setEnabled(false);
        } else {
            customPhotoTextView.setText(R.string.user_person_uploaded);
            customPhotoArrow.setVisibility(View.VISIBLE);
        }

        // A null or empty introduction marks the introduce row as not uploaded and disables it.
        if (TextUtils.isEmpty(userInfo.getUserMark()) || userInfo.getUserMark().length() == 0) {
            String noUpload = getString(R.string.user_person_no_uploaded);
            introduceArrow.setVisibility(View.GONE);
            SpannableStringBuilder style = new SpannableStringBuilder(noUpload);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FC8036")), 0, noUpload.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(11, true), 0, noUpload.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            introduceTextView.setText(style);
            introduceFrameLayout.setEnabled(false);
        } else {
            introduceTextView.setText(R.string.user_person_uploaded);
            introduceArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Two chained requests: the first uploads the file at headPath, and on code 100 the second
     * sends the returned source URL as the user's head image. The progress dialog stays open
     * across both requests and is dismissed either by the second response or by a non-100 upload
     * code, which also shows the server message.
     */
    private void modifyHead() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("uploadFile", UserDataManager.uploadFile(headPath, (call, response) -> {
            if (response.code == 100) {
                GalleryUploadImageNetInfo singleImage = response.object;
                addRequestCallToMap("updateHeadImg", UserDataManager.updateHeadImg(singleImage.getSourceImgUrl(),
                        UserInfoUtils.getUserID(getPageContext()), (call1, response2) -> {
                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), response2.msg);
                            // The server message is shown whatever the code, but only code 100
                            // puts the new URL into the avatar view and stores it under the
                            // "user_head" preference key.
                            if (100 == response2.code) {
                                HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head,
                                        singleImage.getSourceImgUrl(), headImageView);
                                SharedPreferencesUtils.saveInfo(getPageContext(), "user_head", singleImage.getSourceImgUrl());
                            }
                        }, (call1, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call1)));

            } else {
                HHSoftTipUtils.getInstance().dismissProgressDialog();
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }

        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data continues. Only the first selected item's compressed
        // path is used, and a null or empty selection leaves the avatar unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            if (requestCode == INFORMATION_REQUEST_CHOOSE_REQUEST) {
                List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                if (picList != null && picList.size() > 0) {
                    headPath = picList.get(0).getCompressPath();
                    modifyHead();
                }
            }
        }
    }
}
