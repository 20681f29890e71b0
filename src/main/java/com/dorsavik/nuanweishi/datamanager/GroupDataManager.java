/*
 * Static wrappers over the group leader's server methods. Each one builds its parameters with
 * params, names the server method by string, passes both to request and returns the resulting
 * Call. The parse mode and class must match the callback's type: JSON_OBJECT with a class yields
 * HHSoftBaseResponse of that class, JSON_ARRAY yields a List of it, and NONE with a null class
 * leaves the response untyped. Results arrive only through the two callbacks, and every null
 * argument is left out of the request rather than sent empty.
 */
package com.dorsavik.nuanweishi.datamanager;

import com.dorsavik.nuanweishi.model.BugTypeInfo;
import com.dorsavik.nuanweishi.model.GroupAuditUserInfo;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.model.GroupOrderNumberInfo;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;
import com.dorsavik.nuanweishi.model.ManagerNodeInfo;
import com.dorsavik.nuanweishi.model.NoticeInfo;
import com.zenvirix.datamanager.BaseNetworkUtils;
import com.zenvirix.hhsoftsdkkit.model.HHSoftBaseResponse;

import java.util.List;

import io.reactivex.functions.BiConsumer;
import retrofit2.Call;

import static com.dorsavik.nuanweishi.datamanager.ApiRequest.params;
import static com.dorsavik.nuanweishi.datamanager.ApiRequest.request;

/**
 * 小组负责人（组长）使用的接口：订单、工人、审核、公告
 */
public class GroupDataManager {

    /**
     * 各状态订单数量
     */
    public static Call<String> numberOfOrdersInDifferentStatus(String groupId,
                                                               BiConsumer<Call<String>, HHSoftBaseResponse<GroupOrderNumberInfo>> successCallBack,
                                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // groupId is the only parameter, so a null groupId sends a request with none of its own.
        // The returned Call lets the caller cancel the request, for example when its screen
        // closes.
        return request(BaseNetworkUtils.JSON_OBJECT, GroupOrderNumberInfo.class, "numberOfOrdersInDifferentStatus",
                params("groupId", groupId), successCallBack, failureCallBack);
    }

    /**
     * 按状态查询本组订单
     *
     * @param orderStatusList 订单状态，逗号分隔
     * @param dealType        1 加急，2 投诉，null 不限
     */
    public static Call<String> ordersInDifferentStatus(String orderStatusList, String dealType, String pageIndex, String pageSize,
                                                       BiConsumer<Call<String>, HHSoftBaseResponse<GroupOrderListInfo>> successCallBack,
                                                       BiConsumer<Call<String>, Throwable> failureCallBack) {
        // A null dealType drops the key, which is how the unrestricted case is expressed. For
        // example, "1" sends dealType=1 alongside the status list and paging values.
        return request(BaseNetworkUtils.JSON_OBJECT, GroupOrderListInfo.class, "ordersInDifferentStatus",
                params("orderStatusList", orderStatusList, "dealType", dealType, "pageIndex", pageIndex,
                        "pageSize", pageSize), successCallBack, failureCallBack);
    }

    /**
     * 待组长审核的订单
     */
    public static Call<String> reviewOrder(String pageIndex, String pageSize,
                                           BiConsumer<Call<String>, HHSoftBaseResponse<List<GroupOrderListInfo.GroupOrderInfo>>> successCallBack,
                                           BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Unlike the other order queries, this sends no group or status, only paging. The array
        // parse hands back a List of the inner GroupOrderInfo.
        return request(BaseNetworkUtils.JSON_ARRAY, GroupOrderListInfo.GroupOrderInfo.class, "reviewOrder",
                params("pageIndex", pageIndex, "pageSize", pageSize), successCallBack, failureCallBack);
    }

    /**
     * 组长审核订单
     *
     * @param type         0 驳回，1 同意，2 结束
     * @param rewardAmount 奖惩金额
     */
    public static Call<String> centerAudit(String repairId, String type, String rewardAmount, String reason, String remark,
                                           BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                           BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Uses NONE with a null class, so only success or failure is reported. On a rejection
        // without a remark, remark is null and only the other four keys are sent.
        return request(BaseNetworkUtils.NONE, null, "centerAudit",
                params("repairId", repairId, "type", type, "rewardAmount", rewardAmount, "reason", reason,
                        "remark", remark), successCallBack, failureCallBack);
    }

