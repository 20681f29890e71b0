/*
 * Holds one withdrawal record as text. It joins fields named like those of OrderInfo, describing
 * the order, with the bank and account fields bankName, openingBankName, cardNumber and
 * withdrawAccount, plus dealState and remark. It also carries masterName and finishedDesc, which
 * OrderInfo lacks. isChecked starts as "0" until setIsChecked changes it. getDiscountOrderReward
 * is the only method here that turns stored text into a number.
 */
package com.dorsavik.nuanweishi.model;

import com.zenvirix.utils.TurnsUtils;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so any change to the set of fields changes the
 * JVM-derived id and stops data written in the earlier shape from reading back.
 */
public class WithdrawalInfoTemp implements Serializable {
    private String withdrawId;
    private String userId;
    private String withdrawStatus;
    /**
     * This text is what getDiscountOrderReward parses, so changing how it is filled changes the
     * number that method returns.
     */
    private String withdrawCash;
    private String repairId;
    private String customerName;
    private String masterName;
    private String estateName;
    private String estateLng;
    private String estateLat;
    private String distance;
    private String typeId;
    private String typeName;
    private String bugDetail;
    private String orderReward;
    private String orderStatus;
    private String giveUpStatus;

    private String queueStatus;
    private String queueCount;
    private String dispatchType;
    private String incomingCall;
    private String followUpCall;
    private String discount;

    private String createTime;
    private String updateTime;
    private String dispatchTime;
    private String approveTime;
    private String minOrderPeople;
    private String finishedDesc;

    private String bankName;
    private String openingBankName;
    /**
     * Kept as text, so leading zeros and long runs of digits survive unchanged, which a numeric
     * type would not guarantee.
     */
    private String cardNumber;
    private String dealState;
    private String remark;
    private String withdrawAccount;
    private String awardAmount;
    private String awardAmountDetail;
    /**
     * The only field with an initial value: an instance built with new reports "0" from
     * getIsChecked, while every other getter returns null until its field is set.
     */
    private String isChecked = "0";

    public String getRepairId() {
        return repairId;
    }

    public void setRepairId(String repairId) {
        this.repairId = repairId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEstateName() {
        return estateName;
    }

    public void setEstateName(String estateName) {
        this.estateName = estateName;
    }

    public String getEstateLng() {
        return estateLng;
    }

    public void setEstateLng(String estateLng) {
        this.estateLng = estateLng;
    }

    public String getEstateLat() {
        return estateLat;
    }

    public void setEstateLat(String estateLat) {
        this.estateLat = estateLat;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBugDetail() {
        return bugDetail;
    }

    public void setBugDetail(String bugDetail) {
        this.bugDetail = bugDetail;
    }

    public String getMinOrderPeople() {
        return minOrderPeople;
    }

    public void setMinOrderPeople(String minOrderPeople) {
        this.minOrderPeople = minOrderPeople;
    }

    public String getFinishedDesc() {
        return finishedDesc;
    }

    public void setFinishedDesc(String finishedDesc) {
        this.finishedDesc = finishedDesc;
    }

    public String getOrderReward() {
        return orderReward;
    }

    public void setOrderReward(String orderReward) {
        this.orderReward = orderReward;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getGiveUpStatus() {
        return giveUpStatus;
    }

    public void setGiveUpStatus(String giveUpStatus) {
        this.giveUpStatus = giveUpStatus;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public String getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(String queueCount) {
        this.queueCount = queueCount;
    }

    public String getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;
    }

    public String getIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(String incomingCall) {
        this.incomingCall = incomingCall;
    }

    public String getFollowUpCall() {
        return followUpCall;
    }

    public void setFollowUpCall(String followUpCall) {
        this.followUpCall = followUpCall;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(String withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

    public String getWithdrawCash() {
        return withdrawCash;
    }

    public void setWithdrawCash(String withdrawCash) {
        this.withdrawCash = withdrawCash;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(String withdrawId) {
        this.withdrawId = withdrawId;
    }

    public String getWithdrawAccount() {
        return withdrawAccount;
    }

    public void setWithdrawAccount(String withdrawAccount) {
        this.withdrawAccount = withdrawAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOpeningBankName() {
        return openingBankName;
    }

    public void setOpeningBankName(String openingBankName) {
        this.openingBankName = openingBankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Callers compare this as a string; "0" is the starting value, and any text set here replaces
     * it, including null.
     */
    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public String getAwardAmount() {
        return awardAmount;
    }

    public void setAwardAmount(String awardAmount) {
        this.awardAmount = awardAmount;
    }

    public String getAwardAmountDetail() {
        return awardAmountDetail;
    }

    public void setAwardAmountDetail(String awardAmountDetail) {
        this.awardAmountDetail = awardAmountDetail;
    }

    /**
     * Converts withdrawCash to a double through TurnsUtils.getDouble, passing 0 as the fallback
     * argument; for example, "12.50" gives 12.5. Only withdrawCash is read.
     */
    public double getDiscountOrderReward() {
        return TurnsUtils.getDouble(withdrawCash, 0);
    }
}
