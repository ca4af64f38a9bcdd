/*
 * Static, process-wide holders for push identifiers and the current user; User.loadUserRole writes
 * through mUser.
 */
package com.ixrirel.judicialcontacts.pojo;

/**************************************************************
 * App全局实体类，存放全局变量或实体类
 **************************************************************/

public class AppGlobal {
    public static String mBaiDuUserId; // 百度全局用户ID，用于百度推送
    public static String mBaiDuChannelId; // 百度全局频道ID，用于百度推送
    public static User mUser; // 全局用户实体类

}
