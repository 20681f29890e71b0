/*
 * Sends multipart requests to a configurable base URL and turns each JSON reply into an
 * HHSoftBaseResponse for the caller. networkRequest adds a version parameter and a token header,
 * then registers callbacks with HHSoftNetReqUtils.Builder. On success the raw string goes to
 * processJsonParse, which reads code, msg and result and, depending on the parse mode and code,
 * fills object through Gson. A code of 418 in object mode clears the stored token and opens a
 * dialog through failureToken. Failures are logged and passed to the caller's failure callback.
 */
package com.zenvirix.datamanager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftAppUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftNetReqUtils;
import com.zenvirix.model.HHSoftResponseListJson;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.base.DiaLogActivity;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import io.reactivex.functions.BiConsumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;

public class BaseNetworkUtils {


    /**
     * NONE reads only the envelope fields, JSON_OBJECT also decodes result into one clazz
     * instance, and JSON_ARRAY decodes it into a list of clazz.
     */
    public static final int NONE = 0;
    public static final int JSON_OBJECT = 1;
    public static final int JSON_ARRAY = 2;
    private static final String TAG = "HHSoftNetworkUtils";
    // 头部文件中 token 的key
    private static final String AccessTokenKey = "token";

    /**
     * Source-only marker on int parameters that documents the accepted modes and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JsonParseMode {
    }

    /**
     * Builds a generic type by hand so Gson can decode a wrapper, e.g.
     * type(HHSoftResponseListJson.class, Foo.class) stands for HHSoftResponseListJson<Foo>, with
     * the owner reported as null.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * A JVM system property overrides the default, and BaseDataManager downloads use the same
     * base.
     */
    public static String serverUrl() {
        return System.getProperty("nuanweishi.server", "https://api.example/chat/repair/api/");
    }

    public static Call<String> networkRequest(HHSoftNetReqUtils.RequestType requestType,
                                              @JsonParseMode int jsonParseMode,
                                              Class clazz, String methodName, Map<String, String> paramMap,
                                              LinkedHashMap<String, String> fileMap,
                                              final BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                              final BiConsumer<Call<String>, Throwable> failureCallBack) {
        // paramMap is changed in place, and any caller value for "version" is overwritten, so the
        // map must be mutable; an immutable map throws UnsupportedOperationException here.
        paramMap.put("version", HHSoftAppUtils.appVersionName(HuahanApplication.getMyApplicationContext()));
        Map<String, String> headerMap = new HashMap<>();
        // The token is read again on every request, so a cleared token yields the empty stored
        // value on later calls.
        headerMap.put(AccessTokenKey, UserInfoUtils.getAcceToken(HuahanApplication.getMyApplicationContext()));
        return new HHSoftNetReqUtils.Builder()
                .baseUrl(serverUrl())
                .methodName(methodName)
                .requestType(requestType)
                .requestBodyType(HHSoftNetReqUtils.RequestBodyType.MULTIPART)
                .headerMap(headerMap)
                .paramMap(paramMap)
                .fileMap(fileMap)
                .successCallBack((successCall, s) -> processJsonParse(successCall, s, jsonParseMode, clazz, successCallBack))
                .failureCallBack((failureCall, throwable) -> {
                    // String.valueOf logs the text "null" when there is no throwable or no
                    // message.
                    Log.e("failureCallBack", String.valueOf(throwable == null ? null : throwable.getMessage()));
                    // A failure whose message is exactly "401" also goes to the local failureCallBack
                    // before the caller's failureCallBack.
                    if (throwable != null && "401".equals(throwable.getMessage())) {
                        // Mode NONE and null arguments are passed, and the local method only logs,
                        // so the caller's callback is what reacts to the 401.
                        failureCallBack(NONE, null, methodName, paramMap, null, successCallBack, failureCallBack);
                        failureCallBack.accept(failureCall, throwable);
                    } else {
                        failureCallBack.accept(failureCall, throwable);
                    }
                })
                .build();
    }

    private static void failureCallBack(@JsonParseMode int jsonParseMode,
                                        Class clazz, String methodName, Map<String, String> paramMap,
                                        List<MultipartBody.Part> partList,
                                        final BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                        final BiConsumer<Call<String>, Throwable> failureCallBack) {
        Log.i(TAG, "failureCallBack: ");
    }

    /**
     * Acts only while a token is stored, so repeated 418 replies clear it and show the dialog once
     * until a new token is saved. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
     * the application context, not an Activity.
     */
    private static void failureToken(String msg) {

        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.TOKEN))) {
            SharedPreferencesUtils.saveInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.TOKEN, "");
            Intent intent = new Intent(HuahanApplication.getMyApplicationContext(), DiaLogActivity.class);
            intent.putExtra("content", msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HuahanApplication.getMyApplicationContext().startActivity(intent);
        }
    }

    /**
     * 处理json解析
     */
    private static void processJsonParse(Call<String> call, String result, @JsonParseMode int jsonParseMode,
                                         Class clazz, final BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack) throws Exception {

        // Every mode reads the fields with opt*, so missing ones become 0 or "", and
        // successCallBack gets a response even for error codes; callers must check code.
        HHSoftBaseResponse baseResponse = new HHSoftBaseResponse();
        if (JSON_OBJECT == jsonParseMode) {
            JSONObject jsonObject = new JSONObject(result);
            baseResponse.code = jsonObject.optInt("code");
            baseResponse.msg = jsonObject.optString("msg");
            baseResponse.result = jsonObject.optString("result");
            // optString returns a nested object as its JSON text, e.g.
            // {"code":100,"result":{"id":5}} gives "{"id":5}", which Gson decodes into clazz. An
            // absent result gives "", for which Gson returns null.
            if (100 == baseResponse.code) {
                baseResponse.object = new Gson().fromJson(baseResponse.result + "", clazz);
            } else if (418 == baseResponse.code) {
                // The response is still delivered to successCallBack after the token is cleared.
                failureToken(baseResponse.msg);
            }
        } else if (JSON_ARRAY == jsonParseMode) {
            JSONObject jsonObject = new JSONObject(result);
            baseResponse.code = jsonObject.optInt("code");
            baseResponse.msg = jsonObject.optString("msg");
            baseResponse.result = jsonObject.optString("result");

            // Code 100 decodes the whole body as HHSoftResponseListJson<clazz> and keeps its
            // result list. Code 101 gives a non-null empty list, and any other code leaves object
            // null.
            if (baseResponse.code == 100) {
                baseResponse.object = ((HHSoftResponseListJson) new Gson().fromJson(result,
                        type(HHSoftResponseListJson.class, clazz))).result;
            } else if (baseResponse.code == 101) {
                baseResponse.object = new ArrayList();
            }
        } else {
            JSONObject jsonObject = new JSONObject(result);
            baseResponse.code = jsonObject.optInt("code");
            baseResponse.msg = jsonObject.optString("msg");
            baseResponse.result = jsonObject.optString("result");
        }
        successCallBack.accept(call, baseResponse);
    }

}
