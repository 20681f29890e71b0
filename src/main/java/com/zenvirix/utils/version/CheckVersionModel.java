/*
 * Holds one version-check response as plain string fields. A public no-arg constructor and a
 * getter and setter per field let it be filled by property access. Nothing here parses or compares
 * the values; callers interpret versionNum, isMustUpdate and updateTime themselves.
 */
package com.zenvirix.utils.version;

/**
 * 版本信息
 */
public class CheckVersionModel {

    /**
     * 版本号，与应用的 versionCode 比较
     */
    private String versionNum;
    private String versionName;
    /**
     * 安装包下载地址
     */
    private String itunesUrl;
    private String updateContent;
    /**
     * 是否强制更新："1" 强制
     */
    private String isMustUpdate;
    private String updateTime;

    /**
     * Every field stays null until its setter runs, so each getter may return null and callers
     * must allow for it.
     */
    public CheckVersionModel() {
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getItunesUrl() {
        return itunesUrl;
    }

    public void setItunesUrl(String itunesUrl) {
        this.itunesUrl = itunesUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getIsMustUpdate() {
        return isMustUpdate;
    }

    /**
     * Stored exactly as given; only callers decide what "1" or any other value means.
     */
    public void setIsMustUpdate(String isMustUpdate) {
        this.isMustUpdate = isMustUpdate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
