/*
 * Sets up the whole app process: it installs multidex, starts the map SDK and the push SDK only
 * once a stored privacy-consent flag reads "1", and fills the kit's shared top-bar and
 * loading-view settings. It also holds the running instance in a static field so other code can
 * get an application Context. It keeps text at a font scale of 1 whatever the system setting is.
 * It does this by forcing the scale back inside getResources, and onConfigurationChanged calls
 * that method when the scale changes.
 */
package com.dorsavik.nuanweishi.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.zenvirix.hhsoftsdkkit.manager.HHSoftDefaultTopViewManager;
import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftApplication;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用Application
 */
public class HuahanApplication extends HHSoftApplication {
	private static final String TAG = "HuahanApplication";
	/**
	 * Assigned in onCreate, so getMyApplicationContext throws NullPointerException if it is called
	 * before onCreate has run.
	 */
	private static HuahanApplication application;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so the base context exists, and before onCreate so
		// classes from secondary dex files can load on platforms without native multidex.
		MultiDex.install(this);
	}

	@Override
	protected boolean initIsFullScreen() {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		//同意隐私协议后才初始化第三方SDK
		if ("1".equals(SharedPreferencesUtils.getInfo(getApplicationContext(), SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT,"0"))){
			// The consent flag defaults to "0" when it was never stored, so on a fresh install
			// this block is skipped until onCreate runs again after the flag is saved.
			Map<String, String> map = new HashMap<>();
			map.put("key_wechat_app_id", "YOUR_WECHAT_APP_ID");
			map.put("key_qq_app_id", "YOUR_QQ_APP_ID");
			map.put("key_sina_app_id", "YOUR_SINA_APP_ID");

			SDKInitializer.initialize(this);
			// Map SDK coordinates are set to BD09 latitude/longitude, so positions passed to and
			// from the map use that system.
			SDKInitializer.setCoordType(CoordType.BD09LL);

			//初始化个推
			PushManager.getInstance().initialize(getApplicationContext());
		}
	}
	public static Context getMyApplicationContext(){
		return application.getApplicationContext();
	}

	private void initX5WebView() {
	}

	@Override
	protected void initAppTopViewInfo() {
		// These static settings are shared and read by the kit when it builds each page's top bar.
		HHSoftDefaultTopViewManager.mTopViewInfo.titleSize = 18;
		HHSoftDefaultTopViewManager.mTopViewInfo.titleTextColor = "#323232";
		HHSoftDefaultTopViewManager.mTopViewInfo.topLineColor = "#F7F7F7";
		HHSoftDefaultTopViewManager.mTopViewInfo.topLineHeight = 1;
		HHSoftDefaultTopViewManager.mTopViewInfo.backLeftDrawable = R.drawable.top_back_black;
		HHSoftDefaultTopViewManager.mTopViewInfo.topBackgroundColor = "#FFFFFF";
		HHSoftLoadViewManager.mLoadViewConfig.loadViewBgColor = "#FFFFFF";
	}

	@Override
	protected HHSoftLoadViewManager.LoadMode initAppLoadMode() {
		return HHSoftLoadViewManager.LoadMode.PROGRESS;
	}


	// 防止系统设置字体改变导致应用字体变大
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Calling getResources here resets the scale to 1 before super passes the new
		// configuration on.
		if (newConfig.fontScale != 1){
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		// For example, a system scale of 1.3 is overwritten with 1 and applied through
		// updateConfiguration, so sp-sized text draws as it would at 1.0.
		if (resources != null && resources.getConfiguration().fontScale != 1){
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = 1;
			resources.updateConfiguration(configuration,resources.getDisplayMetrics());
		}
		return resources;
	}
}
