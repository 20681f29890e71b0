/*
 * Holds either one change to a user's account balance or a summary of their income, with every
 * amount kept as text. The totals totalIncome, canWithdrawIncome and toApproveIncome sit beside
 * the per-change fields. The list field lets the same type carry many change records at once.
 */
package com.dorsavik.nuanweishi.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class's shape.
 * Adding, removing or retyping a field changes that id, and data written before the change then
 * fails to read back.
 */
public class UserAccountChangeInfo implements Serializable {
    private String changeId;
    private String userId;
    private String changeTitle;
    private String changeDetail;
    private String accountChangeFees;
    private String accountBalance;
    /**
     * Kept as a string, so whether an entry counts as income depends on the text a caller compares
     * against; nothing here converts it.
     */
    private String isIncome;
    private String changeType;
    private String withdrawId;
    private String remark;
    private String createTime;
    private String withdrawMoney;//待提现金额

    private String totalIncome;//总收益
    private String canWithdrawIncome;//可提现收益
    private String toApproveIncome;//待审核收益

    /**
     * For serialization to succeed, the List implementation stored here must itself be
     * serializable. Each element is another instance of this class and is written the same way.
     */
    private List<UserAccountChangeInfo> list;

    public List<UserAccountChangeInfo> getList() {
        return list;
    }

    public void setList(List<UserAccountChangeInfo> list) {
        this.list = list;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getCanWithdrawIncome() {
        return canWithdrawIncome;
    }

    public void setCanWithdrawIncome(String canWithdrawIncome) {
        this.canWithdrawIncome = canWithdrawIncome;
    }

    public String getToApproveIncome() {
        return toApproveIncome;
    }

    public void setToApproveIncome(String toApproveIncome) {
        this.toApproveIncome = toApproveIncome;
    }

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getChangeId() {
        return changeId;
    }

    public void setChangeId(String changeId) {
        this.changeId = changeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChangeTitle() {
        return changeTitle;
    }

    public void setChangeTitle(String changeTitle) {
        this.changeTitle = changeTitle;
    }

    public String getChangeDetail() {
        return changeDetail;
    }

    public void setChangeDetail(String changeDetail) {
        this.changeDetail = changeDetail;
    }

    public String getAccountChangeFees() {
        return accountChangeFees;
    }

    public void setAccountChangeFees(String accountChangeFees) {
        this.accountChangeFees = accountChangeFees;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getIsIncome() {
        return isIncome;
    }

    public void setIsIncome(String isIncome) {
        this.isIncome = isIncome;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(String withdrawId) {
        this.withdrawId = withdrawId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
