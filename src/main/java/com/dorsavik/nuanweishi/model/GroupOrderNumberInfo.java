package com.dorsavik.nuanweishi.model;

/**
 * Per-state order counts for a group. Every count is a string and may be null or empty, so check
 * it before parsing. The field names don't map to states one to one. The trailing comments name
 * the state each count holds.
 */
public class GroupOrderNumberInfo {
    private String pendingOrder;//待领取数量加数量
    private String approvedOrder;//待提交资料 数量
    private String urgentOrder;//加急单数量
    private String complaintOrder;//待处理投诉单数量
    private String processingOrder;//审核中 数量
    private String approvingOrder;//审核中 待审批 数量
    private String overtimeOrder;//超时单

    public String getPendingOrder() {
        return pendingOrder;
    }

    public void setPendingOrder(String pendingOrder) {
        this.pendingOrder = pendingOrder;
    }

    public String getApprovedOrder() {
        return approvedOrder;
    }

    public void setApprovedOrder(String approvedOrder) {
        this.approvedOrder = approvedOrder;
    }

    public String getUrgentOrder() {
        return urgentOrder;
    }

    public void setUrgentOrder(String urgentOrder) {
        this.urgentOrder = urgentOrder;
    }

    public String getComplaintOrder() {
        return complaintOrder;
    }

    public void setComplaintOrder(String complaintOrder) {
        this.complaintOrder = complaintOrder;
    }

    public String getProcessingOrder() {
        return processingOrder;
    }

    public void setProcessingOrder(String processingOrder) {
        this.processingOrder = processingOrder;
    }

    public String getApprovingOrder() {
        return approvingOrder;
    }

    public void setApprovingOrder(String approvingOrder) {
        this.approvingOrder = approvingOrder;
    }

    public String getOvertimeOrder() {
        return overtimeOrder;
    }

    public void setOvertimeOrder(String overtimeOrder) {
        this.overtimeOrder = overtimeOrder;
    }
}
