/*
 * Base Activity that applies the app's full-screen setting, tracks network calls by key so they
 * can be cancelled on destroy, and wraps runtime permission requests. requestPermission either
 * answers at once when everything is already granted, shows an optional explanation dialog, or
 * asks the system. Every path ends in exactly one of the overridable permissionsGranted or
 * permissionsDenied hooks.
 */
package com.zenvirix.hhsoftsdkkit.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Activity 基类：页面上下文、网络请求登记（页面销毁时取消）、运行时权限
 */
public abstract class HHSoftBaseActivity extends AppCompatActivity {
    /**
     * Marks permission results that belong to requestPermission. Results with any other request
     * code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1000;
    /**
     * 正在进行的请求，同一个 key 的新请求替换旧请求
     */
    private final Map<String, Call<?>> mRequestCallMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HHSoftApplication.sIsFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * @return 当前页面
     */
    public Context getPageContext() {
        return this;
    }

    /**
     * 登记一个请求，页面销毁时取消
     */
    public void addRequestCallToMap(String key, Call<?> call) {
        // A call already stored under the same key leaves the map without being cancelled, so only
        // the latest call per key is cancelled in onDestroy.
        mRequestCallMap.put(key, call);
    }

    @Override
    protected void onDestroy() {
        // Outstanding calls are cancelled before super.onDestroy, and the map is cleared so no
        // finished page keeps references to them.
        for (Call<?> call : mRequestCallMap.values()) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        mRequestCallMap.clear();
        super.onDestroy();
    }

    /**
     * @return 是否已获得全部权限
     */
    public boolean checkPermission(String... permissions) {
        // Returns false on the first missing permission. With no permissions passed, the loop
        // never runs and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果通过 permissionsGranted / permissionsDenied 返回
     *
     * @param tip         需要向用户说明原因时显示的提示
     * @param permissions 权限
     */
    public void requestPermission(String tip, String... permissions) {
        // When every permission is already held, no dialog or system request happens and
        // permissionsGranted is called right away.
        if (checkPermission(permissions)) {
            permissionsGranted();
            return;
        }
        // One permission that needs an explanation is enough to show the dialog for the whole set.
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showRationale = true;
                break;
            }
        }
        // With an empty tip, or when no explanation is needed, the system prompt is shown
        // directly.
        if (showRationale && !TextUtils.isEmpty(tip)) {
            new AlertDialog.Builder(this)
                    .setMessage(tip)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        // The denied list is computed from the current grant state, so permissions
                        // already held are left out.
                        permissionsDenied(deniedPermissions(permissions));
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    private List<String> deniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Each permission is matched to its grant result by index. A permission with no
            // matching result counts as denied. For example, permissions [CAMERA, RECORD_AUDIO]
            // with results [GRANTED, DENIED] produce denied = [RECORD_AUDIO].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            permissionsGranted();
        } else {
            permissionsDenied(denied);
        }
    }

    /**
     * 申请的权限已全部获得
     */
    protected void permissionsGranted() {
    }

    /**
     * 有权限被拒绝
     *
     * @param perms 被拒绝的权限
     */
    protected void permissionsDenied(List<String> perms) {
    }
}
