/*
 * Shows a full-screen, swipeable viewer for a list of images passed in the starting Intent. The
 * page title shows the current page out of the total. A download button appears only if some
 * image's big image is an http URL. Tapping it saves the current page's source image under a
 * timestamped name and asks the media scanner to index the file. initView must run before
 * initValue and initLinstener, because both use the views it finds.
 */
package com.dorsavik.nuanweishi.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenvirix.datamanager.BaseDataManager;
import com.zenvirix.hhsoftsdkkit.picture.widget.PreviewViewPager;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftDownloadListener;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftFileUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.imp.IImageBrower;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.constant.ConstantParam;

import java.io.File;
import java.util.List;

/**
 * <p>名称：图片浏览类</p >
 * <p>说明:图片列表通过FLAG_IMAGE_LIST传入，元素需实现IImageBrower接口，FLAG_IMAGE_POSITION为初始显示位置。<p>
 */
public class PictureBrowserActivity extends HHSoftUIBaseActivity {

	/**
	 * The value must be a Serializable List whose elements implement IImageBrower; it is read back
	 * with an unchecked cast.
	 */
	public static final String FLAG_IMAGE_LIST = "flag_image_list";
	public static final String FLAG_IMAGE_POSITION = "flag_image_position";
	private PreviewViewPager viewPager;
	private TextView backTextView, titleTextView, downloadTextView;
	private List<? extends IImageBrower> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before super.onCreate, since a feature must be
		// requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		initView();
		initValue();
		initLinstener();
	}

	private void initView() {
		View view = View.inflate(getPageContext(), R.layout.hhsoft_base_activity_picture_browser, null);
		viewPager = view.findViewById(R.id.viewpage);
		backTextView = view.findViewById(R.id.tv_browser_back);
		titleTextView = view.findViewById(R.id.tv_browser_position);
		downloadTextView = view.findViewById(R.id.tv_browser_download);
		containerView().addView(view);
	}

	@SuppressWarnings("unchecked")
	private void initValue() {
		//移除标题栏
		topViewManager().topView().removeAllViews();
		imageList = (List<? extends IImageBrower>) getIntent().getSerializableExtra(FLAG_IMAGE_LIST);
		// 含有网络图片的时候显示下载按钮
		for (int i = 0; i < imageList.size(); i++) {
			// The loop stops at the first http big image, which leaves the button visible; if no
			// image is remote, the last pass leaves it GONE. For example, [local, http, local]
			// shows the button.
			if (!HHSoftFileUtils.isHttpUrl(imageList.get(i).bigImage())) {
				downloadTextView.setVisibility(View.GONE);
			} else {
				downloadTextView.setVisibility(View.VISIBLE);
				break;
			}

		}
		if (null == imageList || imageList.size() == 0) {
			throw new RuntimeException("please check flag FLAG_IMAGE_LIST,and the image list can not be null or size is 0");
		}
		int position = getIntent().getIntExtra(FLAG_IMAGE_POSITION, 0);
		// An out-of-range start falls back to the first image; for example, position 5 with 3
		// images becomes 0.
		if (position < 0 || position > (imageList.size() - 1)) {
			position = 0;
		}
		setTitleText(position + 1);
		viewPager.setAdapter(new PictureBrowserAdapter(getPageContext(), imageList));
		// Passing true scrolls smoothly to the start page instead of jumping.
		viewPager.setCurrentItem(position, true);
	}

	private void initLinstener() {
		backTextView.setOnClickListener(v -> finish());
		downloadTextView.setOnClickListener(v -> {
			HHSoftFileUtils.createDirectory(ConstantParam.IMAGE_SAVE_CACHE);
			// The cache directory constant is joined directly to the file name, so it has to end
			// with a path separator.
			final String savePath = ConstantParam.IMAGE_SAVE_CACHE + System.currentTimeMillis() + ".jpg";
			// This downloads sourceImage of the visible page, while the button's visibility was
			// decided from bigImage.
			BaseDataManager.downloadFile(imageList.get(viewPager.getCurrentItem()).sourceImage(), savePath, new HHSoftDownloadListener() {

				@Override
				public void onProgress(int progress) {

				}

				@Override
				public void onError(String msg) {
					HHSoftTipUtils.getInstance().showToast(getPageContext(), getString(R.string.down_image_failed));
				}

				@Override
				public void onCompleted() {
					HHSoftTipUtils.getInstance().showToast(getPageContext(), getString(R.string.down_finish_save_to) + savePath);
					//更新媒体库
					updateImageForAlbum(getPageContext(), savePath);
				}
			});
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pager positions start at 0, so the title shows position + 1; page 0 reads as 1.
				setTitleText(position + 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void updateImageForAlbum(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// 最后通知图库更新
			// The media scanner reads only file URIs, which Android 7 and later still allow here.
			Uri uri = Uri.fromFile(file);
			// The scan broadcast makes the saved file show up in gallery apps.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
	}

	/**
	 * 设置文字
	 *
	 * @param position 第几个
	 */
	private void setTitleText(int position) {
		// Both numbers are passed as strings, for example "2" and "5", into the two placeholders
		// of the selection_img format.
		String title = String.format(getString(R.string.selection_img),
				"" + position, "" + imageList.size());
		titleTextView.setText(title);
	}
}
