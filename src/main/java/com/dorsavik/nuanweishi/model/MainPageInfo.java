package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * Home page payload. The counts are strings and the lists may be null when absent, so check both
 * before use.
 */
public class MainPageInfo {
    private String queueCount;//待抢订单数量
    private String tojoinCount;//参与订单数量
    private String doneCount;//完成订单数量
    private String todoCount;//待办订单数量

    private List<BugTypeInfo> bugTypeList;//维修类型列表
    private List<NoticeInfo> noticeList;//公告

    private List<OrderInfo> tojoinOrderList;//待领取订单
    /**
     * The type is recursive: a nested MainPageInfo carries the per-state counts in the same four
     * count fields. Code that walks it must stop at a null orderCount.
     */
    private MainPageInfo orderCount;//各单数量

    /**
     * The field starts with a capital I. The setter can assign without "this." because its
     * parameter differs in case.
     */
    private String IsOnline;//是否在线

    public String getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(String queueCount) {
        this.queueCount = queueCount;
    }

    public String getTojoinCount() {
        return tojoinCount;
    }

    public void setTojoinCount(String tojoinCount) {
        this.tojoinCount = tojoinCount;
    }

    public String getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(String doneCount) {
        this.doneCount = doneCount;
    }

    public String getTodoCount() {
        return todoCount;
    }

    public void setTodoCount(String todoCount) {
        this.todoCount = todoCount;
    }

    public List<BugTypeInfo> getBugTypeList() {
        return bugTypeList;
    }

    public void setBugTypeList(List<BugTypeInfo> bugTypeList) {
        this.bugTypeList = bugTypeList;
    }

    public List<NoticeInfo> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<NoticeInfo> noticeList) {
        this.noticeList = noticeList;
    }

    public List<OrderInfo> getTojoinOrderList() {
        return tojoinOrderList;
    }

    public void setTojoinOrderList(List<OrderInfo> tojoinOrderList) {
        this.tojoinOrderList = tojoinOrderList;
    }

    public MainPageInfo getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(MainPageInfo orderCount) {
        this.orderCount = orderCount;
    }

    public String getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(String isOnline) {
        IsOnline = isOnline;
    }
}
