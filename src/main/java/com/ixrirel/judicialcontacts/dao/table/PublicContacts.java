/*
 * Holds one public contact, stored by ORMLite as a row of public_contacts, and implements
 * Serializable. Beyond the stored columns it derives three values: a section letter from the
 * pinyin, a map point from the two coordinate strings, and whether the entry is a top-level
 * category. Gson reads the make field through FormatStringJsonAdapter.
 */
package com.ixrirel.judicialcontacts.dao.table;

import android.text.TextUtils;

import com.android.agnetty.utils.StringUtil;
import com.google.gson.annotations.JsonAdapter;
import com.huawei.hms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixrirel.judicialcontacts.gson.FormatStringJsonAdapter;

import java.io.Serializable;

@DatabaseTable(tableName = "public_contacts")
public class PublicContacts implements Serializable {

    @DatabaseField(generatedId = true)
    public int uuid;

    @DatabaseField(columnName = "db_id")
    public int dbId;

    @DatabaseField(columnName = "group_id")
    public int groupId;

    @DatabaseField(columnName = "order_id")
    public int orderId;

    @DatabaseField(index = true, columnName = "full_name")
    public String fullName;

    @DatabaseField(columnName = "job_name")
    public String jobName;

    @DatabaseField
    public String department;

    @DatabaseField
    public String office;

    @DatabaseField
    public String address;

    //省
    @DatabaseField
    public String province;

    //市(县)
    @DatabaseField
    public String city;

    //区
    @DatabaseField
    public String area;

    /**
     * This field has no DatabaseField annotation, so it is not persisted; the same holds for
     * cityMapX and cityMapY.
     */
    public String type;

    //邮编
    @DatabaseField(columnName = "zip_code")
    public String zipCode;

    @DatabaseField(columnName = "com_name")
    public String comName;

    @DatabaseField(columnName = "com_id")
    public int comId;

    //全拼
    @DatabaseField
    public String pinyin;

    @DatabaseField
    public String phone;

    @DatabaseField
    public String mobile;

    //传真号
    @DatabaseField
    public String fax;

    //eMail
    @DatabaseField
    public String email;

    @DatabaseField
    public String fenji;

    @JsonAdapter(FormatStringJsonAdapter.class)
    @DatabaseField
    public String make;

    @DatabaseField(columnName = "update_time")
    public String updateTime;

    /**
     * Longitude as text. getLatLng parses it, so when both coordinates are set it must hold a
     * number.
     */
    public String cityMapX;

    public String cityMapY;

    @DatabaseField
    public int bought;

    @DatabaseField(columnName = "category_id")
    public int categoryId;

    @DatabaseField(columnName = "is_delete")
    public int isDelete;

    @DatabaseField(columnName = "image_url")
    public String imageUrl;


    /**
     * Returns the uppercased first pinyin character, or "#" when pinyin is null, empty or starts
     * with a digit; "wang" gives "W" and "3m" gives "#".
     */
    public String getFirstChar() {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }

        char mChar = pinyin.charAt(0);
        if (Character.isDigit(mChar)) {
            return "#";
        } else {
            return String.valueOf(mChar).toUpperCase();
        }

    }

    @Override
    public String toString() {
        return "id=" +
                dbId +
                ", fullName=" +
                fullName +
                ", pinyin=" +
                pinyin +
                ", phone=" +
                phone +
                ", updateTime=" +
                updateTime;
    }

    public LatLng getLatLng() {
        // Double.parseDouble throws NumberFormatException on a non-numeric string, and that
        // exception reaches the caller.
        if (StringUtil.isNotEmpty(cityMapX) && StringUtil.isNotEmpty(cityMapY)) {
            double lat = Double.parseDouble(cityMapY);
            double lon = Double.parseDouble(cityMapX);
            // The point (0, 0) is read as having no location and gives null, as does a missing
            // coordinate.
            if (lat == 0 && lon == 0) {
                return null;
            }
            return new LatLng(lat, lon);
        }
        return null;
    }

    /**
     * True only when comId is zero and categoryId is positive. comId 0 with categoryId 5 gives
     * true, while comId 3 gives false whatever the category.
     */
    public boolean isOneLevel() {
        if (comId == 0 && categoryId > 0) {
            return true;
        }
        return false;
    }
}
