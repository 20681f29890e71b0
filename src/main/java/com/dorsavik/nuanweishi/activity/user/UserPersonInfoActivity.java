/*
 * Loads the signed-in user's profile and fills an editable form with it, then validates the form
 * and submits it with uploaded images to UserDataManager.addAuthInfo. onPageLoad starts two
 * requests at once, user info and the group list, and whichever returns second fills the group
 * label. Image picks come back through onActivityResult, which uploads each file at once and keeps
 * the returned server URL in headPhoto, facePhoto or backPhoto. Submitting uploads any newly
 * picked gallery files first, swaps their local paths for server URLs, and then sends the form.
 * Approval status "2" turns off the leave-confirmation dialog on back.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zenvirix.hhsoftsdkkit.picture.config.PictureMimeType;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.zenvirix.view.image.GalleryUploadImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.RefreshOrderEvent;
import com.dorsavik.nuanweishi.model.GalleryUploadImageNetInfo;
import com.dorsavik.nuanweishi.model.UserGroupInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：填写服务者的个人信息
 */

public class UserPersonInfoActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {

    /**
     * Compared only against requestCode in onActivityResult; this branch re-uploads whatever local
     * path headPath already holds.
     */
    private static final int CROP_IMAGE = 2;

    /**
     * Passed to ImageUtils.cropImage when the head area is tapped, so the picked head image comes
     * back in this branch of onActivityResult.
     */
    private static final int INFORMATION_REQUEST_CHOOSE_REQUEST = 1;
    /**
     * Passed to ImageUtils.imagePicker from the front and back identity image taps, so
     * onActivityResult knows which side, path and URL field to update.
     */
    private static final int CHOOSE_IDENTITY_FACE = 3;
    private static final int CHOOSE_IDENTITY_BACK = 4;
    /**
     * Filled by getGroupList on response code 100 and null until then; showGroupWindow refetches
     * instead of opening while it is null.
     */
    private List<UserGroupInfo> groupList;

    private TextView stateTextView, sexTextView, birthdayTextView, groupTextView;
    private FrameLayout headFrameLayout, sexFrameLayout, birthdayFrameLayout, groupFrameLayout;
    private ImageView headImageView, faceImageView, backImageView;
    private EditText nameEditText, identityEditText, profileEditText;
    private GalleryUploadImageView photoGUIV;
    private TextView submitTextView;

    private UserInfo userInfo;
    /**
     * Set to 1 when the front identity image is tapped and to 2 for the back.
     */
    private int mark;
    /**
     * Local file paths of the picked identity images; after upload they are shown in the image
     * views, while the server URLs go to facePhoto and backPhoto.
     */
    private String facePath, backPath;


    /**
     * Values sent by addAuthInfo. The empty-string defaults make its TextUtils.isEmpty checks fail
     * until setUserInfo copies server values or an upload fills them; headPath is a local file,
     * the *Photo fields are server URLs.
     */
    private String userSex = "", headPath, headPhoto = "", facePhoto = "",  backPhoto = "",birthday = "";

