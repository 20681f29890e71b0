/*
 * Holds one system message with its id, title, content, type, read status and creation time, all
 * kept as strings.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 系统消息
 */
public class SystemInfo {
    private String id;//消息ID
    private String infoTitle;//标题
    private String infoContent;//内容
    /**
     * Type codes are kept as text and this class gives them no meaning.
     */
    private String infoType;//消息类型
    /**
     * Status is text, so compare with "1".equals(status); this way a null status counts as not
     * unread and does not throw.
     */
    private String status;//1：未读 2：已读
    private String createTime;//创建时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
