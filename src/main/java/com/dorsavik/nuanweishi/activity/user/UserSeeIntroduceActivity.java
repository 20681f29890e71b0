/*
 * Shows the current user's introduction text. onPageLoad fetches the user record by the stored
 * user id, and on code 100 puts its userMark into the single text view. Code 100001 or a transport
 * failure shows the failed state, and any other code shows no data. The progress dialog opened
 * before the request is dismissed in both callbacks.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

public class UserSeeIntroduceActivity extends HHSoftUIBaseLoadActivity {
	private TextView introduceTextView;
	/**
	 * Holds the last successfully loaded user record; only its userMark is displayed.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.user_person_introduce);
		View customView = View.inflate(getPageContext(), R.layout.activity_user_see_introduce, null);
		introduceTextView = getViewByID(customView, R.id.tv_see_introduce);
		containerView().addView(customView);
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	@Override
	protected void onPageLoad() {
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		addRequestCallToMap("getUserInfoByUserId", UserDataManager.getUserInfoByUserId(
				UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
			HHSoftTipUtils.getInstance().dismissProgressDialog();
			if (100 == response.code) {
				userInfo = response.object;
				// The text is set before the state switches to success, so the content is already
				// filled when it becomes visible.
				introduceTextView.setText(userInfo.getUserMark());
				loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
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

}
