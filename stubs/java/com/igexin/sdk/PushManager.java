// Stand-in for the Getui SDK's PushManager: finds the app's GTIntentService, gives the device a lasting client id and delivers it; deliverMessage/deliverNotification hand messages to the app as the push cloud would.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_push";
    private static final String KEY_CID = "client_id";

    private static final PushManager INSTANCE = new PushManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context appContext;
    private GTIntentService service;
    private String clientId;
    private boolean initialized;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * 可重复调用：同一应用只在第一次时生成/读取 clientid 并回调 onReceiveServicePid、onReceiveClientId。
     */
    public synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a new Application (a restarted app process) starts afresh
        if (initialized && app == appContext) {
            return;
        }
        appContext = app;
        service = null;
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The client id is a random UUID without dashes, kept in SharedPreferences, so it lasts
        // across restarts but not across cleared app data; the Getui SDK instead gets its id from
        // Getui's servers after it registers.
        clientId = sp.getString(KEY_CID, null);
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CID, clientId).apply();
        }
        initialized = true;
        final String cid = clientId;
        worker.execute(() -> {
            GTIntentService s = service();
            if (s == null) {
                return;
            }
            s.onReceiveServicePid(appContext, Process.myPid());
            s.onReceiveClientId(appContext, cid);
            s.onReceiveOnlineState(appContext, true);
        });
    }

    public synchronized String getClientid(Context context) {
        // The context argument is unused: this returns the id that the last initialize made or
        // read, and null if initialize has not run yet.
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Only logs the call and reports success; nothing is sent anywhere, unlike the Getui SDK,
        // which passes the feedback on to its push service.
        Log.i(TAG, "feedback task=" + taskId + " message=" + messageId + " action=" + actionId);
        return true;
    }

    /**
     * 像推送云一样下发一条透传消息，回调 onReceiveMessageData（工作线程）。需已 initialize。
     */
    public void deliverMessage(Context context, byte[] payload) {
        initialize(context);
        final GTTransmitMessage msg = new GTTransmitMessage(appId(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), appContext.getPackageName(), clientId, payload);
        worker.execute(() -> {
            GTIntentService s = service();
            if (s != null) {
                s.onReceiveMessageData(appContext, msg);
            }
        });
    }

    /**
     * 下发一条通知，回调 onNotificationMessageArrived（工作线程）。
     */
    public void deliverNotification(Context context, String title, String content) {
        initialize(context);
        final GTNotificationMessage msg = new GTNotificationMessage(UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), title, content);
        worker.execute(() -> {
            GTIntentService s = service();
            if (s != null) {
                s.onNotificationMessageArrived(appContext, msg);
            }
        });
    }

    private String appId() {
        try {
            android.content.pm.ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (Exception ignored) {
            // 无 meta-data
        }
        return "";
    }

    private synchronized GTIntentService service() {
        if (service != null) {
            return service;
        }
        Class<? extends GTIntentService> cls = findInManifest();
        if (cls == null) {
            Log.w(TAG, "no GTIntentService subclass declared");
            return null;
        }
        try {
            GTIntentService s = cls.newInstance();
            s.attachPushContext(appContext);
            s.onCreate();
            service = s;
        } catch (Exception e) {
            Log.e(TAG, "cannot create " + cls.getName(), e);
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends GTIntentService> findInManifest() {
        try {
            PackageInfo info = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo si : info.services) {
                try {
                    Class<?> c = Class.forName(si.name, false, appContext.getClassLoader());
                    if (GTIntentService.class.isAssignableFrom(c)) {
                        return (Class<? extends GTIntentService>) c;
                    }
                } catch (ClassNotFoundException ignored) {
                    // 清单中的其他服务
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // 无包信息
        }
        return null;
    }
}
