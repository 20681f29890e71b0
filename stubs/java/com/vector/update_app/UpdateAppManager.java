// Stand-in for the update-app library's UpdateAppManager: hands the app's update result to UpdateCallback, shows the update dialog and downloads the APK through the app's HttpManager and installs it.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vector.update_app.listener.ExceptionHandler;

import java.io.File;

public class UpdateAppManager {

    private final Activity activity;
    private final HttpManager httpManager;
    private final int themeColor;
    /** 只记录：这里不发通知栏进度 */
    private final boolean showNotification;
    private final ExceptionHandler exceptionHandler;
    private UpdateAppBean updateApp;
    private AlertDialog dialog;

    private UpdateAppManager(Builder builder) {
        this.activity = builder.activity;
        this.httpManager = builder.httpManager;
        this.themeColor = builder.themeColor;
        this.showNotification = builder.showNotification;
        this.exceptionHandler = builder.exceptionHandler;
    }

    public UpdateAppBean getUpdateApp() {
        return updateApp;
    }

    /**
     * bean 不为空时直接采用它，否则由 callback.parseJson(json) 解析；有新版本时回调 hasNewApp，否则 noNewApp。
     */
    public void processData(String json, UpdateCallback callback, UpdateAppBean bean) {
        try {
            updateApp = bean != null ? bean : callback.parseJson(json);
            if (updateApp != null && updateApp.isUpdate()) {
                callback.hasNewApp(updateApp, this);
            } else {
                callback.noNewApp("没有新版本");
            }
        } catch (Exception e) {
            handle(e);
            callback.noNewApp(String.valueOf(e.getMessage()));
        }
    }

    /**
     * 弹出更新对话框：显示版本和更新内容；强制更新时不可取消。
     */
    public void showDialogFragment() {
        if (updateApp == null || activity == null || activity.isFinishing()) {
            return;
        }
        final boolean force = updateApp.isConstraint();
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + (updateApp.getNewVersion() == null ? "" : updateApp.getNewVersion()) + "版本？")
                .setMessage(updateApp.getUpdateLog())
                .setCancelable(!force)
                .setPositiveButton("升级", (d, w) -> download());
        if (!force) {
            b.setNegativeButton("以后再说", null);
        }
        dialog = b.create();
        dialog.show();
        tint(dialog);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    private void tint(AlertDialog d) {
        if (themeColor == 0) {
            return;
        }
        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setTextColor(themeColor);
        }
    }

    /**
     * 用 HttpManager 下载 APK 到缓存目录，显示进度，完成后打开安装界面。
     */
    private void download() {
        String url = updateApp.getApkFileUrl();
        if (TextUtils.isEmpty(url)) {
            handle(new Exception("apk url is empty"));
            return;
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = "update_" + (updateApp.getNewVersion() == null ? "new" : updateApp.getNewVersion()) + ".apk";
        }
        final boolean force = updateApp.isConstraint();
        final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        final TextView text = new TextView(activity);
        text.setText("0%");
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(bar);
        box.addView(text);
        final AlertDialog progress = new AlertDialog.Builder(activity)
                .setTitle("正在下载")
                .setView(box)
                .setCancelable(!force)
                .create();
        httpManager.download(url, dir.getAbsolutePath(), name, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                if (!activity.isFinishing()) {
                    progress.show();
                }
            }

            @Override
            public void onProgress(float fraction, long total) {
                int p = Math.round(fraction * 100);
                bar.setProgress(p);
                text.setText(p + "%");
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                handle(new Exception(error));
                if (force) {
                    showDialogFragment();
                }
            }

            @Override
            public void onResponse(File file) {
                progress.dismiss();
                install(file);
            }
        });
    }

    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            handle(e);
        }
    }

    private void handle(Exception e) {
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
    }

    public static class Builder {

        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private int themeColor;
        private boolean showNotification = true;
        private ExceptionHandler exceptionHandler;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** 只用于版本检查的请求：这里不发，不用记下 */
        public Builder setPost(boolean post) {
            return this;
        }

        /** 只用于版本检查的请求：这里不发，不用记下 */
        public Builder setIgnoreDefParams(boolean ignoreDefParams) {
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder dismissNotificationProgress() {
            this.showNotification = false;
            return this;
        }

        public Builder handleException(ExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        /**
         * activity、httpManager 与 updateUrl 缺一不可。
         */
        public UpdateAppManager build() {
            if (activity == null || httpManager == null || TextUtils.isEmpty(updateUrl)) {
                throw new NullPointerException("必须设置 activity、httpManager 和 updateUrl");
            }
            return new UpdateAppManager(this);
        }
    }
}
