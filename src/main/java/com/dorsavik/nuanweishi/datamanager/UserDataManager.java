/*
 * Exposes the worker's user endpoints as stateless static helpers over ApiRequest.request: profile
 * and authentication, uploads, help pages, bank cards, withdrawals, income, the order workflow,
 * transfers and device status. Every helper builds a params map of fixed keys, names the server
 * method, picks a parse mode whose model class matches the success callback's generic type, and
 * returns the Call. Calls that carry pictures first turn a List into numbered multipart fields
 * through files. The three order-list queries share orderList, so they always send the same key
 * set. No fields are shared between methods.
 */
package com.dorsavik.nuanweishi.datamanager;

import com.dorsavik.nuanweishi.model.BankInfo;
import com.dorsavik.nuanweishi.model.CancelAccountInfo;
import com.dorsavik.nuanweishi.model.CustomInfo;
import com.dorsavik.nuanweishi.model.GalleryUploadImageNetInfo;
import com.dorsavik.nuanweishi.model.GiveUpOrderReasonInfo;
import com.dorsavik.nuanweishi.model.MainPageInfo;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.dorsavik.nuanweishi.model.OrderInfo;
import com.dorsavik.nuanweishi.model.OrderRedeployInfo;
import com.dorsavik.nuanweishi.model.UserAccountChangeInfo;
import com.dorsavik.nuanweishi.model.UserBankCardInfo;
import com.dorsavik.nuanweishi.model.UserGroupInfo;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;
import com.dorsavik.nuanweishi.model.WithdrawalPageInfo;
import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;
import com.zenvirix.view.image.GalleryUploadImageInfo;

import java.util.LinkedHashMap;
import java.util.List;

import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

import static com.dorsavik.nuanweishi.datamanager.ApiRequest.params;
import static com.dorsavik.nuanweishi.datamanager.ApiRequest.request;

/**
 * 用户相关接口：资料、文件上传、银行卡与提现、收入、订单流程
 */
public class UserDataManager {

