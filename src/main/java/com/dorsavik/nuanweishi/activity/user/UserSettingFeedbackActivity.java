/*
 * Feedback form: the user picks one of four types, writes a description, enters a phone number and
 * attaches up to nine images, then submits from the text on the right of the title bar. The radio
 * group listener keeps feedBackType in step with the checked button. The image grid asks
 * ImageUtils to open the picker, and onActivityResult feeds the picked paths back into the grid.
 * addFeedback validates the fields in order, shows a progress dialog and sends everything through
 * UserDataManager, closing the screen when the server answers with code 100.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.zenvirix.customview.NestRadioGroup;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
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
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 *
 */
public class UserSettingFeedbackActivity extends HHSoftUIBaseActivity {

	private NestRadioGroup typeRadioGroup;
	private RadioButton oneRadioButton, twoRadioButton, threeRadioButton,
			fourRadioButton;
	private GalleryUploadImageView uploadView;
	private EditText phoneEditText, contentEditText;

	/**
	 * Sent as-is if the checked button never changes, so a submit without touching the radio group
	 * reports type "1".
	 */
	private String feedBackType = "1";// 反馈类型
	/**
	 * Set only in addFeedback after trimming, so the value that passed validation is the one sent.
	 */
	private String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.setting_feedback);
		topViewManager().titleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.black));
		topViewManager().topView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.white));
		topViewManager().moreTextView().setText(R.string.submit);
		topViewManager().moreTextView().setTextSize(15);
		// Submit lives in the top bar rather than the form, so every field is read at the moment
		// of the click.
		topViewManager().moreTextView().setOnClickListener(v -> addFeedback());
		containerView().addView(initView());
		initListeners();
	}

	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_setting_feed_back, null);
		typeRadioGroup = getViewByID(view,
				R.id.rg_feed_back_type);
		oneRadioButton = getViewByID(view,
				R.id.rb_feed_back_type_1);
		twoRadioButton = getViewByID(view,
				R.id.rb_feed_back_type_2);
		threeRadioButton = getViewByID(view,
				R.id.rb_feed_back_type_3);
		fourRadioButton = getViewByID(view,
				R.id.rb_feed_back_type_4);
		uploadView = getViewByID(view,
				R.id.guiv_feed_back);
		phoneEditText = getViewByID(view, R.id.et_feed_back_phone);
		contentEditText = getViewByID(view,
				R.id.et_feed_back_content);

		// The grid is given the screen width less 20dp, with 10dp padding; for example a 1080px
		// screen at density 3 leaves 1020px for the grid.
		uploadView
				.init(new GalleryUploadImageView.Builder(getPageContext())
						.maxCount(9)
						.paddingWidth(
								HHSoftDensityUtils.dip2px(getPageContext(),
										10))
						.defaultImage(R.drawable.user_photo)
						.totalWidth(
								HHSoftScreenUtils.screenWidth(getPageContext())
										- HHSoftDensityUtils.dip2px(
										getPageContext(), 20))
						.uploadImageListener(
								new GalleryUploadImageView.IGalleryUploadImageListener() {

									@Override
									public void onLoadImage(String imageUrl,
															ImageView imageView) {

									}

									@Override
									public void onDeleteImage(int position,
															  String galleryId) {

									}

									@Override
									public void onChooseImage(int requestId) {
										// The picker limit is what remains under the cap of nine;
										// with 3 images already chosen it allows 6 more. The picks
										// come back through onActivityResult.
										ImageUtils.imagePicker(getPageContext(), false, 1, 9-uploadView.getChooseImageSize(), true);
									}

									@Override
									public void onBrowerImage(int currentItem,
															  List<GalleryUploadImageInfo> imageList) {
										// Each item's big-image field is set to its thumbnail path
										// before the viewer opens, so the viewer has a path to
										// show for every item.
										for (int i = 0; i < imageList.size(); i++) {
                                            imageList.get(i).setBigImage(imageList.get(i).thumbImage());
                                        }
										ImageUtils.lookBigImage(getPageContext(), currentItem, (ArrayList) imageList);
									}
								}));
		return view;
	}

	public void initListeners() {
		typeRadioGroup
				.setOnCheckedChangeListener((group, checkedId) -> {
					// An id that matches none of the four buttons leaves the previous type in
					// place.
					if (oneRadioButton.getId() == checkedId) {
						feedBackType = "1";
					} else if (twoRadioButton.getId() == checkedId) {
						feedBackType = "2";
					} else if (threeRadioButton.getId() == checkedId) {
						feedBackType = "3";
					} else if (fourRadioButton.getId() == checkedId) {
						feedBackType = "4";
					}
				});
	}

	private void addFeedback() {
		// The checks run in this order and stop at the first failure with a toast: empty
		// description, then empty phone, then phone format.
		String content = contentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.detailed_description_question);
			return;
		}
		phone = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.register_phone);
			return;
		}
		if (!PhoneUtils.isMobileNO(phone)) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.please_input_true_phone);
			return;
		}
		// The progress dialog is dismissed in the success callback; failures go to
		// ResponseUtils.defaultFailureCallBack.
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		// The request is registered under "addFeedback" with the base activity. It carries the
		// type, the grid's chosen images and the stored login name along with the text and phone.
		addRequestCallToMap("addFeedback", UserDataManager.addFeedback(content, feedBackType,
				uploadView.getChooseImageList(),
				SharedPreferencesUtils.getInfo(getPageContext(), SharedPreferencesConstant.LOGIN_NAME), phone, (call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					// The server message is shown for every code, but only 100 closes the form;
					// any other code leaves the input in place for another try.
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					if (response.code == 100) {
						finish();
					}
				}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureConfig.CHOOSE_REQUEST) {
				// 图片选择结果回调，取压缩后的路径
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				List<String> chooseList = new ArrayList<String>();
				for (int i = 0; i < selectList.size(); i++) {
					// Takes the compressed path of each pick, so the grid receives the compressed
					// copies rather than the originals.
					chooseList.add(selectList.get(i).getCompressPath());
				}
				uploadView.addItems(chooseList);
			}
		}
	}
}
