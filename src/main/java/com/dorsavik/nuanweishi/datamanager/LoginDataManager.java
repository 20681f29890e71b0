/*
 * Static wrappers over the account server methods, built like the other data managers: params
 * drops null values, request sends the named server method, the Call is returned, and results go
 * to the callbacks. Only login parses a body, into UserInfo; every other call uses NONE and
 * reports plain success or failure.
 */
package com.dorsavik.nuanweishi.datamanager;

import com.dorsavik.nuanweishi.model.UserInfo;
import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;


import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

import static com.dorsavik.nuanweishi.datamanager.ApiRequest.params;
import static com.dorsavik.nuanweishi.datamanager.ApiRequest.request;

/**
 * 登录、注册、密码和手机号相关接口
 */
public class LoginDataManager {

    /**
     * 获取验证码
     *
     * @param type 1 注册，2 验证码登录，3 忘记密码，4 修改手机号（发到新手机号），5 添加银行卡
     */
    public static Call<String> getVerifyCodeByLoginName(String loginName, String type,
                                                        BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        // type is sent as one of the digit strings listed above, for example "3" before forgetPwd;
        // a null type omits the key.
        return request(BaseNetworkUtils.NONE, null, "getVerifyCodeByLoginName",
                params("loginName", loginName, "type", type), successCallBack, failureCallBack);
    }

    /**
     * 登录
     *
     * @param password  密码，验证码登录时为验证码
     * @param loginType 2 密码登录，1 验证码登录
     */
    public static Call<String> login(String clientId, String deviceType, String loginName, String password, String loginType,
                                     BiConsumer<Call<String>, HHSoftBaseResponse<UserInfo>> successCallBack,
                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        // With loginType "1", the password parameter carries the verification code from
        // getVerifyCodeByLoginName; with "2", it carries the real password. A null clientId is
        // omitted.
        return request(BaseNetworkUtils.JSON_OBJECT, UserInfo.class, "login",
                params("clientId", clientId, "deviceType", deviceType, "loginName", loginName, "password", password,
                        "loginType", loginType), successCallBack, failureCallBack);
    }

    /**
     * 注册
     */
    public static Call<String> register(String clientId, String deviceType, String loginName, String password, String verifyCode,
                                        BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Nothing is parsed from the reply; in these managers a UserInfo comes only from login.
        return request(BaseNetworkUtils.NONE, null, "register",
                params("clientId", clientId, "deviceType", deviceType, "loginName", loginName, "password", password,
                        "verifyCode", verifyCode), successCallBack, failureCallBack);
    }

    /**
     * 忘记密码
     */
    public static Call<String> forgetPwd(String loginName, String newPassword, String verifyCode,
                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Identifies the account by loginName plus a code requested with type 3, so no old
        // password is needed.
        return request(BaseNetworkUtils.NONE, null, "forgetPwd",
                params("loginName", loginName, "newPassword", newPassword, "verifyCode", verifyCode),
                successCallBack, failureCallBack);
    }

    /**
     * 修改手机号（登录名）
     */
    public static Call<String> updateLoginName(String loginName, String password, String newLoginName, String verifyCode,
                                               BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Needs both the current password and a code sent to the new number, requested with type
        // 4.
        return request(BaseNetworkUtils.NONE, null, "updateLoginName",
                params("loginName", loginName, "password", password, "newLoginName", newLoginName,
                        "verifyCode", verifyCode), successCallBack, failureCallBack);
    }

    /**
     * 修改密码
     */
    public static Call<String> updatePwd(String loginName, String oldPassword, String newPassword,
                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Unlike forgetPwd, this proves identity with oldPassword and takes no verification code.
        return request(BaseNetworkUtils.NONE, null, "updatePwd",
                params("loginName", loginName, "oldPassword", oldPassword, "newPassword", newPassword),
                successCallBack, failureCallBack);
    }
}