    /**
     * 文件表：字段名为 prefix + 序号，按列表顺序；元素为本地路径或 GalleryUploadImageInfo（取 sourceImage）
     */
    private static LinkedHashMap<String, String> files(String prefix, List<?> list) {
        // LinkedHashMap keeps insertion order, so the map iterates in list order. For example,
        // prefix "image" with [a, b, c] gives image0=a, image1=b, image2=c.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A null list yields an empty map instead of throwing, and so does an empty list. Callers
        // can therefore pass null when no picture was chosen.
        if (list != null) {
            // The loop index itself forms the suffix, so numbering always starts at 0 and has no
            // gaps.
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                // Mixed lists are allowed. A GalleryUploadImageInfo contributes its getSourceImage
                // value, and anything else goes through String.valueOf. A path string therefore
                // passes unchanged, while a null element becomes the text "null".
                String path = item instanceof GalleryUploadImageInfo
                        ? ((GalleryUploadImageInfo) item).getSourceImage() : String.valueOf(item);
                // prefix and index are joined with no separator, for example "file" and 2 give
                // "file2". Each index is used once, so keys never collide.
                map.put(prefix + i, path);
            }
        }
        return map;
    }

    /* ---------------- 个人资料 ---------------- */

    /**
     * 用户信息
     */
    public static Call<String> getUserInfoByUserId(String userId,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse<UserInfo>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Typed helpers here keep three things in step: the parse mode, the model class and the
        // callback's generic type. In this method they are JSON_OBJECT, UserInfo.class and
        // HHSoftBaseResponse<UserInfo>.
        return request(BaseNetworkUtils.JSON_OBJECT, UserInfo.class, "getUserInfoByUserId",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 可选的小组列表
     */
    public static Call<String> selectUserGroupList(BiConsumer<Call<String>, HHSoftBaseResponse<List<UserGroupInfo>>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // params() with no arguments sends no request fields, so the list does not depend on who
        // is logged in.
        return request(BaseNetworkUtils.JSON_ARRAY, UserGroupInfo.class, "selectUserGroupList",
                params(), successCallBack, failureCallBack);
    }

    /**
     * 提交认证资料
     *
     * @param galleryList 相册（GalleryUploadImageInfo.getGalleryUploadImageString 的结果）
     */
    public static Call<String> addAuthInfo(String backImg, String birthday, String groupId, String galleryList,
                                           String frontImg, String headImg, String idNumber, String loginName,
                                           String nickName, String sex, String userMark,
                                           BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                           BiConsumer<Call<String>, Throwable> failureCallBack) {
        // params takes alternating key and value arguments, so adding a field means adding both in
        // the same place. The image fields and galleryList are all plain strings, and no files map
        // is passed, so this call attaches no multipart files.
        return request(BaseNetworkUtils.NONE, null, "addAuthInfo",
                params("backImg", backImg, "birthday", birthday, "groupId", groupId, "galleryList", galleryList,
                        "frontImg", frontImg, "headImg", headImg, "idNumber", idNumber, "loginName", loginName,
                        "nickName", nickName, "sex", sex, "userMark", userMark),
                successCallBack, failureCallBack);
    }

    /**
     * 用户相册
     */
    public static Call<String> getUserGalleryInfoList(String userId,
                                                      BiConsumer<Call<String>, HHSoftBaseResponse<List<CustomInfo>>> successCallBack,
                                                      BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Each entry is parsed as a CustomInfo, the same model getStartpageInfo uses for its
        // single object.
        return request(BaseNetworkUtils.JSON_ARRAY, CustomInfo.class, "getUserGalleryInfoList",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 修改头像
     */
    public static Call<String> updateHeadImg(String headImg, String userId,
                                             BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // headImg is sent as a string field rather than through a files map, so this call uploads
        // nothing itself.
        return request(BaseNetworkUtils.NONE, null, "updateHeadImg",
                params("headImg", headImg, "userId", userId), successCallBack, failureCallBack);
    }

    /* ---------------- 文件 ---------------- */

    /**
     * 上传单个文件（字段名 file）
     */
    public static Call<String> uploadFile(String filePath,
                                          BiConsumer<Call<String>, HHSoftBaseResponse<GalleryUploadImageNetInfo>> successCallBack,
                                          BiConsumer<Call<String>, Throwable> failureCallBack) {
        // A single-entry map keyed "file" with no index, unlike uploadMultipartFile, whose keys
        // start at file0.
        LinkedHashMap<String, String> fileMap = new LinkedHashMap<>();
        fileMap.put("file", filePath);
        // This request overload takes the file map right after params. JSON_OBJECT gives one
        // GalleryUploadImageNetInfo for the one file.
        return request(BaseNetworkUtils.JSON_OBJECT, GalleryUploadImageNetInfo.class, "uploadFile",
                params(), fileMap, successCallBack, failureCallBack);
    }

    /**
     * 上传多个文件（字段名 file0…fileN，按列表顺序）；元素为本地路径或 GalleryUploadImageInfo
     */
    public static Call<String> uploadMultipartFile(List<?> fileList,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse<List<GalleryUploadImageNetInfo>>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The model is the same as in uploadFile, but JSON_ARRAY makes the callback receive a
        // List<GalleryUploadImageNetInfo>. Two paths produce fields file0 and file1, and a null
        // list sends an empty file map.
        return request(BaseNetworkUtils.JSON_ARRAY, GalleryUploadImageNetInfo.class, "uploadMultipartFile",
                params(), files("file", fileList), successCallBack, failureCallBack);
    }

    /* ---------------- 内容页 ---------------- */

    /**
     * 平台公告列表：即不带 groupId 的组公告请求
     */
    public static Call<String> getNoticeList(String pageIndex, String pageSize,
                                             BiConsumer<Call<String>, HHSoftBaseResponse<List<NoticeInfo>>> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // No request is built here. The call forwards to GroupDataManager.getNoticeList with null
        // as its first argument and returns that method's Call, so paging and callbacks behave
        // exactly as they do there.
        return GroupDataManager.getNoticeList(null, pageIndex, pageSize, successCallBack, failureCallBack);
    }

    /**
     * 说明页内容（1 用户协议，2 隐私政策，14 关于我们，15 注销须知），调用方读取 result
     */
    public static Call<String> getHelperInfo(String explainId,
                                             BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The reply is not parsed into a model because the mode is NONE and the class is null.
        // explainId goes as a string, such as "14".
        return request(BaseNetworkUtils.NONE, null, "getHelperInfo",
                params("explainId", explainId), successCallBack, failureCallBack);
    }

    /**
     * 启动页图片
     */
    public static Call<String> getStartpageInfo(String type,
                                                BiConsumer<Call<String>, HHSoftBaseResponse<CustomInfo>> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // type is passed through unchanged, and the reply is parsed as one CustomInfo.
        return request(BaseNetworkUtils.JSON_OBJECT, CustomInfo.class, "getStartpageInfo",
                params("type", type), successCallBack, failureCallBack);
    }

    /**
     * 注销账号须知
     */
    public static Call<String> getLogingOffInfo(BiConsumer<Call<String>, HHSoftBaseResponse<List<CancelAccountInfo>>> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Takes no input and returns the notes as a List<CancelAccountInfo>.
        return request(BaseNetworkUtils.JSON_ARRAY, CancelAccountInfo.class, "getLogingOffInfo",
                params(), successCallBack, failureCallBack);
    }

    /**
     * 注销账号
     */
    public static Call<String> loggedOffAccount(String userId,
                                                BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Only userId is sent, and the callback sees a bare HHSoftBaseResponse with no parsed
        // model.
        return request(BaseNetworkUtils.NONE, null, "loggedOffAccount",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 意见反馈，图片字段名 image0…imageN
     */
    public static Call<String> addFeedback(String content, String feedbackType, List<?> images, String loginName, String phone,
                                           BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                           BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Text fields go through params and pictures through files("image", images). Two pictures
        // add image0 and image1; a null or empty list adds no file fields.
        return request(BaseNetworkUtils.NONE, null, "addFeedback",
                params("content", content, "feedbackType", feedbackType, "loginName", loginName, "phone", phone),
                files("image", images), successCallBack, failureCallBack);
    }

    /* ---------------- 银行卡、提现、收入 ---------------- */

    /**
     * 银行名称列表
     */
    public static Call<String> getBankNameList(BiConsumer<Call<String>, HHSoftBaseResponse<List<BankInfo>>> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Takes no input; each entry of the reply is parsed as a BankInfo.
        return request(BaseNetworkUtils.JSON_ARRAY, BankInfo.class, "getBankNameList",
                params(), successCallBack, failureCallBack);
    }

    /**
     * 我的银行卡（默认卡在前）
     */
    public static Call<String> getUserBankCardList(String pageIndex, String pageSize, String userId,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse<List<UserBankCardInfo>>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Paging arguments are strings passed as given. The order of cards in the list comes from
        // the server reply, not from this code.
        return request(BaseNetworkUtils.JSON_ARRAY, UserBankCardInfo.class, "getUserBankCardList",
                params("pageIndex", pageIndex, "pageSize", pageSize, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 添加银行卡
     */
    public static Call<String> addUserBankCard(String bankName, String cardNumber, String isDefault, String masterName,
                                               String openingBankName, String userId, String verifyCode,
                                               BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // verifyCode travels in the same request as the card data. isDefault is a string flag that
        // is not checked here.
        return request(BaseNetworkUtils.NONE, null, "addUserBankCard",
                params("bankName", bankName, "cardNumber", cardNumber, "isDefault", isDefault, "masterName", masterName,
                        "openingBankName", openingBankName, "userId", userId, "verifyCode", verifyCode),
                successCallBack, failureCallBack);
    }

    /**
     * 设置或取消默认银行卡
     */
    public static Call<String> setUserBankCardStatus(String isDefault, String userCardId, String userId,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Uses the same isDefault key as addUserBankCard. userCardId selects the card and userId
        // its owner.
        return request(BaseNetworkUtils.NONE, null, "setUserBankCardStatus",
                params("isDefault", isDefault, "userCardId", userCardId, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 删除银行卡
     */
    public static Call<String> deleteUserBankCard(String userCardId, String userId,
                                                  BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                  BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Sends only the two identifiers and parses no model from the reply.
        return request(BaseNetworkUtils.NONE, null, "deleteUserBankCard",
                params("userCardId", userCardId, "userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 提现页信息（手续费率、提示）
     */
    public static Call<String> getWithdrawInfo(String userId,
                                               BiConsumer<Call<String>, HHSoftBaseResponse<WithdrawalPageInfo>> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Parsed as one WithdrawalPageInfo for the given userId.
        return request(BaseNetworkUtils.JSON_OBJECT, WithdrawalPageInfo.class, "getWithdrawInfo",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 申请提现
     */
    public static Call<String> addWithdrawInfo(String userCardId, String userId, String withdrawMoney,
                                               BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // withdrawMoney is a string, so any rounding or formatting of the amount must happen
        // before this call.
        return request(BaseNetworkUtils.NONE, null, "addWithdrawInfo",
                params("userCardId", userCardId, "userId", userId, "withdrawMoney", withdrawMoney),
                successCallBack, failureCallBack);
    }

    /**
     * 提现记录
     */
    public static Call<String> getWithdrawInfoList(String pageIndex, String pageSize, String userId,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse<List<WithdrawalInfoTemp>>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Each record is parsed as a WithdrawalInfoTemp, the same model getCanWithdrawOrderList
        // uses.
        return request(BaseNetworkUtils.JSON_ARRAY, WithdrawalInfoTemp.class, "getWithdrawInfoList",
                params("pageIndex", pageIndex, "pageSize", pageSize, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 可领取佣金的订单（注意纬度在前）
     */
    public static Call<String> getCanWithdrawOrderList(String lat, String lng, String pageIndex, String pageSize, String userId,
                                                       BiConsumer<Call<String>, HHSoftBaseResponse<List<WithdrawalInfoTemp>>> successCallBack,
                                                       BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Both coordinates are sent as strings under the explicit keys lat and lng. The server
        // therefore sees them by name whatever the Java argument order.
        return request(BaseNetworkUtils.JSON_ARRAY, WithdrawalInfoTemp.class, "getCanWithdrawOrderList",
                params("lat", lat, "lng", lng, "pageIndex", pageIndex, "pageSize", pageSize, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 领取订单佣金，repairIds 以逗号分隔
     */
    public static Call<String> updateWithdrawOrder(String repairIds, String userId,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // repairIds is one string, so claiming orders 11 and 12 means passing "11,12".
        return request(BaseNetworkUtils.NONE, null, "updateWithdrawOrder",
                params("repairIds", repairIds, "userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 收入明细（注意结束日期在前）；调用方把结果赋给 Call&lt;HHSoftBaseResponse&gt;，故返回原始 Call
     */
    public static Call getAccountChangeInfoList(String endTime, String pageIndex, String pageSize, String startTime, String userId,
                                                BiConsumer<Call<String>, HHSoftBaseResponse<UserAccountChangeInfo>> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The keys are sent in argument order, so endTime precedes startTime. The reply is a
        // single UserAccountChangeInfo object, not a list.
        return request(BaseNetworkUtils.JSON_OBJECT, UserAccountChangeInfo.class, "getAccountChangeInfoList",
                params("endTime", endTime, "pageIndex", pageIndex, "pageSize", pageSize, "startTime", startTime,
                        "userId", userId), successCallBack, failureCallBack);
    }

    /* ---------------- 工人订单流程 ---------------- */

    /**
     * 首页：待抢订单、各数量、故障类型、公告、在线状态；pageSize 为 0 时只要数量
     *
     * @param typeIds   故障类型，逗号分隔，0 不限
     * @param orderType 0 距离优先，1 价格优先
     */
    public static Call<String> homeIndex(String lng, String lat, String pageIndex, String pageSize, String userId,
                                         String typeIds, String orderType,
                                         BiConsumer<Call<String>, HHSoftBaseResponse<MainPageInfo>> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Here lng precedes lat, the opposite of getCanWithdrawOrderList. Since every value is
        // keyed by name, only the Java argument order differs. The reply is one MainPageInfo.
        return request(BaseNetworkUtils.JSON_OBJECT, MainPageInfo.class, "homeIndex",
                params("lng", lng, "lat", lat, "pageIndex", pageIndex, "pageSize", pageSize, "userId", userId,
                        "typeIds", typeIds, "orderType", orderType), successCallBack, failureCallBack);
    }

    /**
     * 排队中、进行中、已完成订单共用的请求；startTime、endTime 为 null 时不发送
     */
    private static Call<String> orderList(String methodName, String lng, String lat, String pageIndex, String pageSize,
                                          String typeIds, String userId, String startTime, String endTime, String mark,
                                          BiConsumer<Call<String>, HHSoftBaseResponse<OrderInfo>> successCallBack,
                                          BiConsumer<Call<String>, Throwable> failureCallBack) {
        // methodName is the only difference between the three list endpoints. All ten keys are
        // always handed to params, and the reply is a single OrderInfo rather than a list.
        return request(BaseNetworkUtils.JSON_OBJECT, OrderInfo.class, methodName,
                params("lng", lng, "lat", lat, "pageIndex", pageIndex, "pageSize", pageSize, "typeIds", typeIds,
                        "userId", userId, "startTime", startTime, "endTime", endTime, "mark", mark),
                successCallBack, failureCallBack);
    }

    /**
     * 排队中的订单（count + list）
     */
    public static Call<String> getQueueOrderList(String lng, String lat, String pageIndex, String pageSize, String typeIds,
                                                 String userId, String mark,
                                                 BiConsumer<Call<String>, HHSoftBaseResponse<OrderInfo>> successCallBack,
                                                 BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The queue list has no date range, so startTime and endTime are passed as null.
        return orderList("getQueueOrderList", lng, lat, pageIndex, pageSize, typeIds, userId, null, null, mark,
                successCallBack, failureCallBack);
    }

    /**
     * 进行中的订单（count + list）
     */
    public static Call<String> getToDoOrderList(String lng, String lat, String pageIndex, String pageSize, String typeIds,
                                                String userId, String mark,
                                                BiConsumer<Call<String>, HHSoftBaseResponse<OrderInfo>> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Identical to getQueueOrderList apart from the server method name; the dates are null
        // here too.
        return orderList("getToDoOrderList", lng, lat, pageIndex, pageSize, typeIds, userId, null, null, mark,
                successCallBack, failureCallBack);
    }

    /**
     * 已完成的订单（count + list），结束日期不含
     */
    public static Call<String> getDoneOrderList(String lng, String lat, String pageIndex, String pageSize, String typeIds,
                                                String userId, String startTime, String endTime, String mark,
                                                BiConsumer<Call<String>, HHSoftBaseResponse<OrderInfo>> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // This is the only wrapper that forwards startTime and endTime instead of null.
        return orderList("getDoneOrderList", lng, lat, pageIndex, pageSize, typeIds, userId, startTime, endTime, mark,
                successCallBack, failureCallBack);
    }

    /**
     * 订单详情
     */
    public static Call<String> getOrderDetail(String lng, String lat, String repairId, String userId,
                                              BiConsumer<Call<String>, HHSoftBaseResponse<OrderInfo>> successCallBack,
                                              BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The caller's location goes with the detail request, lng first, and the reply is parsed
        // as one OrderInfo.
        return request(BaseNetworkUtils.JSON_OBJECT, OrderInfo.class, "getOrderDetail",
                params("lng", lng, "lat", lat, "repairId", repairId, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 抢单（加入排队）
     */
    public static Call<String> addOrderQueue(String userId, String repairId,
                                             BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // This and cancelOrderQueue take userId then repairId and send the same two keys; only the
        // method name differs.
        return request(BaseNetworkUtils.NONE, null, "addOrderQueue",
                params("userId", userId, "repairId", repairId), successCallBack, failureCallBack);
    }

    /**
     * 取消排队（或删除抢单失败的记录）
     */
    public static Call<String> cancelOrderQueue(String userId, String repairId,
                                                BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Sends the same userId and repairId pair as addOrderQueue and parses no model.
        return request(BaseNetworkUtils.NONE, null, "cancelOrderQueue",
                params("userId", userId, "repairId", repairId), successCallBack, failureCallBack);
    }

    /**
     * 申请放弃订单，图片字段名 image0…imageN
     */
    public static Call<String> updateOrderForRefuse(String giveUpReason, List<?> images, String remark, String repairId,
                                                    String userId,
                                                    BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                    BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Text goes through params and pictures through files with prefix "image". Three photos
        // therefore arrive as image0, image1 and image2.
        return request(BaseNetworkUtils.NONE, null, "updateOrderForRefuse",
                params("giveUpReason", giveUpReason, "remark", remark, "repairId", repairId, "userId", userId),
                files("image", images), successCallBack, failureCallBack);
    }

    /**
     * 撤回放弃申请
     */
    public static Call<String> CancelUpdateOrderForRefuse(String userId, String repairId,
                                                          BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                          BiConsumer<Call<String>, Throwable> failureCallBack) {
        // The server method string starts lower-case, cancelUpdateOrderForRefuse, while the Java
        // method starts upper-case. Callers use the Java name, and the server only ever sees the
        // string.
        return request(BaseNetworkUtils.NONE, null, "cancelUpdateOrderForRefuse",
                params("userId", userId, "repairId", repairId), successCallBack, failureCallBack);
    }

    /**
     * 放弃原因列表
     */
    public static Call<String> getOrderGiveUpReasonList(BiConsumer<Call<String>, HHSoftBaseResponse<List<GiveUpOrderReasonInfo>>> successCallBack,
                                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Takes no input; each reason is parsed as a GiveUpOrderReasonInfo.
        return request(BaseNetworkUtils.JSON_ARRAY, GiveUpOrderReasonInfo.class, "getOrderGiveUpReasonList",
                params(), successCallBack, failureCallBack);
    }

    /**
     * 上门签到
     *
     * @param signGallery 签到图片（GalleryUploadImageInfo.getGalleryUploadImageString 的结果）
     */
    public static Call<String> addOrderSign(String userId, String repairId, String remark, String signGallery,
                                            BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                            BiConsumer<Call<String>, Throwable> failureCallBack) {
        // signGallery is one string field, so unlike updateOrderForDone this call sends no
        // multipart files.
        return request(BaseNetworkUtils.NONE, null, "addOrderSign",
                params("userId", userId, "repairId", repairId, "remark", remark, "signGallery", signGallery),
                successCallBack, failureCallBack);
    }

    /**
     * 签到短信验证码
     */
    public static Call<String> signSms(String repairId,
                                       BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                       BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Only repairId is sent; no user or phone field is added here.
        return request(BaseNetworkUtils.NONE, null, "signSms",
                params("repairId", repairId), successCallBack, failureCallBack);
    }

    /**
     * 校验签到短信验证码
     */
    public static Call<String> signSmsVerify(String repairId, String verifyCode,
                                             BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Sends the code together with repairId and parses no model, so the callback decides from
        // the bare response.
        return request(BaseNetworkUtils.NONE, null, "signSmsVerify",
                params("repairId", repairId, "verifyCode", verifyCode), successCallBack, failureCallBack);
    }

    /**
     * 确认完工，图片字段名 image0…imageN
     */
    public static Call<String> updateOrderForDone(String remark, List<?> images, String repairId, String userId,
                                                  BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                  BiConsumer<Call<String>, Throwable> failureCallBack) {
        // remark, repairId and userId go as fields, and pictures are numbered from image0. An
        // empty list completes the order with no file fields.
        return request(BaseNetworkUtils.NONE, null, "updateOrderForDone",
                params("remark", remark, "repairId", repairId, "userId", userId),
                files("image", images), successCallBack, failureCallBack);
    }

    /**
     * 补充资料，图片字段名 image0…imageN
     */
    public static Call<String> centerApproveAddSug(String remark, List<?> images, String repairId, String userId,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Same shape as updateOrderForDone: identical keys and file prefix, with only the server
        // method name differing.
        return request(BaseNetworkUtils.NONE, null, "centerApproveAddSug",
                params("remark", remark, "repairId", repairId, "userId", userId),
                files("image", images), successCallBack, failureCallBack);
    }

    /* ---------------- 转单 ---------------- */

    /**
     * 本组全部成员
     */
    public static Call<String> groupUser(String groupId,
                                         BiConsumer<Call<String>, HHSoftBaseResponse<List<OrderRedeployInfo>>> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // groupId alone selects the members, and each member is parsed as an OrderRedeployInfo.
        return request(BaseNetworkUtils.JSON_ARRAY, OrderRedeployInfo.class, "groupUser",
                params("groupId", groupId), successCallBack, failureCallBack);
    }

    /**
     * 转单给其他工人
     *
     * @param userId     接单工人
     * @param nickName   当前用户昵称
     * @param toNickName 接单工人昵称
     */
    public static Call<String> transferOrder(String repairId, String userId, String nickName, String toNickName,
                                             BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // userId here names the receiving worker, not the caller. In the fields sent, the caller
        // appears only through nickName.
        return request(BaseNetworkUtils.NONE, null, "transferOrder",
                params("repairId", repairId, "userId", userId, "nickName", nickName, "toNickName", toNickName),
                successCallBack, failureCallBack);
    }

    /**
     * 短信通知接单工人
     */
    public static Call<String> transferOrderSMS(String repairId, String userId, String typeName,
                                                BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // typeName is passed through unchanged. Nothing in this method links it to transferOrder
        // beyond the shared repairId and userId keys.
        return request(BaseNetworkUtils.NONE, null, "transferOrderSMS",
                params("repairId", repairId, "userId", userId, "typeName", typeName),
                successCallBack, failureCallBack);
    }

    /* ---------------- 状态与设备 ---------------- */

    /**
     * 上下班（1 上班，0 下班）
     */
    public static Call<String> modifyWorkStatus(String workStatus,
                                                BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Only workStatus is sent; this method adds no userId, so the request carries no field
        // naming the user.
        return request(BaseNetworkUtils.NONE, null, "modifyWorkStatus",
                params("workStatus", workStatus), successCallBack, failureCallBack);
    }

    /**
     * 修改在线状态（调用方在 userId 位置传入登录名）
     */
    public static Call<String> updateUserOnLineStatus(String userId, String isOnline,
                                                      BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                      BiConsumer<Call<String>, Throwable> failureCallBack) {
        // isOnline is a string flag passed through unchanged.
        return request(BaseNetworkUtils.NONE, null, "updateUserOnLineStatus",
                params("userId", userId, "isOnline", isOnline), successCallBack, failureCallBack);
    }

    /**
     * 绑定推送 clientId
     */
    public static Call<String> updateDeviceState(String userId, String clientId,
                                                 BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                 BiConsumer<Call<String>, Throwable> failureCallBack) {
        // clientId and userId are sent on every call. Nothing here skips sending an id that has
        // not changed.
        return request(BaseNetworkUtils.NONE, null, "updateDeviceState",
                params("userId", userId, "clientId", clientId), successCallBack, failureCallBack);
    }
}
