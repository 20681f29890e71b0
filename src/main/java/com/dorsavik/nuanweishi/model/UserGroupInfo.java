/*
 * Pairs a group id with its display name, both as strings; UserInfo and NoticeInfo also carry a
 * groupId field of the same string kind.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 用户分组
 */
public class UserGroupInfo {
    private String groupId;//分组ID
    private String groupName;//分组名称

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
