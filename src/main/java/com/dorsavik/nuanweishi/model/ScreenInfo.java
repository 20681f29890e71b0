/*
 * Holds filter choices kept on the device: a list of BugTypeInfo fault types and one DateInfo date
 * range. DateInfo stores its title, start and end as strings, with the end treated as exclusive,
 * plus a selected flag that starts false.
 */
package com.dorsavik.nuanweishi.model;

import java.util.List;

/**
 * 本地筛选条件
 */
public class ScreenInfo {
    /**
     * Null until setBugTypeList runs, so readers need a null check before iterating.
     */
    private List<BugTypeInfo> bugTypeList;//故障类型
    private DateInfo dateInfo;//日期范围

    public List<BugTypeInfo> getBugTypeList() {
        return bugTypeList;
    }

    public void setBugTypeList(List<BugTypeInfo> bugTypeList) {
        this.bugTypeList = bugTypeList;
    }

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    public void setDateInfo(DateInfo dateInfo) {
        this.dateInfo = dateInfo;
    }

    /**
     * 日期范围
     */
    public static class DateInfo {
        private String title;//标题
        private String startDateTime;//开始日期
        /**
         * Exclusive bound: a record is in range when start <= time < end, so a whole-month range
         * ends on the first day of the next month. DateUtils.getLastDayOfMonthStr returns an
         * inclusive last day, so its result is not directly this end value.
         */
        private String endDateTime;//结束日期（不含）
        private boolean selected = false;//是否选中

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
