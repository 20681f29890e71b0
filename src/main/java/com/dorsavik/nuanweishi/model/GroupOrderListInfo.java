/*
 * Models one page of group orders: total gives the overall count as text and list holds the
 * GroupOrderInfo rows for this page. Every order field is a String, so flags, coordinates, amounts
 * and times must be parsed by callers before any comparison or calculation. The only exception is
 * selected, a boolean that starts false on every new object and records a choice made on the
 * device. Lists and fields stay null until their setter runs, so callers need null checks before
 * reading them.
 */
package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * 分组工单分页
 */
public class GroupOrderListInfo {
    /**
     * The count is kept as text and can be larger than list's size, since list holds only one
     * page.
     */
    private String total;//总数
    /**
     * Stays null until setList runs, so check for null before iterating.
     */
    private List<GroupOrderInfo> list;//工单列表

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<GroupOrderInfo> getList() {
        return list;
    }

    public void setList(List<GroupOrderInfo> list) {
        this.list = list;
    }

    /**
     * 分组工单
     */
    public static class GroupOrderInfo {
        /**
         * The order identifier is text, so compare it with equals rather than ==.
         */
        private String repairId;//工单ID
        private String withdrawStatus;//提现状态
        /**
         * This flag is stored as text and this class gives it no meaning, so compare it against
         * the exact strings the sender uses.
         */
        private String urgent;//是否加急
        /**
         * The time is kept in whatever text form it arrives in; parse it with a matching format
         * before comparing or sorting by it.
         */
        private String appointmentTime;//预约时间
        private String businessId;//业务ID
        private String customerName;//客户姓名
        private String estateId;//小区ID
        private String estateName;//小区名称
        private String estateAddress;//小区地址
        private String customerId;//客户ID
        /**
         * Latitude and longitude are separate strings; parse both, for example with
         * Double.parseDouble, before using them as coordinates, and expect a null or empty value
         * to fail parsing.
         */
        private String estateLat;//小区纬度
        private String estateLng;//小区经度
        /**
         * typeId and typeName are set independently, so changing one does not update the other.
         */
        private String typeId;//故障类型ID
        private String bugDetail;//故障描述
        /**
         * Phone numbers are kept as strings, which preserves leading zeros and plus signs that a
         * numeric type would drop.
         */
        private String followUpCall;//跟进电话
        private String incomingCall;//来电号码
        private String typeName;//故障类型名称
        /**
         * Reward amount as text; DecimalUtils can format such strings, for example
         * currencyMicrometerNoSegmentationAndNoPoint("6.00") returns "6".
         */
        private String orderReward;//工单奖励
        private String createTime;//创建时间
        private String userName;//维修人员
        /**
         * Dispatch and status codes are plain text; no set of allowed values is enforced here.
         */
        private String dispatchType;//派单方式
        private String orderStatus;//工单状态
        /**
         * Withdrawal amount as text; currencyMicrometerRounded("12.349") would give "12.34",
         * because it truncates rather than rounds.
         */
        private String withdrawCash;//提现金额
        /**
         * Every new object starts unselected, and the flag changes only through setSelected.
         */
        private boolean selected = false;//本地选中状态

        public String getRepairId() {
            return repairId;
        }

        public void setRepairId(String repairId) {
            this.repairId = repairId;
        }

        public String getWithdrawStatus() {
            return withdrawStatus;
        }

        public void setWithdrawStatus(String withdrawStatus) {
            this.withdrawStatus = withdrawStatus;
        }

        public String getUrgent() {
            return urgent;
        }

        public void setUrgent(String urgent) {
            this.urgent = urgent;
        }

        public String getAppointmentTime() {
            return appointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            this.appointmentTime = appointmentTime;
        }

        public String getBusinessId() {
            return businessId;
        }

        public void setBusinessId(String businessId) {
            this.businessId = businessId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getEstateId() {
            return estateId;
        }

        public void setEstateId(String estateId) {
            this.estateId = estateId;
        }

        public String getEstateName() {
            return estateName;
        }

        public void setEstateName(String estateName) {
            this.estateName = estateName;
        }

        public String getEstateAddress() {
            return estateAddress;
        }

        public void setEstateAddress(String estateAddress) {
            this.estateAddress = estateAddress;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getEstateLat() {
            return estateLat;
        }

        public void setEstateLat(String estateLat) {
            this.estateLat = estateLat;
        }

        public String getEstateLng() {
            return estateLng;
        }

        public void setEstateLng(String estateLng) {
            this.estateLng = estateLng;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getBugDetail() {
            return bugDetail;
        }

        public void setBugDetail(String bugDetail) {
            this.bugDetail = bugDetail;
        }

        public String getFollowUpCall() {
            return followUpCall;
        }

        public void setFollowUpCall(String followUpCall) {
            this.followUpCall = followUpCall;
        }

        public String getIncomingCall() {
            return incomingCall;
        }

        public void setIncomingCall(String incomingCall) {
            this.incomingCall = incomingCall;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getOrderReward() {
            return orderReward;
        }

        public void setOrderReward(String orderReward) {
            this.orderReward = orderReward;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDispatchType() {
            return dispatchType;
        }

        public void setDispatchType(String dispatchType) {
            this.dispatchType = dispatchType;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getWithdrawCash() {
            return withdrawCash;
        }

        public void setWithdrawCash(String withdrawCash) {
            this.withdrawCash = withdrawCash;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
