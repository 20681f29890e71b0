/*
 * Statically imported by the data managers. params builds the parameter map from alternating
 * arguments, and request hands that map, with the parse mode and result class, to
 * BaseNetworkUtils.networkRequest.
 */
package com.dorsavik.nuanweishi.datamanager;

import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftNetReqUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

/**
 * 各 DataManager 共用的请求工具：所有接口都以 POST 发送
 */
final class ApiRequest {

    /**
     * Blocks instantiation; only the static helpers are used.
     */
    private ApiRequest() {
    }

    /**
     * fileMap is a LinkedHashMap, so its entries keep the order in which they were put.
     */
    static Call<String> request(int jsonParseMode, Class clazz, String methodName, Map<String, String> paramMap,
                                LinkedHashMap<String, String> fileMap, BiConsumer successCallBack,
                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        return BaseNetworkUtils.networkRequest(HHSoftNetReqUtils.RequestType.POST, jsonParseMode, clazz, methodName,
                paramMap, fileMap, successCallBack, failureCallBack);
    }

    /**
     * 不带文件的请求
     */
    static Call<String> request(int jsonParseMode, Class clazz, String methodName, Map<String, String> paramMap,
                                BiConsumer successCallBack, BiConsumer<Call<String>, Throwable> failureCallBack) {
        return request(jsonParseMode, clazz, methodName, paramMap, null, successCallBack, failureCallBack);
    }

    /**
     * 参数表：依次为 key、value；值为 null 的参数不发送。每次返回新的可写 Map（networkRequest 会往里写 version）
     */
    static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments must come in pairs, because an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException. For example, params("a", "1", "b", null) yields {a=1}.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }
}
