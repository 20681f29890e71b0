/*
 * Holds only the key strings under which preference entries are stored. Each value is the key
 * actually written to the file, so changing a string leaves data saved under the old one
 * unreachable. Flag-like entries use the 1 and 0 codes noted on each.
 */
package com.dorsavik.nuanweishi.constant;

/**
 * SharedPreferences 的键，全部保存在同一个文件中，值互不相同
 */
public class SharedPreferencesConstant {
    /**
     * 用户id，"0"表示未登录
     */
    public static final String USER_ID = "user_id";
    /**
     * Keys without a comment carry no value format defined here; check the code that writes them
     * before assuming one.
     */
    public static final String NICK_NAME = "nick_name";
    /**
     * 登录名（手机号），退出登录时不清除
     */
    public static final String LOGIN_NAME = "login_name";
    /**
     * 上班状态 1：上班 0：下班
     */
    public static final String WORK_STATUS = "work_status";
    /**
     * 是否是负责人 1：是 0：否
     */
    public static final String IS_PRINCIPAL = "is_principal";
    public static final String GROUP_ID = "group_id";
    public static final String TOKEN = "token";
    /**
     * 个推的clientId
     */
    public static final String CLIENT_ID = "client_id";
    /**
     * 上次登录时的版本名
     */
    public static final String LOCAL_VERSION = "local_version";
    /**
     * 上次关闭的分组公告id
     */
    public static final String NOTICE_ID = "notice_id";
    /**
     * 抢单排序 0：距离 1：价格
     */
    public static final String ORDER_TYPE = "order_type";
    /**
     * 自动抢单开关 1：开 0：关
     */
    public static final String AUTO_ORDER_SWITCH = "auto_order_switch";
    /**
     * 自动抢单的故障类型id，逗号分隔
     */
    public static final String AUTO_ORDER_TYPE_ID = "auto_order_type_id";
    /**
     * 是否同意隐私保护 1：同意
     */
    public static final String IS_AGREE_PRIVACY_PROTECT = "is_agree_privacy_protect";
    /**
     * 最近一次定位
     */
    public static final String USER_LNG = "user_lng";
    /**
     * Latitude paired with USER_LNG; USER_CITY, USER_ADDRESS and USER_RADIUS below belong to the
     * same most recent location.
     */
    public static final String USER_LAT = "user_lat";
    public static final String USER_CITY = "user_city";
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_RADIUS = "user_radius";
    /**
     * 未读消息数
     */
    public static final String UNREAD_NUMBER = "unread_number";
    public static final String IS_AUTH = "is_auth";
    public static final String IS_CREATE_UNION = "is_create_union";
    public static final String FOLLOW_NUM = "follow_num";
    public static final String FANS_NUM = "fans_num";
    /**
     * 头像，与修改头像时保存的键相同，退出登录时一起重置
     */
    public static final String HEAD_IMG = "user_head";
    /**
     * As with HEAD_IMG, whose string user_head differs from its constant name, these entries are
     * found in the file only by their string values.
     */
    public static final String RECHARGE_MONEY = "recharge_money";
    public static final String ALL_MONEY = "all_money";
    public static final String REPUTATION_NUM = "reputation_num";
    public static final String REWARD_MONEY = "reward_money";
}
