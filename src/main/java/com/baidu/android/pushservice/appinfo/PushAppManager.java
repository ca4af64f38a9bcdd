/*
 * Keeps a process-wide list of app records (appId, packageName, token, priority) and a map of
 * per-package sessions. Records persist in PushPrefs as a string: serialize joins
 * "appId,packageName,token,priority" entries with ";", Utility.encode wraps the result, and the
 * constructor, reload and mergeFromResponse decode and parse it back. getInstance creates the
 * singleton lazily, and reload and mergeFromResponse modify the singleton's list rather than the
 * receiver's. Sessions live only in memory.
 */
package com.baidu.android.pushservice.appinfo;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.prefs.PushPrefs;
import com.baidu.android.pushservice.session.SessionInfo;
import com.baidu.android.pushservice.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PushAppManager {

    /**
     * Lookups return the first match in this order. The list is written back to storage only by
     * updateAppInfoList and mergeFromResponse.
     */
    public ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
    /**
     * This map is keyed by package name and is never persisted.
     */
    public HashMap<String, SessionInfo> sessions = new HashMap<String, SessionInfo>();
    public Context appContext;

    /**
     * This is the singleton that getInstance assigns, and reload and mergeFromResponse change its
     * list.
     */
    public static volatile PushAppManager instance;

    public PushAppManager(Context context) {
        // The application context is kept so later saves do not hold on to the caller's context.
        appContext = context.getApplicationContext();
        String json = PushPrefs.getAppInfos(context);
        if (!TextUtils.isEmpty(json)) {
            // Any decode or parse failure is swallowed, leaving the list empty.
            try {
                json = Utility.decode(json);
                ArrayList<AppInfo> infos = parse(json);
                if (infos != null) {
                    appInfos.addAll(infos);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The method is synchronized, so the instance is created once; the context matters only on the
     * first call.
     */
    public static synchronized PushAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushAppManager(context);
        }
        return instance;
    }

    public void putSession(String packageName, SessionInfo sessionInfo) {
        sessions.put(packageName, sessionInfo);
    }

    public void removeSession(String packageName) {
        sessions.remove(packageName);
    }

    /**
     * An unknown package gives an empty string, not null.
     */
    public String getSessionToken(String packageName) {
        if (sessions.get(packageName) != null) {
            return sessions.get(packageName).getToken();
        }
        return "";
    }

    /**
     * The token is compared with the session's getKey() value, while getSessionToken returns
     * getToken(). Empty inputs or an unknown package give false.
     */
    public boolean isSessionValid(String packageName, String token) {
        return !(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(token))
                && sessions.containsKey(packageName)
                && token.equals(sessions.get(packageName).getKey());
    }

    /**
     * This is a linear scan that returns the first record whose package name matches.
     */
    public AppInfo findByPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (AppInfo appInfo : appInfos) {
                if (!TextUtils.isEmpty(appInfo.packageName)
                        && appInfo.packageName.equals(packageName)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public AppInfo findByAppId(String appId) {
        if (appInfos != null && !TextUtils.isEmpty(appId)) {
            for (AppInfo appInfo : appInfos) {
                // Calling equals on the argument tolerates records whose appId is null.
                if (appId.equals(appInfo.appId)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public String updateAppInfo(AppInfo info, boolean isAdd) {
        return updateAppInfoList(info, isAdd, appInfos);
    }

    /**
     * Reloads the app info list from local storage and merges it into the singleton.
     *
     * @param context
     */
    public synchronized void reload(Context context) {
        // Stored records replace in-memory records with the same appId, other records are kept,
        // and the stored ones are appended at the end. Nothing is saved back.
        String json = PushPrefs.getAppInfos(context);
        ArrayList<AppInfo> updateAppList = null;
        if (!TextUtils.isEmpty(json)) {
            json = Utility.decode(json);
            updateAppList = parse(json);
        }
        if (instance != null) {
            if (updateAppList != null) {
                // 1.首先将需要更新的应用信息的应用ID添加到数组中。
                // 2.为了防止列表中已经存在的应用信息与更新的应用信息重复，列表中存在重复的应用信息需要进行删除。
                // 3.重复策略按照旧删除，添加最新的方式
                ArrayList<String> update_appId = new ArrayList<String>();
                for (AppInfo updateAppInfo : updateAppList) {
                    update_appId.add(updateAppInfo.appId);
                }
                int startElem = 0;
                // After a removal the index steps back so the element that shifted into that slot
                // is checked too; for example with [A,B] both matching, A is removed at index 0
                // and then B, now at index 0, is removed as well.
                for (startElem = 0; startElem < instance.appInfos.size(); startElem++) {
                    if (update_appId.contains(instance.appInfos.get(startElem).appId)) {
                        instance.appInfos.remove(startElem);// 删除已经存在的应用信息成员
                        startElem--;
                    }
                }
                instance.appInfos.addAll(updateAppList);
            }
        }
    }

    public synchronized String updateAppInfoList(AppInfo info, boolean isAdd,
                                                 ArrayList<AppInfo> appInfoList) {

        // Update list.
        boolean foundRecord = false;
        // A record matches on either appId or packageName, and only the first match is handled.
        // The loop breaks right after the removal, so iteration does not continue over the changed
        // list.
        for (AppInfo ai : appInfoList) {
            // 将appId或者packageName相同的删除
            if (ai.appId.equals(info.appId) || ai.packageName.equals(info.packageName)) {
                appInfoList.remove(ai);
                if (isAdd) {
                    // A replaced record moves to the end of the list.
                    appInfoList.add(info);
                }
                foundRecord = true;
                break;
            }
        }
        if (!foundRecord && isAdd) {
            appInfoList.add(info);
        }
        // The whole list is saved, and the encoded form is returned; an empty list serializes to
        // "" before encoding.
        String json = Utility.encode(serialize(appInfoList));
        PushPrefs.saveAppInfos(appContext, json);
        return json;
    }

    /**
     * 合并最新的应用信息，并且更新到本地存储
     *
     * @param method  命令
     * @param content 应用信息字符串
     */
    public synchronized void mergeFromResponse(String method, String content) {
        // Empty content does nothing.
        if (!TextUtils.isEmpty(content)) {
            String json = Utility.decode(content);
            ArrayList<AppInfo> updateAppList = parse(json);
            json = "";
            if (instance != null) {
                try {
                    if (updateAppList != null) {
                        // Only the method "r_v2" merges; for other methods the parsed list is
                        // discarded.
                        if (method.equals("r_v2")) {
                            // 1.首先将需要更新的应用信息的应用ID添加到数组中。
                            // 2.为了防止列表中已经存在的应用信息与更新的应用信息重复，列表中存在重复的应用信息需要进行删除。
                            // 3.重复策略按照旧删除，添加最新的方式
                            ArrayList<String> update_appId = new ArrayList<String>();
                            for (AppInfo updateAppInfo : updateAppList) {
                                update_appId.add(updateAppInfo.appId);
                            }
                            int startElem = 0;
                            for (startElem = 0; startElem < instance.appInfos.size(); startElem++) {
                                if (update_appId.contains(instance.appInfos.get(startElem).appId)) {
                                    instance.appInfos.remove(startElem);// 删除已经存在的应用信息成员
                                    startElem--;
                                }
                            }
                            instance.appInfos.addAll(updateAppList);

                            // The merged list is persisted in encoded form, just as
                            // updateAppInfoList stores it.
                            json = serialize(instance.appInfos);
                            PushPrefs.saveAppInfos(appContext, Utility.encode(json));
                        }
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    public final String serialize(List<AppInfo> appInfoList) {
        // A null or empty list gives "".
        if (appInfoList != null && appInfoList.size() != 0) {
            StringBuffer sb = null;
            try {
                sb = new StringBuffer();
                AppInfo appInfo = null;
                for (int i = 0; i < appInfoList.size(); i++) {
                    appInfo = appInfoList.get(i);
                    if (appInfo != null) {
                        // For example appId "1", package "com.a", token "t" and priority 5 give
                        // "1,com.a,t,5", and entries are separated by ";".
                        sb.append(appInfo.appId);
                        sb.append(",");
                        sb.append(appInfo.packageName);
                        sb.append(",");
                        sb.append(appInfo.token);
                        sb.append(",");
                        sb.append(appInfo.priority);
                        if (i != appInfoList.size() - 1) {
                            sb.append(";");
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            if (sb != null) {
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * 解析应用信息字符串。
     *
     * @param appList 应用信息字符串形式appId1, packageName1, token1;
     *                appId2, packageName2, token2
     * @return ArrayList<AppInfo> 应用信息数组
     */

    public ArrayList<AppInfo> parse(String appList) {
        if (TextUtils.isEmpty(appList)) {
            // Empty input gives null, while malformed input gives a possibly empty list.
            return null;
        }
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        try {
            appList = appList.trim();
            String[] apps = appList.split(";");
            for (String app : apps) {
                app = app.trim();
                String[] values = app.split(",");
                // Entries with fewer than three comma-separated fields are skipped.
                if (values.length >= 3) {
                    AppInfo item = new AppInfo();
                    item.appId = values[0].trim();
                    item.packageName = values[1].trim();
                    item.token = values[2].trim();
                    if (values.length > 3) {
                        // When there are more than three fields, the priority comes from the last
                        // field. A non-numeric value throws, which ends parsing and returns the
                        // records collected so far.
                        item.priority = Integer.parseInt(values[values.length - 1].trim());
                    }
                    result.add(item);
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }
}
