/*
 * Holds one notice with its id, optional group id, title, content and creation time, all kept as
 * strings.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 公告
 */
public class NoticeInfo {
    private String noticeId;//公告ID
    /**
     * An empty value marks a platform-wide notice; TextUtils.isEmpty treats both null and "" as
     * empty, so it covers both cases.
     */
    private String groupId;//分组ID，为空表示平台公告
    private String noticeTitle;//标题
    private String noticeContent;//内容
    /**
     * Creation time is kept as received text and is not parsed here.
     */
    private String createTime;//创建时间

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
