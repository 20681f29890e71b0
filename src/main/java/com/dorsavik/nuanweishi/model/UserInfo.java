/*
 * Holds one user's profile, review state, work state and a nested Token, with nearly every value
 * kept as a string. GroupAuditUserInfo reuses this type for its page of users awaiting review.
 * Flags such as sex, approveStatus and workStatus are text codes, so checks compare strings rather
 * than numbers. isPrincipal is the only primitive and defaults to false, while token and the
 * gallery list stay null until set.
 */
package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
    private String userId;//用户ID
    private String loginName;//登录名（手机号）
    private String nickName;//昵称
    private String headImg;//头像
    /**
     * Any value other than "1" or "2", null included, matches neither code.
     */
    private String sex;//1：男 2：女
    private String birthday;//生日
    /**
     * Kept as text so every character survives exactly; do not parse it as a number.
     */
    private String idNumber;//身份证号
    private String groupId;//分组ID
    /**
     * The codes arrive as text, so a range check needs parsing first, and Integer.parseInt throws
     * NumberFormatException on null or empty input.
     */
    private String approveStatus;//审核状态 1-4
    private String approveRemark;//审核备注
    private String forbidStatus;//禁止接单状态
    /**
     * Kept alongside forbidStatus as text; nothing here compares it with the current time.
     */
    private String forbidEndTime;//禁止接单结束时间
    /**
     * Deposit amount as text; currencyMicrometerRounded("100") in DecimalUtils returns "100.00".
     */
    private String deposit;//押金
    private String frontImg;//身份证正面
    private String backImg;//身份证反面
    private String userMark;//个人介绍
    /**
     * This flag uses "1" and "0", unlike sex, which uses "1" and "2".
     */
    private String workStatus;//1：上班 0：下班
    private String lastLoginTime;//最后登录时间
    /**
     * Parse before incrementing, since string concatenation turns "9" + 1 into "91".
     */
    private String unreadCount;//未读消息数
    /**
     * The accessors are named getIsPrincipal and setIsPrincipal rather than isPrincipal(), which
     * matters to any code that finds properties by accessor name.
     */
    private boolean isPrincipal;//是否是负责人
    /**
     * Nested holder for the login token; getToken().getToken() reads the raw string and throws
     * NullPointerException when no Token has been set.
     */
    private Token token;//令牌
    private List<CustomInfo> userGalleryInfoEntityList;//个人图库

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveRemark() {
        return approveRemark;
    }

    public void setApproveRemark(String approveRemark) {
        this.approveRemark = approveRemark;
    }

    public String getForbidStatus() {
        return forbidStatus;
    }

    public void setForbidStatus(String forbidStatus) {
        this.forbidStatus = forbidStatus;
    }

    public String getForbidEndTime() {
        return forbidEndTime;
    }

    public void setForbidEndTime(String forbidEndTime) {
        this.forbidEndTime = forbidEndTime;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getFrontImg() {
        return frontImg;
    }

    public void setFrontImg(String frontImg) {
        this.frontImg = frontImg;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getUserMark() {
        return userMark;
    }

    public void setUserMark(String userMark) {
        this.userMark = userMark;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public List<CustomInfo> getUserGalleryInfoEntityList() {
        return userGalleryInfoEntityList;
    }

    public void setUserGalleryInfoEntityList(List<CustomInfo> userGalleryInfoEntityList) {
        this.userGalleryInfoEntityList = userGalleryInfoEntityList;
    }

    public boolean getIsPrincipal() {
        return isPrincipal;
    }

    public void setIsPrincipal(boolean isPrincipal) {
        this.isPrincipal = isPrincipal;
    }

    /**
     * 登录令牌
     */
    public static class Token {
        private String token;//令牌

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
