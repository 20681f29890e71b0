package com.dorsavik.nuanweishi.model;

/**
 * The content comes either inline in helperContent or as a link in contenUrl. contenUrl is spelled
 * this way in both field and accessors, so keep them matching.
 */
public class HelperInfo {
    private String helperId;//帮助ID
    private String helperKey;//帮助键值
    private String helperTitle;//帮助标题

    public String getContenUrl() {
        return contenUrl;
    }

    public void setContenUrl(String contenUrl) {
        this.contenUrl = contenUrl;
    }

    private String contenUrl;//帮助内容链接

    public String getHelperId() {
        return helperId;
    }

    public void setHelperId(String helperId) {
        this.helperId = helperId;
    }

    public String getHelperKey() {
        return helperKey;
    }

    public void setHelperKey(String helperKey) {
        this.helperKey = helperKey;
    }

    public String getHelperTitle() {
        return helperTitle;
    }

    public void setHelperTitle(String helperTitle) {
        this.helperTitle = helperTitle;
    }

    public String getHelperContent() {
        return helperContent;
    }

    public void setHelperContent(String helperContent) {
        this.helperContent = helperContent;
    }

    private String helperContent;//帮助内容
}
