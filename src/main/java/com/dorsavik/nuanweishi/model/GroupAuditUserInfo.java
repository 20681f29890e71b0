/*
 * Wraps one page of users awaiting review as a list of UserInfo records; the list stays null until
 * setRecords runs.
 */
package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * 待审核用户分页
 */
public class GroupAuditUserInfo {
    private List<UserInfo> records;//待审核用户列表

    public List<UserInfo> getRecords() {
        return records;
    }

    public void setRecords(List<UserInfo> records) {
        this.records = records;
    }
}
