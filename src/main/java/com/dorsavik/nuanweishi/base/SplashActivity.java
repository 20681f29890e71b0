/*
 * Runs the full-screen launch screen that, once the window first gains focus, either asks the user
 * to accept the privacy terms or runs a three-second countdown before opening the main screen or
 * login. The saved agreement flag picks the path: until it is "1", the dialog shows, and tapping
 * agree saves the flag, sets up third-party SDKs and starts the countdown. The splash image comes
 * from a path saved in preferences by an earlier launch's server request. isStarted and the
 * lifecycle callbacks keep the dialog or timer from starting twice and stop the countdown from
 * firing while paused or after destroy.
 */
package com.dorsavik.nuanweishi.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.zenvirix.hhsoftsdkkit.manager.HHSoftDefaultTopViewManager;
import com.zenvirix.hhsoftsdkkit.manager.HHSoftLoadViewManager;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftFileUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.constant.ConstantParam;
import com.dorsavik.nuanweishi.constant.PermissionsConstant;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.CustomInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 闪屏界面
 */
public class SplashActivity extends HHSoftUIBaseActivity {

    private ImageView mSplashImageView;
    /**
     * One-shot guard for starting the dialog or timer in this instance; it is carried across
     * recreation under the key "isDo".
     */
    private boolean isStarted = false;
    private Dialog protectDialog;
    private ImageView logoImageView;
    private String isAgreePricacyProtect;
    private CountDownTimer timer;
    private String[] permissionArray = PermissionsConstant.PERMISSIONS_STORAGE;
    /**
     * Countdown length in milliseconds; with the 1000 ms interval the timer ticks about three
     * times before onFinish.
     */
    private long countDownTime = 3000;
    private String permissionTip;
    /**
     * Shared by both bracketed titles in the privacy text.
     */
    private String spanColor = "#FFC600";

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_splash, null);
        mSplashImageView = view.findViewById(R.id.hh_img_splash);
        logoImageView = view.findViewById(R.id.hh_img_logo);
        return view;
    }

    /**
     * Reads the agreement flag and picks which image view to show; it must run after initView,
     * which binds both views.
     */
    private void initValues() {
        permissionTip = getString(R.string.permissions_storage_location_tips);
        Map<String, String> infoMap = new HashMap<>();
        // Seeded with "0"; any stored value other than "1" counts as not yet agreed.
        infoMap.put(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT, "0");
        SharedPreferencesUtils.getInfo(getPageContext(), infoMap);
        isAgreePricacyProtect = infoMap.get(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT);
        // This path was saved by loadImageFromServer on an earlier launch, since this launch's
        // request only starts after initValues returns.
        String localPath = SharedPreferencesUtils.getInfo(getPageContext(), "preference_splash_drawable_local_path");
        if (!TextUtils.isEmpty(localPath)) {

            Log.e("path", localPath);
            mSplashImageView.setVisibility(View.VISIBLE);
            HHSoftImageUtils.loadBigImage(getPageContext(), R.drawable.login_bg, localPath, mSplashImageView);
        } else {
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the shared web page screen with explainId "1"; no url extra is passed, so that screen
     * fetches its content by id.
     */
    private void jumpToUserAgreement() {
        Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
        intent.putExtra("title", getString(R.string.privacy_appointment));
        intent.putExtra("explainId", "1");
        startActivity(intent);
    }

    private void jumpToUserPrivacy() {
        Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("explainId", "2");
        startActivity(intent);
    }


    /**
     * finish() follows either start so Back from the next screen does not return to the splash.
     */
    private void jumpToNextActivity() {
        if (UserInfoUtils.isLogin(getPageContext())) {
            startActivity(new Intent(getPageContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getPageContext(), LoginActivity.class));
        }
        finish();
    }

    private int getSplashImageID() {
        // 默认的闪屏图片
        return R.mipmap.logo;
    }


    /**
     * 从服务器获取开机画面
     */
    private void loadImageFromServer() {
        // An asynchronous request; only response code 100 updates the saved path, and a null
        // object clears it so the next launch falls back to the logo. Errors leave the saved path
        // unchanged.
        UserDataManager.getStartpageInfo("1", (call, response) -> {
            if (response.code == 100) {
                CustomInfo info = response.object;
                if (info != null) {
                    SharedPreferencesUtils.saveInfo(getPageContext(), "preference_splash_drawable_local_path", info.getSourceImg());
                } else {
                    SharedPreferencesUtils.saveInfo(getPageContext(), "preference_splash_drawable_local_path", "");
                }
            }
        }, (call, error) -> {
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the fullscreen
        // flags come before super.onCreate, which may install the base layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A missing key defaults to false: the dialog and timer of a destroyed instance are gone,
        // so a restored splash starts its own on the next focus.
        if (null != savedInstanceState) {
            isStarted = savedInstanceState.getBoolean("isDo", false);
        }
        // Clears the base screen's title bar so only the splash layout shows.
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        initValues();
        // Before agreement no network request is made; on first launch the agree button makes this
        // call instead.
        if("1".equals(isAgreePricacyProtect))
        {
            loadImageFromServer();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isStarted = savedInstanceState.getBoolean("isDo", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("isDo", isStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A countdown cancelled in onPause runs again in full.
        if (null != timer) {
            timer.start();
        }
    }

    @Override
    protected void onPause() {
        // Cancelling stops onFinish from opening the next screen while the user is away.
        if (null != timer) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening the next screen from a destroyed instance, also
        // when it is destroyed only to be recreated.
        if (null != timer) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isStarted is set before branching, so returning from a linked WebViewHelperActivity does not
        // reshow the dialog or restart the timer.
        if (hasFocus && !isStarted) {
            isStarted = true;
            // Any value other than "1" shows the dialog, which then starts the timer itself on
            // agree.
            if (!"1".equals(isAgreePricacyProtect)) {
                showPrivacyProtectDialog();
            } else {
                startTimer();
            }
        }
    }

    /**
     * Each call builds a new timer and replaces the field, so onPause, onResume and onDestroy act
     * on the latest one.
     */
    private void startTimer() {
        //创建文件目录
        HHSoftFileUtils.createDirectory(ConstantParam.BASE_CACHR_DIR);
        HHSoftFileUtils.createDirectory(ConstantParam.IMAGE_SAVE_CACHE);
        HHSoftFileUtils.createDirectory(ConstantParam.LOG_SAVE_CACHE);
        // After countDownTime (3000 ms) onFinish opens the next screen; onTick does nothing.
        timer = new CountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                jumpToNextActivity();
            }
        };
        timer.start();
    }

    /**
     * Builds the dialog once and reuses it; later calls only show it again if hidden.
     */
    private void showPrivacyProtectDialog() {
        if (null == protectDialog) {
            protectDialog = new Dialog(getPageContext(), R.style.ZenviRix_Dialog_Base);
            View dialogView = View.inflate(getPageContext(), R.layout.dialog_privacy_protect, null);
            protectDialog.setContentView(dialogView);
            WindowManager.LayoutParams layoutParams = protectDialog.getWindow().getAttributes();
            // The dialog takes four fifths of the screen width, for example 1080 px gives 864 px.
            layoutParams.width = HHSoftScreenUtils.screenWidth(getPageContext()) * 4 / 5;
            protectDialog.getWindow().setAttributes(layoutParams);
            // Not cancelable, so Back or an outside tap cannot dismiss it; one of the two buttons
            // must be used.
            protectDialog.setCancelable(false);
            // 服务协议
            TextView dppServiceAgreementTextView = dialogView.findViewById(R.id.tv_dpp_service_agreement);
            // 不同意
            TextView dppDisagreeTextView = dialogView.findViewById(R.id.tv_dpp_disagree);
            // 同意
            TextView dppAgreeTextView = dialogView.findViewById(R.id.tv_dpp_agree);
            // The hint string needs at least one 《…》 pair, since indexOf returns -1 otherwise; the
            // first pair links to the privacy policy and the last pair to the user agreement, each
            // span covering both brackets through the "》 + 1" end.
            String dppServiceAgreementString = getString(R.string.privacy_protect_hint);
            SpannableString dppTextSpannableString = new SpannableString(dppServiceAgreementString);
            // 第一个书名号：点击打开隐私政策
            dppTextSpannableString.setSpan(new UnderLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    jumpToUserPrivacy();
                }
            }, dppServiceAgreementString.indexOf("《"), dppServiceAgreementString.indexOf("》") + 1, Spanned.SPAN_POINT_MARK);
            // 第一个书名号的颜色
            dppTextSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor(spanColor)), dppServiceAgreementString.indexOf("《"), dppServiceAgreementString.indexOf("》") + 1, Spanned.SPAN_POINT_MARK);
            // 最后一个书名号：点击打开用户协议
            dppTextSpannableString.setSpan(new UnderLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    jumpToUserAgreement();
                }
            }, dppServiceAgreementString.lastIndexOf("《"), dppServiceAgreementString.lastIndexOf("》") + 1, Spanned.SPAN_POINT_MARK);
            // 最后一个书名号的颜色
            dppTextSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor(spanColor)), dppServiceAgreementString.lastIndexOf("《"), dppServiceAgreementString.lastIndexOf("》") + 1, Spanned.SPAN_POINT_MARK);
            dppServiceAgreementTextView.setText(dppTextSpannableString);
            // A transparent highlight keeps a tapped link from flashing a background colour.
            dppServiceAgreementTextView.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the ClickableSpans receive no taps.
            dppServiceAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Disagreeing saves nothing, so the dialog appears again on the next launch.
            dppDisagreeTextView.setOnClickListener(view -> {
                protectDialog.dismiss();
                finish();
            });
            // The flag is saved and the field set before loading the image and initialising SDKs,
            // so this run and later launches both follow the agreed path.
            dppAgreeTextView.setOnClickListener(view -> {
                protectDialog.dismiss();
                // 记录同意并初始化第三方设置
                SharedPreferencesUtils.saveInfo(getPageContext(), SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT, "1");
                isAgreePricacyProtect = "1";
                loadImageFromServer();
                createThirdPackage();
                startTimer();
            });
        }
        if (!protectDialog.isShowing()) {
            protectDialog.show();
        }

    }


    /**
     * Click span drawn in the paint's link colour with no underline or shadow.
     */
    private abstract class UnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ds.linkColor); // 使用默认的超链接颜色
            ds.setUnderlineText(false); // 不显示下划线
            ds.clearShadowLayer();// 一定要添加这个，不然点击有残影
        }
    }

    /**
     * 创建第三方对象
     */
    private void createThirdPackage() {
        // In this class it runs only from the agree button; it initialises the map SDK with BD09LL
        // coordinates, sets static title bar and load view defaults used by later screens through
        // those managers, and starts the push SDK.
        Map<String, String> configMap = new HashMap<>();
        configMap.put("key_wechat_app_id", "WECHAT_APP_ID_PLACEHOLDER");
        configMap.put("key_qq_app_id", "QQ_APP_ID_PLACEHOLDER");
        configMap.put("key_sina_app_id", "SINA_APP_ID_PLACEHOLDER");
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        HHSoftDefaultTopViewManager.mTopViewInfo.titleSize = 18;
        HHSoftDefaultTopViewManager.mTopViewInfo.titleTextColor = "#323232";
        HHSoftDefaultTopViewManager.mTopViewInfo.topLineColor = "#F7F7F7";
        HHSoftDefaultTopViewManager.mTopViewInfo.topLineHeight = 1;
        HHSoftDefaultTopViewManager.mTopViewInfo.backLeftDrawable = R.drawable.top_back_black;
        HHSoftDefaultTopViewManager.mTopViewInfo.topBackgroundColor = "#FFFFFF";
        HHSoftLoadViewManager.mLoadViewConfig.loadViewBgColor = "#FFFFFF";
        PushManager.getInstance().initialize(getApplicationContext());
    }
}
