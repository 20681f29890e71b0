/*
 * Checks the server for a newer app version and, when one exists, shows the update dialog of the
 * update_app library. updateNewVersion drives the flow: it calls checkVersion, which posts
 * getVersionInfo, turns the returned JSON array into a CheckVersionModel on the response and then
 * hands it to the success callback. updateNewVersion compares that model with the installed
 * version code and passes a filled UpdateAppBean to updateApp. The showToast flag decides whether
 * a progress dialog and user-facing messages appear, so the same path serves both silent and
 * manual checks.
 */
package com.zenvirix.utils.version;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftAppUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftNetReqUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.ExceptionHandler;

import io.reactivex.functions.BiConsumer;

import java.util.HashMap;

import org.json.JSONArray;

import retrofit2.Call;

public class VersionUtils {

    private static VersionUtils mVersionUtils;

    /**
     * Created lazily on first use; later calls return the same instance.
     */
    public static VersionUtils getInstance() {
        if (mVersionUtils == null) {
            mVersionUtils = new VersionUtils();
        }
        return mVersionUtils;
    }

    /**
     * 检查新版本，有新版本时弹出更新对话框
     */
    public void updateNewVersion(
            Context context,
            Activity activity,
            boolean showToast) {

        // Silent checks show no dialog, so the failure path only touches the dialog and toast when
        // showToast is set.
        if (showToast) {
            HHSoftTipUtils.getInstance().showProgressDialog(context, R.string.waiting, false);
        }
        checkVersion((call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
                    // Code 100 marks success; any other code shows the server's msg when showToast
                    // is set.
                    if (100 == response.code) {
                        CheckVersionModel versionModel = response.object;
                        int localVersion = HHSoftAppUtils.appVersionCode(context);
                        // An update is offered only when the server number is strictly greater,
                        // e.g. server 12 against local 11 updates, while 11 against 11 reports the
                        // latest version.
                        if (TurnsUtils.getInt(versionModel.getVersionNum(), 0) > localVersion) {
                            //需要更新
                            UpdateAppBean updateAppBean = new UpdateAppBean();
                            Log.i("VersionUtils", "versionModel.getItunesUrl()==" + versionModel.getItunesUrl());
                            // The download URL comes from the itunesUrl field, and the update is
                            // forced only when isMustUpdate is exactly "1"; any other value,
                            // including an absent one, allows skipping.
                            updateAppBean
                                    //（必须）是否更新Yes,No
                                    .setUpdate("Yes")
                                    //（必须）新版本号，
                                    .setNewVersion(versionModel.getVersionName())
                                    //（必须）下载地址
                                    .setApkFileUrl(versionModel.getItunesUrl())
                                    //（必须）更新内容
                                    .setUpdateLog(versionModel.getUpdateContent())
                                    //是否强制更新，可以不设置
                                    .setConstraint("1".equals(versionModel.getIsMustUpdate()))
                                    .setOnlyWifi(false);
                            updateApp(context, activity, updateAppBean);
                        } else {
                            if (showToast) {
                                HHSoftTipUtils.getInstance().showToast(context, com.vector.update_app.R.string.new_last_version);
                            }
                        }

                    } else {
                        if (showToast) {
                            HHSoftTipUtils.getInstance().showToast(context, response.msg);
                        }
                    }
                },
                (call, t) -> {
                    // defaultFailureCallBack also dismisses the progress dialog, which was only
                    // shown when showToast is true.
                    if (showToast) {
                        ResponseUtils.defaultFailureCallBack(context, call);
                    }
                });

    }

    /**
     * 获取版本信息
     *
     * @param successCallBack 请求成功回调
     * @param failurCallBack  请求失败回调
     * @return Call
     */
    private Call<String> checkVersion(BiConsumer<Call<String>, HHSoftBaseResponse<CheckVersionModel>> successCallBack,
                                      BiConsumer<Call<String>, Throwable> failurCallBack) {
        HashMap<String, String> params = new HashMap<>();
        // The inner callback parses the raw result into resultResponse.object before the caller's
        // callback runs, so updateNewVersion always receives a filled model on code 100.
        return BaseNetworkUtils.networkRequest(HHSoftNetReqUtils.RequestType.POST, BaseNetworkUtils.JSON_ARRAY, CheckVersionModel.class, "getVersionInfo", params, null, (call, resultResponse) -> {
            if (100 == resultResponse.code) {
                JSONArray json = new JSONArray(resultResponse.result);
                // An empty array still yields a blank model, so response.object is not left unset
                // for the caller.
                if (json.length() == 0) {
                    Log.e("response.", ", " + resultResponse.result);
                    resultResponse.object = new CheckVersionModel();
                }
                // Every element overwrites resultResponse.object, so only the last entry of the
                // array is used.
                for (int i = 0; i < json.length(); i++) {
                    CheckVersionModel model = new CheckVersionModel();
                    model.setUpdateTime(json.optJSONObject(i).optString("updateTime"));
                    model.setIsMustUpdate(json.optJSONObject(i).optString("isMustUpdate"));
                    model.setItunesUrl(json.optJSONObject(i).optString("itunesUrl"));
                    model.setUpdateContent(json.optJSONObject(i).optString("updateContent"));
                    model.setVersionNum(json.optJSONObject(i).optString("versionNum"));
                    model.setVersionName(json.optJSONObject(i).optString("versionName"));
                    resultResponse.object = model;
                }
            }
            // Runs for every response code, not only 100, so the caller can handle server errors
            // itself.
            successCallBack.accept(call, resultResponse);
        }, failurCallBack);
    }

    /**
     * Builds the update manager and gives it a bean that is already filled, taking the update URL
     * and the dialog content from it.
     */
    public void updateApp(Context context, Activity activity, UpdateAppBean updateAppBean) {
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                //不展示通知栏进度条
                .dismissNotificationProgress()
                .dismissNotificationProgress()
                //不使用POST请求
                .setPost(false)
                //添加自定义全局异常捕获
                .handleException(new ExceptionHandler() {
                    // Download and install errors are only printed to the stack trace, so the user
                    // sees no message for them.
                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                    }
                })
                //更新地址
                .setUpdateUrl(updateAppBean.getApkFileUrl())
                //忽略默认参数
                .setIgnoreDefParams(true)
                //主题颜色
                .setThemeColor(ContextCompat.getColor(context, R.color.main_base_color))
                .setHttpManager(new UpdateAppHttpUtil())
                .build()
                .processData("", new UpdateCallback(), updateAppBean);
    }
}