    /**
     * 本组历史订单查询
     */
    public static Call<String> queryOrdersInTheGroup(String groupId, String businessId, String followUpCall, String userName,
                                                     String typeIds, String estateName, String urgent, String dispatchType,
                                                     String orderStatusList, String startTime, String endTime,
                                                     String pageIndex, String pageSize,
                                                     BiConsumer<Call<String>, HHSoftBaseResponse<GroupOrderListInfo>> successCallBack,
                                                     BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Takes thirteen optional filters, and each null one is omitted, so a query with only
        // groupId and paging sends three keys. Keys and values must strictly alternate, because
        // one missing value shifts every later pair.
        return request(BaseNetworkUtils.JSON_OBJECT, GroupOrderListInfo.class, "queryOrdersInTheGroup",
                params("groupId", groupId, "businessId", businessId, "followUpCall", followUpCall, "userName", userName,
                        "typeIds", typeIds, "estateName", estateName, "urgent", urgent, "dispatchType", dispatchType,
                        "orderStatusList", orderStatusList, "startTime", startTime, "endTime", endTime,
                        "pageIndex", pageIndex, "pageSize", pageSize), successCallBack, failureCallBack);
    }

    /**
     * 全部故障类型
     */
    public static Call<String> queryAllFaultTypes(BiConsumer<Call<String>, HHSoftBaseResponse<List<BugTypeInfo>>> successCallBack,
                                                  BiConsumer<Call<String>, Throwable> failureCallBack) {
        // params() with no arguments still returns a new, empty, writable map, so networkRequest
        // can add its own entries to it.
        return request(BaseNetworkUtils.JSON_ARRAY, BugTypeInfo.class, "queryAllFaultTypes",
                params(), successCallBack, failureCallBack);
    }

