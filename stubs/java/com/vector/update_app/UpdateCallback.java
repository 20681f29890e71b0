// Stand-in for the update-app library's UpdateCallback: turns the check's JSON into an UpdateAppBean and decides what to do with it (default: show the update dialog, or nothing when there is no new version).
package com.vector.update_app;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCallback {

    public UpdateCallback() {
    }

    /**
     * 默认解析 {"update":"Yes","new_version":"","apk_file_url":"","update_log":"","constraint":false}。
     */
    protected UpdateAppBean parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new UpdateAppBean()
                    .setUpdate(o.optString("update"))
                    .setNewVersion(o.optString("new_version"))
                    .setApkFileUrl(o.optString("apk_file_url"))
                    .setUpdateLog(o.optString("update_log"))
                    .setConstraint(o.optBoolean("constraint"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** 有新版本：默认弹出更新对话框。 */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /** 没有新版本或检查失败。 */
    protected void noNewApp(String error) {
    }
}
