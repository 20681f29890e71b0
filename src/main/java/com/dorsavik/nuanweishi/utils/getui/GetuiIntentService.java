/*
 * Turns Getui push callbacks into app actions. When a client id arrives, the service enables
 * Huawei push, stores the id and, for a logged-in user, sends it to the server with the user id.
 * Pass-through payloads are parsed as JSON. Their "type" field decides whether the service opens a
 * dialog activity, posts an EventBus event, or builds a notification through sendNotify.
 * Notifications shown by the SDK itself only trigger a sound when their content matches a fixed
 * text.
 */
package com.dorsavik.nuanweishi.utils.getui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftLogUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.base.DiaLogActivity;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.NoticeEvent;
import com.dorsavik.nuanweishi.event.RefreshOrderEvent;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接
 * 收消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GetuiIntentService extends GTIntentService {

    private static final String TAG = "GetuiIntentService";

    /**
     * This and the next constant are notification channel ids passed to sendNotify. On Android 8.0
     * and later each is used as both the id and the visible name of its channel.
     */
    private static final String NOTIFICATION_ORDER_TO_DO = "NOTIFICATION_ORDER_TO_DO";

    private static final String NOTIFICATION_ORDER_TO_ROB = "NOTIFICATION_ORDER_TO_ROB";

    public GetuiIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        HHSoftLogUtils.i(TAG, "onReceiveServicePid==");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        HHSoftLogUtils.i(TAG, "onReceiveClientId==" + clientid);
        // An empty id is ignored entirely. The id is saved under CLIENT_ID so that
        // UserInfoUtils.updateDeviceState and getClientID can read it later.
        if (!TextUtils.isEmpty(clientid)) {
            turnOnPush(context);
            SharedPreferencesUtils.saveInfo(context, SharedPreferencesConstant.CLIENT_ID, clientid);
            if (UserInfoUtils.isLogin(context)) {
                updateToken(context, clientid);
            }
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        HHSoftLogUtils.i(TAG, "onReceiveMessageData==");
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 透传消息的处理
        Boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback call above runs for every message, but parsing only happens when there is a
        // payload. new String decodes the bytes with the platform default charset.
        if (payload != null) {
            try {
                String data = new String(payload);
                Log.i(TAG, "data==" + data);
                JSONObject jsonObject = new JSONObject(data);
                // opt returns null for a missing key, so toString throws. The catch below then
                // drops the whole message, and the same holds for every field read below.
                String type = jsonObject.opt("type").toString();//1：退出登录
                Log.i(TAG, "type==" + type);
                //退出登录
                if ("1".equals(type)) {
                    // Type "1" shows the only_one_login text in DiaLogActivity.
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    Intent intent = new Intent(context, DiaLogActivity.class);
                    intent.putExtra("content",getString(R.string.only_one_login));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("3".equals(type)) {//消息
                    // logId becomes the tag whose hashCode identifies the notification, and typeId
                    // is forwarded into RefreshOrderEvent.
                    String tag = jsonObject.opt("logId").toString();
                    String title = jsonObject.opt("title").toString();
                    String content = jsonObject.opt("content").toString();
                    sendNotify(context, type, jsonObject.opt("typeId").toString(), tag, title, content, "", NOTIFICATION_ORDER_TO_ROB);

                } else if ("4".equals(type)) {//消息
                    // Type "4" shows nothing. It only posts NoticeEvent with 1 and the group id
                    // for subscribers.
                    String groupId = jsonObject.opt("groupId").toString();
                    EventBus.getDefault().post(new NoticeEvent(1,groupId));
                } else {
                    // Every other type, including "2", lands here with infoUrl and the TO_DO
                    // channel. sendNotify then picks OrderDetailsActivity for "2" and a web page
                    // for the rest.
                    String orderType = jsonObject.opt("id").toString();
                    String tag = jsonObject.opt("logId").toString();
                    String title = jsonObject.opt("title").toString();
                    String content = jsonObject.opt("content").toString();
                    String url = jsonObject.opt("infoUrl").toString();
                    sendNotify(context, type, orderType, tag, title, content, url, NOTIFICATION_ORDER_TO_DO);
                    // The sound plays after the notification is posted, and releasing the player
                    // on completion frees it. If create returns null, the resulting exception
                    // reaches the catch after the notification is already shown.
                    MediaPlayer mp = MediaPlayer.create(context, R.raw.sound2);// 技师有新的单子
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        HHSoftLogUtils.i(TAG, "onNotificationMessageArrived==");
        // This is an exact string comparison, so any change to the server's wording stops sound1
        // from playing.
        if ("您有新的单子，请及时抢单".equals(gtNotificationMessage.getContent())) {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.sound1);// 技师有新的单子
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }


    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * @param type 2：用户取消了订单 3：抢单的消息 其他：系统信息
     */
    private void sendNotify(Context context, String type, String typeId, String tag, String title, String content, String infoUrl, String chanel) {
        Intent intent = null;
        // For example, type "3" with logId "A7" opens MainActivity with repairId "A7" and posts
        // RefreshOrderEvent("A7", typeId, true). Type "2" opens OrderDetailsActivity with
        // orderType "3" and passes false as the flag.
        switch (type) {
            case "3"://接收到消息
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("repairId", tag);
                EventBus.getDefault().post(new RefreshOrderEvent(tag, typeId, true));
                break;
            case "2"://用户取消订单了
                intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("orderType", "3");
                intent.putExtra("repairId", tag);
                EventBus.getDefault().post(new RefreshOrderEvent(tag, typeId, false));
                break;
            default://额外页面进入
                intent = new Intent(context, WebViewHelperActivity.class);
                intent.putExtra("title", context.getString(R.string.system_message));
                intent.putExtra("url", infoUrl);
                break;
        }
        // Posts the notification on the given channel; tapping it opens the page built above.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists keeps the user's existing settings for it, so
        // repeating this on each notification leaves the first settings in force.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(chanel, chanel, NotificationManager.IMPORTANCE_HIGH));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // tag.hashCode() serves as both the notification id and the PendingIntent request code. A
        // second push with the same logId therefore replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT updates the extras of its intent.
        manager.notify(tag.hashCode(), new NotificationCompat.Builder(context, chanel).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
    }

    private void updateToken(final Context context, final String cid) {
        // USER_ID is read with "0" passed as the third argument, and the request is skipped for
        // "0", the value resetUserInfo writes on logout. The result callbacks are empty.
        String userId = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_ID, "0");
        if (userId.equals("0")) {
            return;
        }
        UserDataManager.updateDeviceState(userId, cid, (call, response) -> {
        }, (call, e) -> {
        });
    }

    private void turnOnPush(Context context) {
        // The call is asynchronous, so onReceiveClientId returns before it completes, and its
        // outcome is only logged.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "turnOnPush Complete");
                } else {
                    Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

}
