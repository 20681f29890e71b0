/*
 * Shows the current user's custom gallery photos in a grid. onCreate sets the ImageGridView's
 * total width to the screen width minus 20dp on each side, with a paddingWidth of 10dp. For
 * example, a 1080px screen at density 3 gives 1080 − 60 × 2 = 960px. The page load then fetches
 * the gallery list for the stored user id. A code-100 response is converted into image items and
 * added to the grid, and every other outcome only changes the load state.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.view.View;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.CustomInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;
import com.dorsavik.nuanweishi.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class UserSeeCustomPhotoActivity extends HHSoftUIBaseLoadActivity{
	/**
	 * Null until the gallery request returns code 100; setUserInfo iterates it.
	 */
	private List<CustomInfo> customInfo;
	private ImageGridView imageGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.custom_photo);
		View customView = View.inflate(getPageContext(), R.layout.activity_custom_photo, null);
		imageGridView = getViewByID(customView,R.id.guiv_see_custom_photo );
		ImageGridView.Builder builder = new ImageGridView.Builder(getPageContext())
				.paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10))
				.totalWidth(HHSoftScreenUtils.screenWidth(getPageContext())-HHSoftDensityUtils.dip2px(getPageContext(), 20)*2);
		imageGridView.init(builder);
		containerView().addView(customView);
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	@Override
	protected void onPageLoad() {
		// The dialog is dismissed in both the response and the failure callbacks, before the load
		// state changes.
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		addRequestCallToMap("getUserGalleryInfoList", UserDataManager.getUserGalleryInfoList(
				UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
			HHSoftTipUtils.getInstance().dismissProgressDialog();
			// Code 100 fills the grid and shows success; 100001 or a transport failure shows
			// failed, and any other code shows no data.
			if (response.code == 100) {
				customInfo = response.object;
				setUserInfo();
				loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
			}else if (100001 == response.code) {
				loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
			} else {
				loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
			}
		}, (call, e) -> {
			HHSoftTipUtils.getInstance().dismissProgressDialog();
			loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
		}));

	}
	
	private void setUserInfo() {
		List<GalleryUploadImageInfo> imageList = new ArrayList<>();
		// Each CustomInfo becomes one grid item, with the big, source and thumb URLs copied over
		// one to one and the list order kept.
		for (CustomInfo info:customInfo) {
			GalleryUploadImageInfo ima = new GalleryUploadImageInfo();
			ima.setBigImage(info.getBigImg());
			ima.setSourceImage(info.getSourceImg());
			ima.setThumbImage(info.getThumbImg());
			imageList.add(ima);
		}
		imageGridView.addItems(imageList);
	}

}
