/*
 * Shows the front and back photos of the user's identity card and opens either one in a full-size
 * viewer. onPageLoad fetches the user record by the stored user id, and on code 100 addUserInfo
 * loads both images over placeholder card drawables. A tap on either image builds a two-item list,
 * with the front at index 0 and the back at index 1, that uses one URL for the big, source and
 * thumb sizes. The viewer then opens at the tapped index, so both photos can be paged through from
 * either one.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份证
 */
public class UserSeeIdentityPhotoActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {
    /**
     * Set by the success callback in onPageLoad; onClick and addUserInfo read it.
     */
    private UserInfo userInfo;

    private ImageView faceImageView, backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.identity_photo);
        containerView().addView(initView());
        faceImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_identity, null);
        faceImageView = getViewByID(view, R.id.iv_user_identity_face);
        // Clipping to the outline makes the image draw only inside the view's outline shape rather
        // than past its corners.
        faceImageView.setClipToOutline(true);
        backImageView = getViewByID(view, R.id.iv_user_identity_back);
        backImageView.setClipToOutline(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The list is rebuilt from the current userInfo on every tap, so it reflects the latest
        // loaded record.
        List<GalleryUploadImageInfo> imageList = new ArrayList<>();
        GalleryUploadImageInfo frontImage = new GalleryUploadImageInfo();
        frontImage.setBigImage(userInfo.getFrontImg());
        frontImage.setSourceImage(userInfo.getFrontImg());
        frontImage.setThumbImage(userInfo.getFrontImg());
        imageList.add(frontImage);
        GalleryUploadImageInfo backImage = new GalleryUploadImageInfo();
        backImage.setBigImage(userInfo.getBackImg());
        backImage.setSourceImage(userInfo.getBackImg());
        backImage.setThumbImage(userInfo.getBackImg());
        imageList.add(backImage);
        switch (v.getId()) {
            case R.id.iv_user_identity_face:
                // The cast holds because imageList was created as an ArrayList; the index picks
                // which image the viewer shows first.
                ImageUtils.lookBigImage(this, 0, (ArrayList<GalleryUploadImageInfo>) imageList);
                break;

            case R.id.iv_user_identity_back:
                ImageUtils.lookBigImage(this, 1, (ArrayList<GalleryUploadImageInfo>) imageList);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPageLoad() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("getUserInfoByUserId", UserDataManager.getUserInfoByUserId(UserInfoUtils
                .getUserID(getPageContext()), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // Code 100 shows success and loads the images; 100001 or a transport failure shows
            // failed, and any other code shows no data.
            if (100 == response.code) {
                userInfo = response.object;
                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                addUserInfo();
            } else if (100001 == response.code) {
                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
            } else {
                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
            }
        }, (call, e) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
        }));
    }

    private void addUserInfo() {
        // Each placeholder drawable is passed along with its URL for the loader to use, so a
        // missing side still shows a card outline.
        HHSoftImageUtils.loadImage(getPageContext(), R.drawable.identity_card_face,
                userInfo.getFrontImg(), faceImageView);
        HHSoftImageUtils.loadImage(getPageContext(), R.drawable.identity_card_back,
                userInfo.getBackImg(), backImageView);
    }

}
