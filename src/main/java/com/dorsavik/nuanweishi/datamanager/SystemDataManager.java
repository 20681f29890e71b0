package com.dorsavik.nuanweishi.datamanager;

import com.dorsavik.nuanweishi.model.ConfigInfo;
import com.dorsavik.nuanweishi.model.SystemInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftNetReqUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

/**
 * 系统配置和系统消息接口
 */
public class SystemDataManager {

    private static Call<String> request(int jsonParseMode, Class clazz, String methodName, Map<String, String> paramMap,
                                        LinkedHashMap<String, String> fileMap, BiConsumer successCallBack,
                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        return BaseNetworkUtils.networkRequest(HHSoftNetReqUtils.RequestType.POST, jsonParseMode, clazz, methodName,
                paramMap, fileMap, successCallBack, failureCallBack);
    }

    /**
     * 参数表：依次为 key、value；值为 null 的参数不发送
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * 获取配置项（sign_scope 签到范围，单位公里；service_tel 客服电话）
     */
    public static Call<String> getAppConfig(String configKey,
                                            BiConsumer<Call<String>, HHSoftBaseResponse<ConfigInfo>> successCallBack,
                                            BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.JSON_OBJECT, ConfigInfo.class, "getAppConfig",
                params("configKey", configKey), null, successCallBack, failureCallBack);
    }

    /**
     * 未读系统消息数（unreadCount）
     */
    public static Call<String> getUnreadUserSystemInfoCount(String userId,
                                                            BiConsumer<Call<String>, HHSoftBaseResponse<UserInfo>> successCallBack,
                                                            BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.JSON_OBJECT, UserInfo.class, "getUnreadUserSystemInfoCount",
                params("userId", userId), null, successCallBack, failureCallBack);
    }

    /**
     * 系统消息列表
     */
    public static Call<String> getUserSystemInfoList(String pageIndex, String pageSize, String userId,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse<List<SystemInfo>>> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.JSON_ARRAY, SystemInfo.class, "getUserSystemInfoList",
                params("pageIndex", pageIndex, "pageSize", pageSize, "userId", userId), null,
                successCallBack, failureCallBack);
    }

    /**
     * 全部标为已读
     */
    public static Call<String> readAllUserSystemInfo(String userId,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.NONE, null, "readAllUserSystemInfo",
                params("userId", userId), null, successCallBack, failureCallBack);
    }

    /**
     * 修改一条消息的状态（2 已读）
     */
    public static Call<String> updateUserSystemInfoById(String id, String status,
                                                        BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.NONE, null, "updateUserSystemInfoById",
                params("id", id, "status", status), null, successCallBack, failureCallBack);
    }

    /**
     * 删除消息，ids 以逗号分隔
     */
    public static Call<String> deleteUserSystemInfoByIds(String ids, String userId,
                                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(BaseNetworkUtils.NONE, null, "deleteUserSystemInfoByIds",
                params("ids", ids, "userId", userId), null, successCallBack, failureCallBack);
    }
}
