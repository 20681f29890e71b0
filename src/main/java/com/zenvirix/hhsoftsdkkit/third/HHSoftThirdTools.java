/*
 * Starts a system ACTION_SEND share for a tapped platform position. The shared application context
 * must be set by init before thirdShare does anything. thirdShare first tries to save the share
 * bitmap to the media store and send it as an image. If there is no bitmap or saving fails, it
 * sends the app name as text. It then aims the intent at the platform's package when that app is
 * installed and always shows the system chooser.
 */
package com.zenvirix.hhsoftsdkkit.third;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorsavik.nuanweishi.R;

/**
 * 第三方分享：交给系统的 ACTION_SEND 分享面板
 */
public class HHSoftThirdTools {

    private static final String TAG = "HHSoftThirdTools";

    /**
     * 分享位置对应的平台包名：0 微信好友，1 朋友圈，2 QQ，3 QQ空间，4 微博
     */
    private static final String[] PLATFORM_PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.qzone",
            "com.sina.weibo"
    };

    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so the
     * context stored by init stays shared by all callers.
     */
    private static HHSoftThirdTools mInstance;

    private Context mContext;

    private HHSoftThirdTools() {
    }

    public static HHSoftThirdTools getInstance() {
        if (mInstance == null) {
            mInstance = new HHSoftThirdTools();
        }
        return mInstance;
    }

    /**
     * 保存应用上下文，分享窗口创建时调用
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // Activity after that page is gone.
        mContext = context.getApplicationContext();
    }

    /**
     * 分享到点击位置对应的平台；平台应用已安装时面板只列出该应用，否则列出所有可分享的应用。
     * 可以在子线程调用。
     */
    public void thirdShare(int position, HHSoftShareInfo shareInfo) {
        // Before init has run, calls are logged and dropped, with no exception.
        if (mContext == null) {
            Log.i(TAG, "thirdShare: not initialized");
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        Bitmap bitmap = shareInfo == null ? null : shareInfo.getThumpBitmap();
        String imageUri = null;
        if (bitmap != null) {
            // insertImage returns a content URI string, or null when the save fails. A null result
            // falls through to the plain-text branch below.
            imageUri = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,
                    "share_" + System.currentTimeMillis(), null);
        }
        if (imageUri != null) {
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_name));
        }
        // Positions 0 and 1 both map to the same package. A negative, out-of-range or uninstalled
        // position leaves the package unset, so the chooser lists every app that accepts the
        // intent.
        if (position >= 0 && position < PLATFORM_PACKAGES.length
                && isInstalled(PLATFORM_PACKAGES[position])) {
            sendIntent.setPackage(PLATFORM_PACKAGES[position]);
        }
        Intent chooser = Intent.createChooser(sendIntent, mContext.getString(R.string.zenvirix_utils_share_title));
        // NEW_TASK is required because the chooser is started from an application context, not an
        // Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    private boolean isInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