    /**
     * 把待抢订单直接派给工人
     */
    public static Call<String> transferWithGrabOrders(String repairId, String userId,
                                                      BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                      BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Sends only the two ids. Compare transferToNewOrder, which resends every order field so
        // that a new order can be built from them.
        return request(BaseNetworkUtils.NONE, null, "transferWithGrabOrders",
                params("repairId", repairId, "userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 用原订单信息生成新订单并派给工人，订单的每个字段作为一个参数
     */
    public static Call<String> transferToNewOrder(GroupOrderListInfo.GroupOrderInfo order, String userId,
                                                  BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                                  BiConsumer<Call<String>, Throwable> failureCallBack) {
        // order must not be null, because its getters run before the request is built. Each null
        // getter result is dropped, so the server receives only the fields the order actually
        // holds, with userId appended last.
        return request(BaseNetworkUtils.NONE, null, "transferToNewOrder",
                params("repairId", order.getRepairId(), "withdrawStatus", order.getWithdrawStatus(),
                        "urgent", order.getUrgent(), "appointmentTime", order.getAppointmentTime(),
                        "businessId", order.getBusinessId(), "customerName", order.getCustomerName(),
                        "estateId", order.getEstateId(), "estateName", order.getEstateName(),
                        "estateAddress", order.getEstateAddress(), "customerId", order.getCustomerId(),
                        "estateLat", order.getEstateLat(), "estateLng", order.getEstateLng(),
                        "typeId", order.getTypeId(), "bugDetail", order.getBugDetail(),
                        "followUpCall", order.getFollowUpCall(), "incomingCall", order.getIncomingCall(),
                        "typeName", order.getTypeName(), "userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 工人列表
     *
     * @param isAdd   true 查询可加入本组的工人，false 查询本组工人（发送 "1"/"0"）
     * @param lng     中心点经度
     * @param lat     中心点纬度
     * @param beginLng 地图可视范围
     */
    public static Call<String> userList(String groupId, String nickName, String loginName, boolean isAdd, String approveStatus,
                                        String orderBy, String orderSort, String lng, String lat,
                                        String beginLng, String endLng, String beginLat, String endLat,
                                        String pageIndex, String pageSize,
                                        BiConsumer<Call<String>, HHSoftBaseResponse<GroupWorkerManagerInfo>> successCallBack,
                                        BiConsumer<Call<String>, Throwable> failureCallBack) {
        // isAdd is turned into "1" or "0" and is therefore always sent. The centre point and the
        // four bounding values are each dropped when null, so a plain list query sends no map
        // area.
        return request(BaseNetworkUtils.JSON_OBJECT, GroupWorkerManagerInfo.class, "userList",
                params("groupId", groupId, "nickName", nickName, "loginName", loginName, "isAdd", isAdd ? "1" : "0",
                        "approveStatus", approveStatus, "orderBy", orderBy, "orderSort", orderSort,
                        "lng", lng, "lat", lat, "beginLng", beginLng, "endLng", endLng,
                        "beginLat", beginLat, "endLat", endLat, "pageIndex", pageIndex, "pageSize", pageSize), successCallBack, failureCallBack);
    }

    /**
     * 把工人加入本组
     */
    public static Call<String> addUserToGroup(String userId,
                                              BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                              BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Adds one worker by id; no group id is passed, unlike the queries that take groupId.
        return request(BaseNetworkUtils.NONE, null, "addUserToGroup",
                params("userId", userId), successCallBack, failureCallBack);
    }

    /**
     * 把工人移出本组，userIds 以逗号分隔
     */
    public static Call<String> remoteUserGroup(String userIds,
                                               BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                               BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Several workers go in one request as a single comma-separated userIds string, for
        // example "12,15".
        return request(BaseNetworkUtils.NONE, null, "remoteUserGroup",
                params("userIds", userIds), successCallBack, failureCallBack);
    }

    /**
     * 待审核的工人，userId 为空时不限
     */
    public static Call<String> selectPengindReviewTbUser(String pageIndex, String pageSize, String userId,
                                                         BiConsumer<Call<String>, HHSoftBaseResponse<GroupAuditUserInfo>> successCallBack,
                                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Only a null userId is omitted; an empty string is still sent as the value.
        return request(BaseNetworkUtils.JSON_OBJECT, GroupAuditUserInfo.class, "selectPengindReviewTbUser",
                params("pageIndex", pageIndex, "pageSize", pageSize, "userId", userId),
                successCallBack, failureCallBack);
    }

    /**
     * 审核工人资料
     *
     * @param pass  通过为 true（发送 "1"/"0"）
     * @param level 工人等级
     */
    public static Call<String> shenheUser(boolean pass, String opinion, String userId, String level,
                                          BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                          BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Besides the always-present pass flag, opinion, userId and level are each omitted when
        // null.
        return request(BaseNetworkUtils.NONE, null, "shenheUser",
                params("pass", pass ? "1" : "0", "opinion", opinion, "userId", userId, "level", level),
                successCallBack, failureCallBack);
    }

    /**
     * 本组公告列表（最新的在前）
     */
    public static Call<String> getNoticeList(String groupId, String pageIndex, String pageSize,
                                             BiConsumer<Call<String>, HHSoftBaseResponse<List<NoticeInfo>>> successCallBack,
                                             BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Uses the array parse, so the callback receives a List of NoticeInfo for the requested
        // page.
        return request(BaseNetworkUtils.JSON_ARRAY, NoticeInfo.class, "getNoticeList",
                params("groupId", groupId, "pageIndex", pageIndex, "pageSize", pageSize),
                successCallBack, failureCallBack);
    }

    /**
     * 发布公告
     */
    public static Call<String> addNotice(String groupId, String noticeTitle, String noticeContent,
                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Title and content are sent as plain parameters, and a null one is left out rather than
        // sent empty.
        return request(BaseNetworkUtils.NONE, null, "addNotice",
                params("groupId", groupId, "noticeTitle", noticeTitle, "noticeContent", noticeContent),
                successCallBack, failureCallBack);
    }

    /**
     * 删除公告
     */
    public static Call<String> delNotice(String noticeId,
                                         BiConsumer<Call<String>, HHSoftBaseResponse> successCallBack,
                                         BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Deletes by noticeId alone; no group id is sent.
        return request(BaseNetworkUtils.NONE, null, "delNotice",
                params("noticeId", noticeId), successCallBack, failureCallBack);
    }

    /**
     * 本组动态
     */
    public static Call<String> workerGroupDynamics(String groupId, String pageIndex, String pageSize,
                                                   BiConsumer<Call<String>, HHSoftBaseResponse<List<ManagerNodeInfo>>> successCallBack,
                                                   BiConsumer<Call<String>, Throwable> failureCallBack) {
        // Uses the array parse into a List of ManagerNodeInfo for one page of the group's
        // activity.
        return request(BaseNetworkUtils.JSON_ARRAY, ManagerNodeInfo.class, "workerGroupDynamics",
                params("groupId", groupId, "pageIndex", pageIndex, "pageSize", pageSize),
                successCallBack, failureCallBack);
    }
}
