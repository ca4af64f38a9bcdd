/*
 * Maps one row of the common_contacts table through ORMLite annotations and lets callers filter
 * rows by text: checkKeyword matches a keyword against the name or the full pinyin, ignoring case.
 */
package com.ixrirel.judicialcontacts.dao.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "common_contacts")
public class CommonContacts {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public int contactsId;

    @DatabaseField
    public int contactsType;

    //全拼
    @DatabaseField
    public String pinyin;

    @DatabaseField(index = true)
    public String name;

    @DatabaseField
    public String phone;

    @DatabaseField
    public String mobile;

    @DatabaseField(columnName = "update_time")
    public String updateTime;

    @DatabaseField
    public String imageUrl;

    /**
     * An empty or null keyword matches every row. Otherwise the keyword and each non-null field
     * are lowercased and tested as substrings, so "zh" matches pinyin "ZhangSan".
     */
    public boolean checkKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return true;
        }
        keyword = keyword.toLowerCase();
        if (name != null && name.toLowerCase().contains(keyword)) {
            return true;
        }

        if (pinyin != null && pinyin.toLowerCase().contains(keyword)) {
            return true;
        }
        return false;
    }
}
