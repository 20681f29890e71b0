/*
 * Describes a group member that an order can be reassigned to, with every status flag kept as a
 * string, and supplies orderByOnline to sort online members first. The comparator turns each
 * isOnline into a rank, 0 for "1" and 1 for anything else including null, then subtracts the
 * ranks, so it only ever returns -1, 0 or 1.
 */
package com.dorsavik.nuanweishi.model;

import java.util.Comparator;

/**
 * 可转派的组员
 */
public class OrderRedeployInfo {
    private String userId;//用户ID
    private String nickName;//昵称
    private String loginName;//登录名（手机号）
    private String headImg;//头像
    private String isOnline;//1：在线
    private String approveStatus;//审核状态
    private String forbidStatus;//1：禁止接单

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getForbidStatus() {
        return forbidStatus;
    }

    public void setForbidStatus(String forbidStatus) {
        this.forbidStatus = forbidStatus;
    }

    /**
     * 在线的排在前面，其余保持原有顺序
     */
    public static class orderByOnline implements Comparator<OrderRedeployInfo> {
        @Override
        public int compare(OrderRedeployInfo o1, OrderRedeployInfo o2) {
            // Calling equals on the literal "1" rather than on the field means a null isOnline
            // does not throw; it simply ranks as offline.
            int r1 = "1".equals(o1.getIsOnline()) ? 0 : 1;
            int r2 = "1".equals(o2.getIsOnline()) ? 0 : 1;
            // Subtracting 0/1 ranks cannot overflow. An online member against an offline one gives
            // 0 - 1 = -1, and equal ranks give 0, so a stable sort such as Collections.sort keeps
            // their original order.
            return r1 - r2;
        }
    }
}