    /**
     * Group chosen in the picker or matched from userInfo.getGroupId(); addAuthInfo refuses to
     * submit while it is null.
     */
    private UserGroupInfo selectedGroupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be created before the title, content container and load view manager
        // are used.
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.personal_info);
        containerView().addView(initView());
        initListener();
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private View initView() {
        // Inflated with a null parent and then added to the base container in onCreate; every view
        // field is looked up here, so initListener must run after this.
        View view = View.inflate(getPageContext(), R.layout.activity_user_personal_information, null);
        stateTextView = getViewByID(view, R.id.tv_person_info_state);
        headFrameLayout = getViewByID(view, R.id.fl_person_info_head);
        headImageView = getViewByID(view, R.id.iv_person_info_head);
        nameEditText = getViewByID(view, R.id.et_person_info_name);
        sexFrameLayout = getViewByID(view, R.id.fl_person_info_sex);
        sexTextView = getViewByID(view, R.id.tv_person_info_sex);
        birthdayFrameLayout = getViewByID(view, R.id.fl_person_info_birthday);
        birthdayTextView = getViewByID(view, R.id.tv_person_info_birthday);
        groupFrameLayout = getViewByID(view, R.id.fl_person_info_group);
        groupTextView = getViewByID(view, R.id.tv_person_info_group);
        faceImageView = getViewByID(view, R.id.iv_person_info_identity_face);
        backImageView = getViewByID(view, R.id.iv_person_info_identity_back);
        photoGUIV = getViewByID(view, R.id.guiv_person_info_photo);
        profileEditText = getViewByID(view, R.id.et_person_info_profile);
        submitTextView = getViewByID(view, R.id.tv_person_info_submit);
        identityEditText = getViewByID(view, R.id.et_person_info_identity);
        return view;
    }

    private void initListener() {
        // The gallery view also gets this listener, but its ID has no case in onClick, so tapping
        // it there does nothing.
        headFrameLayout.setOnClickListener(this);
        sexFrameLayout.setOnClickListener(this);
        birthdayFrameLayout.setOnClickListener(this);
        groupFrameLayout.setOnClickListener(this);
        faceImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        photoGUIV.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    @Override
    protected void onPageLoad() {
        // Response code 100 stores the user and fills the form before the load state becomes
        // SUCCESS; 100001 or a network error shows FAILED, and any other code shows NODATA.
        UserDataManager.getUserInfoByUserId(UserInfoUtils.getUserID
                        (getPageContext()), (call, response) -> {
                    if (100 == response.code) {
                        userInfo = response.object;
                        setUserInfo();
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                    } else if (100001 == response.code) {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                    } else {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
                    }
                }, (call, e) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED));
        // Runs alongside the user-info request, not after it, so either response may arrive first;
        // both handlers match the group for that reason.
        getGroupList();
    }

    private void setUserInfo() {
        // For any status other than "2" the title back button asks for confirmation before
        // finishing, the same as onBackPressed.
        if (!"2".equals(userInfo.getApproveStatus())) {
            topViewManager().backTextView().setOnClickListener(view ->
                    DialogUtils.showOptionDialog(getPageContext(), getResources().getString(R
                    .string.quit_edit_out), (dialog, action) -> {
                dialog.dismiss();
                if (HHSoftDialogActionEnum.POSITIVE == action) {
                    finish();
                }
            }));
        }
        // Up to 9 gallery images, laid out across the screen width minus 20dp with 5dp gaps
        // between them.
        GalleryUploadImageView.Builder builder = new GalleryUploadImageView.Builder(getPageContext())
                .maxCount(9).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 5))
                .defaultImage(R.drawable.user_photo)
                .totalWidth(HHSoftScreenUtils.screenWidth(getPageContext())
                        - HHSoftDensityUtils.dip2px(getPageContext(), 20))
                .uploadImageListener(new GalleryUploadImageView.IGalleryUploadImageListener() {
                    @Override
                    public void onLoadImage(String imagePath, ImageView imageView) {

                    }

                    @Override
                    public void onChooseImage(int position) {
                        // Asks the picker for only the remaining slots; with 4 images already
                        // chosen, 9 - 4 lets up to 5 more be picked.
                        ImageUtils.imagePicker(getPageContext(), false, 1, 9 -
                                photoGUIV.getChooseImageSize(), true);
                    }

                    @Override
                    public void onDeleteImage(int position, String filePath) {

                    }

                    @Override
                    public void onBrowerImage(int position, List<GalleryUploadImageInfo>
                            chooseList) {
                        // Copies each thumb into the big-image field before the preview opens, so
                        // newly picked items, whose thumb is the local compressed file, can be
                        // previewed too.
                        for (int i = 0, count = chooseList.size(); i < count; i++) {
                            GalleryUploadImageInfo uploadImageInfo = chooseList.get(i);
                            uploadImageInfo.setBigImage(chooseList.get(i).thumbImage());
                            chooseList.set(i, uploadImageInfo);
                        }
                        ImageUtils.lookBigImage(getPageContext(), position, (ArrayList) chooseList);
                    }
                });
        // Passes true only when the approval status is "2".
        builder.isShow("2".equals(userInfo.getApproveStatus()));
        photoGUIV.init(builder);

        // Adds a right arrow with 10dp padding to each picker-backed label so it reads as
        // tappable.
        sexTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        sexTextView.setCompoundDrawablePadding(HHSoftDensityUtils.dip2px(getPageContext(), 10));

        birthdayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        birthdayTextView.setCompoundDrawablePadding(HHSoftDensityUtils.dip2px(getPageContext(), 10));

        groupTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        groupTextView.setCompoundDrawablePadding(HHSoftDensityUtils.dip2px(getPageContext(), 10));

        // Status "3" shows the server's remark text; any other status not listed leaves the label
        // as the layout set it.
        if ("2".equals(userInfo.getApproveStatus())) {
            stateTextView.setText(R.string.person_info_audited);
        } else if ("1".equals(userInfo.getApproveStatus())) {
            stateTextView.setText(R.string.person_info_imperfect);
        } else if ("3".equals(userInfo.getApproveStatus())) {
            stateTextView.setText(userInfo.getApproveRemark());
        }
        // For status "1" the form stays blank and the submit fields keep their empty defaults;
        // every other status pre-fills from the server.
        if (!"1".equals(userInfo.getApproveStatus())) {
            HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, userInfo
                    .getHeadImg(), headImageView);
            nameEditText.setText(userInfo.getNickName());
            // Moves the cursor to the end of the loaded name; TextUtils.isEmpty guards against a
            // null or empty name.
            if (!TextUtils.isEmpty(userInfo.getNickName())) {
                nameEditText.setSelection(userInfo.getNickName().length());
            }
            // Server sex code "1" shows male and "2" female; any other value leaves the label
            // empty, although it is still copied into userSex below.
            if ("1".equals(userInfo.getSex())) {
                sexTextView.setText(R.string.male);
            } else if ("2".equals(userInfo.getSex())) {
                sexTextView.setText(R.string.female);
            }
            birthdayTextView.setText(userInfo.getBirthday());
            // Handles the case where the group list arrived first. The loop does not break, so if
            // several groups share the ID, the last one wins.
            if (groupList != null) {
                for (UserGroupInfo groupInfo : groupList) {
                    if (groupInfo.getGroupId().equals(userInfo.getGroupId())) {
                        groupTextView.setText(groupInfo.getGroupName());
                        selectedGroupInfo = groupInfo;
                    }
                }
            }
            HHSoftImageUtils.loadRoundImage(getPageContext(), R.drawable.identity_face, userInfo
                    .getFrontImg(), faceImageView);
            HHSoftImageUtils.loadRoundImage(getPageContext(), R.drawable.identity_back, userInfo
                    .getBackImg(), backImageView);
            profileEditText.setText(userInfo.getUserMark());
            identityEditText.setText(userInfo.getIdNumber());

            // Copying the server values lets an unchanged form pass addAuthInfo's checks without
            // re-uploading images.
            headPhoto = userInfo.getHeadImg();
            userSex = userInfo.getSex();
            facePhoto = userInfo.getFrontImg();
            backPhoto = userInfo.getBackImg();
            birthday = userInfo.getBirthday();
        }

        // 获取服务者的相册
        List<GalleryUploadImageInfo> imageList = new ArrayList<GalleryUploadImageInfo>();
        // Turns the server gallery entries into view items with their gallery IDs and three image
        // URLs; an empty or null list leaves the gallery empty.
        if (userInfo.getUserGalleryInfoEntityList() != null && userInfo.getUserGalleryInfoEntityList().size() != 0) {
            for (int i = 0, size = userInfo.getUserGalleryInfoEntityList().size(); i < size; i++) {
                GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                info.setGalleryId(userInfo.getUserGalleryInfoEntityList().get(i).getGalleryId());
                info.setThumbImage(userInfo.getUserGalleryInfoEntityList().get(i).getThumbImg());
                info.setSourceImage(userInfo.getUserGalleryInfoEntityList().get(i).getSourceImg());
                info.setBigImage(userInfo.getUserGalleryInfoEntityList().get(i).getBigImg());
                imageList.add(info);
            }
        }
        // Called even with an empty list, which leaves the gallery showing only its add slot.
        photoGUIV.addItemsForServer(imageList);

        // Added after the ID number was set on the line above, so loading the saved number does
        // not overwrite the server birthday; only later edits trigger it.
        identityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String identity = identityEditText.getText().toString().trim();
                // Only an 18-character trimmed value is used; characters at indexes 6 to 13 are
                // read as yyyyMMdd, so "19900115" there gives the birthday "1990-01-15".
                if(!TextUtils.isEmpty(identity) && identity.length() == 18) {
                    birthday = HHSoftDateUtils.convertStringToString(identity.substring(6, 14), "yyyyMMdd", "yyyy-MM-dd");
                    birthdayTextView.setText(birthday);
                }
            }
        });
    }

    // 选择男女的弹窗
    private void showSexWindow() {
        // Order matters: the picker returns index 0 for the first entry, which the callback maps
        // to male.
        List<String> sexList = new ArrayList<String>();
        sexList.add(getString(R.string.male));
        sexList.add(getString(R.string.female));
        OptionsPickerView sexPickerView = new OptionsPickerBuilder(getPageContext(), (options1, option2, options3, v) -> {
            // options1 is the chosen index: 0 stores sex code "1" and shows male, and any other
            // index stores "2" and shows female.
            String sex = "" + options1;
            if ("0".equals(sex)) {
                sexTextView.setText(R.string.male);
                userSex = "1";
            } else {
                sexTextView.setText(R.string.female);
                userSex = "2";
            }
        }).setLineSpacingMultiplier(2.5f).build();
        sexPickerView.setPicker(sexList);
        sexPickerView.show();
    }

    private void showTimeWindow() {
        // The picker opens on today, and today is also the latest date allowed.
        Calendar selectedDate = Calendar.getInstance();
        // 起始时间  
        Calendar startDate = Calendar.getInstance();
        // 结束时间  
        Calendar endDate = Calendar.getInstance();
        // The earliest date is 1 January, 120 years before the current year, so a current year Y
        // gives a range from 1 January of Y-120 to today.
        startDate.set(selectedDate.get(Calendar.YEAR) - 120, Calendar.JANUARY, 1, 0, 0);
        TimePickerView timePickerView = new TimePickerBuilder(getPageContext(), (date, v) -> {
            // Stored as yyyy-MM-dd, the same format the identity-number watcher writes, so both
            // sources give addAuthInfo one shape.
            birthday = HHSoftDateUtils.convertDateToString(date, "yyyy-MM-dd");
            birthdayTextView.setText(birthday);
        }).setDate(selectedDate).setRangDate(startDate, endDate).build();
        timePickerView.show();
    }

    private void showGroupWindow() {
        // Hides the keyboard first, because the picker opens from a form that has text fields.
        closeKeyboard();
        // Starts another fetch and returns, so the user has to tap again once the list arrives.
        if (groupList == null) {
            getGroupList();
            return;
        }
        List<String> groupNameList = new ArrayList<String>();
        for (UserGroupInfo groupInfo : groupList) {
            groupNameList.add(groupInfo.getGroupName());
        }
        // options1 indexes groupList directly, which works because groupNameList was built in the
        // same order.
        OptionsPickerView groupPickerView = new OptionsPickerBuilder(getPageContext(), (options1, option2, options3, v) -> {
            groupTextView.setText(groupList.get(options1).getGroupName());
            selectedGroupInfo = groupList.get(options1);
        }).setLineSpacingMultiplier(2.5f).build();
        groupPickerView.setPicker(groupNameList);
        groupPickerView.show();
    }

    private void getGroupList() {
        // Each path of the callback below dismisses this dialog: success first thing, and failure
        // in the error lambda.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("selectUserGroupList", UserDataManager.selectUserGroupList((call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    if (response.code == 100) {
                        groupList = response.object;
                        // Handles the case where user info arrived first; if it has not arrived,
                        // setUserInfo does the matching later.
                        if (userInfo != null) {
                            for (UserGroupInfo groupInfo : groupList) {
                                if (groupInfo.getGroupId().equals(userInfo.getGroupId())) {
                                    groupTextView.setText(groupInfo.getGroupName());
                                    selectedGroupInfo = groupInfo;
                                }
                            }
                        }
                    } else if (response.code == 101) {
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    }
                }, (call, e) -> HHSoftTipUtils.getInstance().dismissProgressDialog()));
    }

    /**
     * Checks run in form order and stop at the first missing value, showing its specific toast, so
     * only one problem is reported per tap.
     */
    private void addAuthInfo() {
        // 判断服务者头像
        if (TextUtils.isEmpty(headPhoto)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_head);
            return;
        }
        String userName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_name);
            return;
        }

        if (TextUtils.isEmpty(userSex)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_sex);
            return;
        }
        // Only emptiness is checked here; the 18-character rule applies only to filling in the
        // birthday.
        String identity = identityEditText.getText().toString().trim();
        if (TextUtils.isEmpty(identity)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_user_person_input_identity);
            return;
        }
        // The birthday can come from the server, the date picker or the identity-number watcher.
        if (TextUtils.isEmpty(birthday)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_birthday);
            return;
        }
        if (selectedGroupInfo == null) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_group);
            return;
        }
        if (TextUtils.isEmpty(facePhoto)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_face);
            return;
        }
        if (TextUtils.isEmpty(backPhoto)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_back);
            return;
        }
        String userMark = profileEditText.getText().toString().trim();
        // The profile must be at least 10 characters after trimming; 9 letters plus spaces around
        // them still fail.
        if (TextUtils.isEmpty(userMark)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_profile);
            return;
        } else if (profileEditText.getText().toString().trim().length() < 10) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string
                    .personal_info_please_profile_input);
            return;
        }

        // The first list holds every gallery item, server ones and new local ones; the second
        // holds only the local file paths that still need uploading.
        List<GalleryUploadImageInfo> imageList = photoGUIV.getAllChooseImageList();
        List<String> filePathList = photoGUIV.getLocalChooseImageList();
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        // With no new local files the form goes straight to addAuthInfo; otherwise the files are
        // uploaded first so their URLs can go into the gallery string.
        if (filePathList == null || filePathList.size() == 0) {
            // The gallery string is built from server URLs, and the login name is read from shared
            // preferences rather than from the form.
            addRequestCallToMap("addAuthInfo", UserDataManager.addAuthInfo(backPhoto, birthday,
                    selectedGroupInfo.getGroupId(), GalleryUploadImageInfo
                            .getGalleryUploadImageString(imageList), facePhoto, headPhoto, identity,
                    SharedPreferencesUtils.getInfo(getPageContext(),
                            SharedPreferencesConstant.LOGIN_NAME), userName, userSex,
                    userMark, (call, response) -> {
                        HHSoftTipUtils.getInstance().dismissProgressDialog();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                        // On success, saves the new nick name and head URL locally, posts a
                        // RefreshOrderEvent and closes the page.
                        if (response.code == 100) {
                            SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.NICK_NAME,userName);
                            SharedPreferencesUtils.saveInfo(getPageContext(), "user_head",headPhoto);
                            EventBus.getDefault().post(new RefreshOrderEvent("0","0",false));
                            finish();
                        }
                    }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
        } else {
            // The progress dialog stays up through both requests and is dismissed by the upload
            // failure branch or by the submit callback.
            addRequestCallToMap("uploadMultipartFile", UserDataManager.uploadMultipartFile(filePathList,
                    (call, response) -> {
                        if (response.code == 100) {
                            List<GalleryUploadImageNetInfo> netInfoList = response.object;
                            // 上传结果对应列表末尾的本地图片
                            for (int i = imageList.size() - netInfoList.size(), count =
                                                                                    imageList.size(); i < count; i++) {
                                GalleryUploadImageInfo imageInfo = imageList.get(i);
                                imageInfo.setThumbImage(netInfoList.get(i - (imageList.size() - netInfoList.size())).getThumbImgUrl());
                                imageInfo.setSourceImage(netInfoList.get(i - (imageList.size() - netInfoList.size())).getSourceImgUrl());
                                imageInfo.setBigImage(netInfoList.get(i - (imageList.size() - netInfoList.size())).getBigImgUrl());
                                imageList.set(i, imageInfo);
                            }
                            // The same submit as the direct path, now using the updated imageList;
                            // call1 and call2 avoid clashing with the outer lambda's names.
                            addRequestCallToMap("addAuthInfo", UserDataManager.addAuthInfo
                                    (backPhoto, birthday, selectedGroupInfo.getGroupId(),
                                            GalleryUploadImageInfo.getGalleryUploadImageString
                                            (imageList), facePhoto, headPhoto, identity,
                                            SharedPreferencesUtils.getInfo(getPageContext(),
                                                    SharedPreferencesConstant.LOGIN_NAME),
                                            userName, userSex, userMark, (call1, response1) -> {
                                        HHSoftTipUtils.getInstance().dismissProgressDialog();
                                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response1.msg);
                                        if (response1.code == 100) {
                                            SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.NICK_NAME,userName);
                                            SharedPreferencesUtils.saveInfo(getPageContext(), "user_head",headPhoto);
                                            EventBus.getDefault().post(new RefreshOrderEvent("0","0",false));
                                            finish();
                                        }
                                    }, (call2, e) -> ResponseUtils.defaultFailureCallBack
                                            (getPageContext(), call2)));
                        } else {
                            // A failed upload stops here with the server message and does not
                            // submit the form.
                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                        }
                    }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(),
                            call)));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "resultCode" + resultCode);
        // The switch is on resultCode, so only RESULT_OK is handled and a cancelled pick leaves
        // every field as it was.
        switch (resultCode) {
            // 返回图片
            case RESULT_OK:
                // Every branch below reads the intent or a path it carried, so a missing intent
                // ends the method.
                if (data == null) {
                    return;
                }
                switch (requestCode) {
                    case INFORMATION_REQUEST_CHOOSE_REQUEST:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList != null && selectList.size() > 0) {
                            // Above Android Q (API 30 and later) the compressed path may have no
                            // file extension; it is then resolved through a Uri before uploading.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                headPath = selectList.get(0).getCompressPath();
                                Log.e("headPath", headPath + "---" + selectList.get(0).getPath());
                                if (!ImageUtils.isFilePathWithExtension(headPath)) {
                                    Uri uri = ImageUtils.getRealUriFromPath(this, headPath);
                                    headPath = uri.getPath();
                                    Log.e("backPath", headPath + "----" + uri.toString());
                                }
                                HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),
                                        R.string.waiting, false);
                                addRequestCallToMap("uploadFile", UserDataManager.uploadFile(headPath,
                                        (call, response) -> {
                                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                                            if (response.code == 100) {
                                                headPhoto = response.object.getSourceImgUrl();
                                                HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, headPhoto, headImageView);
                                            }
                                        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
                            } else {
                                // On Android Q and below the compressed path is uploaded as it is.
                                headPath = selectList.get(0).getCompressPath();
                                HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),
                                        R.string.waiting, false);
                                addRequestCallToMap("uploadFile", UserDataManager.uploadFile(headPath,
                                        (call, response) -> {
                                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                                            if (response.code == 100) {
                                                headPhoto = response.object.getSourceImgUrl();
                                                HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, headPhoto, headImageView);
                                            }
                                        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
                            }
                        }
                        break;
                    // Uploads the headPath left by the earlier head pick, shows a circular preview
                    // from the returned URL, and replaces headPhoto with it.
                    case CROP_IMAGE:
                        Log.e("CROP_IMAGE", requestCode + headPath);
                        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),
                                R.string.waiting, false);
                        addRequestCallToMap("uploadFile", UserDataManager.uploadFile(headPath,
                                (call, response) -> {
                                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                                    if (response.code == 100) {
                                        headPhoto = response.object.getSourceImgUrl();
                                        HHSoftImageUtils.loadCircleImage(getPageContext(),
                                                R.drawable.default_user_head, headPhoto,
                                                headImageView);
                                    }
                                }, (call, e) -> ResponseUtils.defaultFailureCallBack(
                                        getPageContext(), call)));
                        break;
                    case CHOOSE_IDENTITY_FACE:
                        // Takes the first picked image's compressed path; when the list is empty,
                        // facePath keeps its earlier value.
                        List<LocalMedia> faceSelectList = PictureSelector.obtainMultipleResult(data);
                        //选择图片
                        if (faceSelectList != null && faceSelectList.size() > 0)
                            facePath = faceSelectList.get(0).getCompressPath();
                        Log.e("facePath", facePath);
                        if (!ImageUtils.isFilePathWithExtension(facePath)) {
                            Uri uri = ImageUtils.getRealUriFromPath(this, facePath);
                            facePath = uri.getPath();
                            Log.e("facePath", facePath + "----" + uri.toString());
                        }
                        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),
                                R.string.waiting, false);
                        addRequestCallToMap("uploadFile", UserDataManager.uploadFile(facePath,
                                (call, response) -> {
                                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                                    if (response.code == 100) {
                                        facePhoto = response.object.getSourceImgUrl();
                                        // The preview loads the local facePath, while facePhoto
                                        // keeps the server URL that addAuthInfo sends.
                                        HHSoftImageUtils.loadRoundImage(getPageContext(),
                                                R.drawable.identity_face, facePath, faceImageView);
                                    }
                                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(),
                                        call)));
                        break;
                    case CHOOSE_IDENTITY_BACK:
                        List<LocalMedia> backSelectList = PictureSelector.obtainMultipleResult(data);
                        if (backSelectList != null && backSelectList.size() > 0)
                            backPath = backSelectList.get(0).getCompressPath();
                        Log.e("backPath", backPath + "---" + backSelectList.get(0).getPath());
                        // The same extension check as for the head image: a path without an
                        // extension is swapped for the path of its resolved Uri.
                        if (!ImageUtils.isFilePathWithExtension(backPath)) {
                            Uri uri = ImageUtils.getRealUriFromPath(this, backPath);
                            backPath = uri.getPath();
                            Log.e("backPath", backPath + "----" + uri.toString());
                        }
                        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),
                                R.string.waiting, false);
                        addRequestCallToMap("uploadFile", UserDataManager.uploadFile(backPath,
                                (call, response) -> {
                                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                                    if (response.code == 100) {
                                        // The server URL goes to backPhoto for submission, while
                                        // the preview shows the local file.
                                        backPhoto = response.object.getSourceImgUrl();
                                        HHSoftImageUtils.loadRoundImage(getPageContext(),
                                                R.drawable.identity_back, backPath, backImageView);
                                    }
                                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(),
                                        call)));
                        break;
                    case PictureConfig.CHOOSE_REQUEST://刷新图片
                        // New gallery picks get the local compressed path as their thumb and
                        // gallery ID "0", unlike server items, which keep their real IDs from
                        // setUserInfo.
                        List<LocalMedia> gallerySelectList = PictureSelector.obtainMultipleResult(data);
                        List<GalleryUploadImageInfo> imageList = new ArrayList<GalleryUploadImageInfo>();
                        for (int i = 0, size = gallerySelectList.size(); i < size; i++) {
                            GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                            info.setThumbImage(gallerySelectList.get(i).getCompressPath());
                            info.setGalleryId("0");
                            imageList.add(info);
                        }
                        photoGUIV.addItemsForServer(imageList);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Before user info loads, or once status is "2", back leaves at once; otherwise it asks
        // for confirmation, the same as the title back button.
        if (userInfo == null || "2".equals(userInfo.getApproveStatus())) {
            super.onBackPressed();
        } else {
            DialogUtils.showOptionDialog(getPageContext(), getResources().getString(R.string
                    .quit_edit_out), (dialog, action) -> {
                dialog.dismiss();
                if (HHSoftDialogActionEnum.POSITIVE == action) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_person_info_head:
                // The head pick goes through ImageUtils.cropImage, and its result arrives under
                // INFORMATION_REQUEST_CHOOSE_REQUEST.
                ImageUtils.cropImage(UserPersonInfoActivity.this, true,INFORMATION_REQUEST_CHOOSE_REQUEST);
                break;
            case R.id.fl_person_info_sex:
                closeKeyboard();
                showSexWindow();
                break;
            case R.id.fl_person_info_birthday:
                closeKeyboard();
                showTimeWindow();
                break;
            case R.id.fl_person_info_group:
                // No closeKeyboard call here, because showGroupWindow closes the keyboard itself.
                showGroupWindow();
                break;
            case R.id.iv_person_info_identity_face:
                mark = 1;
                // Opens a single-image picker whose result comes back under CHOOSE_IDENTITY_FACE;
                // the back tap below does the same with CHOOSE_IDENTITY_BACK.
                ImageUtils.imagePicker(getPageContext(), false, PictureMimeType.ofImage(), 1, true,CHOOSE_IDENTITY_FACE);
                break;
            case R.id.iv_person_info_identity_back:
                mark = 2;
                ImageUtils.imagePicker(getPageContext(), false,  PictureMimeType.ofImage(), 1, true, CHOOSE_IDENTITY_BACK);
                break;
            case R.id.tv_person_info_submit:
                addAuthInfo();
                break;
        }
    }

    /**
     * 关闭软键盘
     */
    private void closeKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // 判断键盘是否在显示，如果是则关闭键盘
        if (imm.isActive()) {
            // Hiding needs a window token, so nothing happens when no view has focus or the
            // focused view is not attached.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken()
                    != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
