/*
 * Stores one search_history row per keyword, which is the primary key, together with its search
 * time, so a repeated keyword maps to the same row.
 */
package com.ixrirel.judicialcontacts.dao.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "search_history")
public class SearchHistory {

    @DatabaseField(id = true)
    public String keyword;

    @DatabaseField(columnName = "search_time")
    public Date searchTime;
}
