package com.dorsavik.nuanweishi.model;

import java.io.Serializable;
import java.util.List;

/**
 * This one type carries the income summary, the change list and the fields of a single change
 * record. Amounts are strings. Serializing it also needs every UserAccountChangeInfo in list, and
 * the list itself, to be Serializable, or writing the object throws.
 */
public class IncomePageInfo implements Serializable {

    private String userId;//用户id
    private String totalIncome;//总收益
    private String canWithdrawIncome;//可提现收益
    private String toApproveIncome;//待审批收益
    private String withdrawMoney;//收益提现
    /**
     * This field has no modifier, so it is package-private, unlike the other fields.
     */
    List<UserAccountChangeInfo> list;
    private String changeId;//变动ID
    private String changeTitle;//变动来源
    private String changeDetail;//变动详情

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
}
