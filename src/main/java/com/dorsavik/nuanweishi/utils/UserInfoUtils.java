/*
 * Reads and writes the user's login fields, push client id, token and location as string entries
 * through SharedPreferencesUtils, returning "0" or "" when a stored value is empty. saveLoginInfo
 * fills the login fields and resetUserInfo overwrites a set of them with "0". outlog runs
 * resetUserInfo and then updateDeviceState, which sends the stored push client id to the server
 * through UserDataManager with user id "0".
 */
package com.dorsavik.nuanweishi.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoUtils {
    /**
     * 获取推送客户id
     */
    public static String getClientID(Context context) {
        // TextUtils.isEmpty covers both null and "", so callers get "" rather than null until a
        // push client id has been stored.
        String clientID = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.CLIENT_ID);
        return TextUtils.isEmpty(clientID) ? "" : clientID;
    }

    /**
     * 获取消息数量
     */
    public static String getMessageNum(Context context) {
        // The unread count is kept as a string, and an absent entry reads as "0" so callers can
        // show it directly.
        String num = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.UNREAD_NUMBER);
        return TextUtils.isEmpty(num) ? "0" : num;
    }

    /**
     * 用户是否登录过
     */
    public static boolean isLogin(Context context) {
        // Counts as logged in only when TurnsUtils.getInt, given 0 as its fallback, yields a
        // number above 0. resetUserInfo writes "0" under this key on logout.
        String userID = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_ID);
        return TurnsUtils.getInt(userID, 0) > 0;
    }

    /**
     * 获取用户的上班状态
     */
    public static boolean isWork(Context context) {
        // Uses the same rule as isLogin on the work status entry, which saveLoginInfo fills from
        // UserInfo.getWorkStatus and resetUserInfo sets to "0".
        String status = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.WORK_STATUS);
        return TurnsUtils.getInt(status, 0) > 0;
    }

    /**
     * 获取用户id
     */
    public static String getUserID(Context context) {
        // Reads through HuahanApplication's application context, so the context argument plays no
        // part. An empty entry gives "0".
        String user_id = SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.USER_ID);
        return TextUtils.isEmpty(user_id) ? "0" : user_id;
    }

    /**
     * 判断用户是否为负责人
     */
    public static String getIsPrincipal(Context context) {
        // As in getUserID, this reads through the application context and returns "0" for an empty
        // entry.
        String isPrincipal = SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.IS_PRINCIPAL);
        return TextUtils.isEmpty(isPrincipal) ? "0" : isPrincipal;
    }


    /**
     * 获取用户分组id
     */
    public static String getGroupId(Context context) {
        String groupId = SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.GROUP_ID);
        return TextUtils.isEmpty(groupId) ? "0" : groupId;
    }
    /**
     * 清除数据
     */
    public static void resetUserInfo(Context context) {
        // Every entry is reset to the string "0". LOGIN_NAME, TOKEN, CLIENT_ID and the location
        // keys are not in this map.
        Map<String, String> userInfoMap = new HashMap<>();
        userInfoMap.put(SharedPreferencesConstant.USER_ID, "0");
        userInfoMap.put(SharedPreferencesConstant.NICK_NAME, "0");
        userInfoMap.put(SharedPreferencesConstant.IS_AUTH, "0");
        userInfoMap.put(SharedPreferencesConstant.IS_CREATE_UNION, "0");
        userInfoMap.put(SharedPreferencesConstant.FOLLOW_NUM, "0");
        userInfoMap.put(SharedPreferencesConstant.FANS_NUM, "0");
        userInfoMap.put(SharedPreferencesConstant.HEAD_IMG, "0");
        userInfoMap.put(SharedPreferencesConstant.RECHARGE_MONEY, "0");
        userInfoMap.put(SharedPreferencesConstant.ALL_MONEY, "0");
        userInfoMap.put(SharedPreferencesConstant.REPUTATION_NUM, "0");
        userInfoMap.put(SharedPreferencesConstant.REWARD_MONEY, "0");
        userInfoMap.put(SharedPreferencesConstant.IS_PRINCIPAL, "0");
        userInfoMap.put(SharedPreferencesConstant.GROUP_ID, "0");
        userInfoMap.put(SharedPreferencesConstant.WORK_STATUS, "0");
        SharedPreferencesUtils.saveInfo(context, userInfoMap);
    }

    /**
     * 退出登录
     */
    public static void outlog(final Context context, final HHSoftCallBack callBack, final Handler getMessageHandler) {

        // Without a callback, all posted notifications are cleared as well as the reset and device
        // update. With a callback, notifications are left in place. The callback is posted to
        // getMessageHandler with null only when that handler is given, so it runs on the handler's
        // thread after the reset.
        if (callBack == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消通知消息
            notificationManager.cancelAll();
            resetUserInfo(context);
            updateDeviceState(context, "0");
        } else {
            resetUserInfo(context);
            updateDeviceState(context, "0");
            if (getMessageHandler != null) {
                getMessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(null);
                    }
                });
            }

        }
    }

    /**
     * 获取令牌
     */
    public static String getAcceToken(Context context) {
        String token = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.TOKEN);
        return TextUtils.isEmpty(token) ? "" : token;
    }

    /**
     * 读取推送客户id
     */
    public static void updateDeviceState(Context context, String userID) {
        // userID is sent as given, and outlog passes "0". Both the response and failure lambdas
        // are empty, so the request's outcome is not acted on.
        String clientID = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.CLIENT_ID);
        UserDataManager.updateDeviceState(userID, clientID, (call, response) -> {
        }, (call, t) -> {
        });
    }

    /**
     * 获取用户信息
     */

    public static String getUserInfo(Context context, String keyStr) {
        // Unlike the other getters, this substitutes no default and returns the raw stored value
        // for any key.
        return SharedPreferencesUtils.getInfo(context, keyStr);
    }


    /**
     * 保存用户登录信息
     */
    public static void saveLoginInfo(Context context, UserInfo info) {
        // Only these four entries are written. IS_PRINCIPAL, GROUP_ID and TOKEN are not touched
        // here.
        Map<String, String> userMap = new HashMap<>();
        userMap.put(SharedPreferencesConstant.USER_ID, info.getUserId());
        userMap.put(SharedPreferencesConstant.NICK_NAME, info.getNickName());
        userMap.put(SharedPreferencesConstant.LOGIN_NAME, info.getLoginName());
        userMap.put(SharedPreferencesConstant.WORK_STATUS, info.getWorkStatus());
        SharedPreferencesUtils.saveInfo(context, userMap);
    }

    /**
     * 获取用户登录信息
     */
    public static UserInfo getUserLoginInfo(Context context) {
        // Each key to read is listed with "0" or "" beside it. WORK_STATUS is saved by
        // saveLoginInfo but is not read back into the returned UserInfo.
        Map<String, String> userMap = new HashMap<>();
        userMap.put(SharedPreferencesConstant.USER_ID, "0");
        userMap.put(SharedPreferencesConstant.LOGIN_NAME, "");
        userMap.put(SharedPreferencesConstant.NICK_NAME, "");
        Map<String, String> user = SharedPreferencesUtils.getInfo(context, userMap);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(user.get(SharedPreferencesConstant.USER_ID));
        userInfo.setLoginName(user.get(SharedPreferencesConstant.LOGIN_NAME));
        userInfo.setNickName(user.get(SharedPreferencesConstant.NICK_NAME));
        return userInfo;
    }

    /**
     * 经度
     */
    public static String getLng(Context context) {
        // Longitude and latitude default to "0" when absent, while getCity defaults to "".
        String longitude = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_LNG);
        return TextUtils.isEmpty(longitude) ? "0" : longitude;
    }
    /**
     * 纬度
     */
    public static String getLat(Context context) {
        String latitude = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_LAT);
        return TextUtils.isEmpty(latitude) ? "0" : latitude;
    }
    /**
     * city
     */
    public static String getCity(Context context) {
        String city = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.USER_CITY);
        return TextUtils.isEmpty(city) ? "" : city;
    }
    /**
     * 图片
     */
    public static String getHeadImg(Context context) {
        // resetUserInfo writes "0" under this key, and that "0" is returned as it is.
        String headImg = SharedPreferencesUtils.getInfo(context, SharedPreferencesConstant.HEAD_IMG);
        return TextUtils.isEmpty(headImg) ? "" : headImg;
    }
}
