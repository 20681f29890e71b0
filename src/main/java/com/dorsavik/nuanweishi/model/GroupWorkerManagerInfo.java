/*
 * Models group member management data: online and offline counts as strings, plus a PageInfo that
 * holds a total and one page of GroupWorkerInfo members. The counts are kept apart from the page,
 * so onlineNum plus offlineNum need not equal the page's list size. Each member keeps its online
 * and busy flags, coordinates and counters as text, and has a device-only selected flag that
 * starts false.
 */
package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * 组员管理
 */
public class GroupWorkerManagerInfo {
    /**
     * Parse the counts before adding them; joined as strings, "3" + "2" gives "32" rather than 5.
     */
    private String onlineNum;//在线人数
    private String offlineNum;//离线人数
    private PageInfo pageInfo;//分页

    public String getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(String onlineNum) {
        this.onlineNum = onlineNum;
    }

    public String getOfflineNum() {
        return offlineNum;
    }

    public void setOfflineNum(String offlineNum) {
        this.offlineNum = offlineNum;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * 分页
     */
    public static class PageInfo {
        /**
         * The total is text and can exceed list's size when only one page has been loaded.
         */
        private String total;//总数
        private List<GroupWorkerInfo> list;//组员列表

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<GroupWorkerInfo> getList() {
            return list;
        }

        public void setList(List<GroupWorkerInfo> list) {
            this.list = list;
        }
    }

    /**
     * 组员
     */
    public static class GroupWorkerInfo {
        private String userId;//用户ID
        private String nickName;//昵称
        private String loginName;//登录名（手机号）
        /**
         * Only the exact string "1" means online; any other value, null included, reads as
         * offline, which is also how OrderRedeployInfo.orderByOnline ranks its own isOnline.
         */
        private String isOnline;//1：在线
        /**
         * Follows the same text-flag rule as isOnline, with "1" marking a busy member.
         */
        private String isbusy;//1：忙碌
        /**
         * Coordinates are strings; parse them to double before measuring distances or placing map
         * markers.
         */
        private String lat;//纬度
        private String lng;//经度
        private String lastLoginTime;//最后登录时间
        private String level;//等级
        private String repairCount;//维修单数
        /**
         * Exists only on the device: it starts false and changes only through setSelected.
         */
        private boolean selected = false;//本地选中状态

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public String getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(String isOnline) {
            this.isOnline = isOnline;
        }

        public String getIsbusy() {
            return isbusy;
        }

        public void setIsbusy(String isbusy) {
            this.isbusy = isbusy;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getRepairCount() {
            return repairCount;
        }

        public void setRepairCount(String repairCount) {
            this.repairCount = repairCount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
