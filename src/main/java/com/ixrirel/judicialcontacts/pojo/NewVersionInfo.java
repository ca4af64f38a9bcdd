/*
 * Data describing an available app version. When Gson parses it, Mark goes through
 * FormatStringJsonAdapter and the other fields map by name.
 */
package com.ixrirel.judicialcontacts.pojo;

import com.google.gson.annotations.JsonAdapter;
import com.ixrirel.judicialcontacts.gson.FormatStringJsonAdapter;

/***************************************************************
 * NewVersionInfo 新版本的信息
 ***************************************************************/

public class NewVersionInfo {
    public int ID; // 表示APP
    public int Type; // 表示Android
    public String Number; // 版本号
    /**
     * This adapter replaces plain string reading for Mark only.
     */
    @JsonAdapter(FormatStringJsonAdapter.class)
    public String Mark; // 版本好的说明和更新内容
    public String Size; // 版本的大小，即apk的大小
    public String Url; // apk存储的地址
    public int Levels; // 是否强制更新，1表示更新，N表示不更新
    public String AddTime; // 注册时间
}
