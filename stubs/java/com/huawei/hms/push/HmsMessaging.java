// Stand-in for Huawei HMS's HmsMessaging: turning push on only completes the task successfully (no vendor channel here).
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static HmsMessaging instance;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> turnOnPush() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
