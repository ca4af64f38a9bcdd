/*
 * Stand-in for the Baidu push SDK's record of a registered app, as PushAppManager stores it.
 */
package com.baidu.android.pushservice.appinfo;

public class AppInfo {

    public String appId;
    public String packageName;
    public String token;
    public int priority;
}
