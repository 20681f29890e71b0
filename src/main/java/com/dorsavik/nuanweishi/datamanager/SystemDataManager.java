/*
 * Wraps the system-config and system-message endpoints as stateless static helpers. Each method
 * puts its arguments into params under fixed key names and passes them to ApiRequest.request,
 * along with a server method name, a parse mode and, for typed replies, the model class. The
 * resulting Call goes back to the caller, and the outcome arrives through the two BiConsumer
 * callbacks. No fields are shared, so the methods can be called in any order.
 */
package com.dorsavik.nuanweishi.datamanager;

import com.dorsavik.nuanweishi.model.ConfigInfo;
import com.dorsavik.nuanweishi.model.SystemInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;

import java.util.List;

import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

import static com.dorsavik.nuanweishi.datamanager.ApiRequest.params;
import static com.dorsavik.nuanweishi.datamanager.ApiRequest.request;

/**
 * 系统配置和系统消息接口
 */
public class SystemDataManager {

    /**
     * 获取配置项（sign_scope 签到范围，单位公里；service_tel 客服电话）
     */
    public static Call<String> getAppConfig(String configKey,
                                            BiConsumer<Call<String>, HHSoftBaseResponse<ConfigInfo>> successCallBack,
                                            BiConsumer<Call<String>, Throwable> failureCallBack) {
        // JSON_OBJECT paired with ConfigInfo.class delivers one ConfigInfo to the success
        // callback. The key is sent exactly as given, for example "sign_scope" or "service_tel".
        return request(BaseNetworkUtils.JSON_OBJECT, ConfigInfo.class, "getAppConfig",
                params("configKey", configKey), successCallBack, failureCallBack);
    }

    /**
     * 未读系统消息数（unreadCount）
     */
    public static Call<String> getUnreadUserSystemInfoCount(String userId,
                                                            BiConsumer<Call<String>, HHSoftBaseResponse<UserInfo>> successCallBack,
                                                            BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The reply is parsed as a single UserInfo, so the count is read from that general user
        // model rather than from a dedicated type.
        return request(BaseNetworkUtils.JSON_OBJECT, UserInfo.class, "getUnreadUserSystemInfoCount",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 系统消息列表
     */
    public static Call<String> getUserSystemInfoList(String pageIndex, String pageSize, String userId,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse<List<SystemInfo>>> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        // JSON_ARRAY with SystemInfo.class yields a List<SystemInfo>. Paging values travel as
        // strings, so the caller formats numbers itself, for example pageIndex "1" and pageSize
        // "20".
        return request(BaseNetworkUtils.JSON_ARRAY, SystemInfo.class, "getUserSystemInfoList",
                params("pageIndex", pageIndex, "pageSize", pageSize, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 全部标为已读
     */
    public static Call<String> readAllUserSystemInfo(String userId,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        // NONE with a null class means no model is parsed and the success callback receives a bare
        // HHSoftBaseResponse. The two calls below follow the same pattern.
        return request(BaseNetworkUtils.NONE, null, "readAllUserSystemInfo",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 修改一条消息的状态（2 已读）
     */
    public static Call<String> updateUserSystemInfoById(String id, String status,
                                                        BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        // status is sent unchecked, so keeping it to a value the server accepts is up to the
        // caller.
        return request(BaseNetworkUtils.NONE, null, "updateUserSystemInfoById",
                params("id", id, "status", status), successCallBack, failureCallBack);
    }

    /**
     * 删除消息，ids 以逗号分隔
     */
    public static Call<String> deleteUserSystemInfoByIds(String ids, String userId,
                                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // ids is a single string, so deleting messages 3 and 7 means passing "3,7". The string is
        // not split or validated before it is sent.
        return request(BaseNetworkUtils.NONE, null, "deleteUserSystemInfoByIds",
                params("ids", ids, "userId", userId), successCallBack, failureCallBack);
    }
}
