/*
 * Data access for public contacts and search history through ORMLite DAOs taken from one
 * DatabaseHelper. In the public contacts table, rows with category_id 0 are saved common contacts
 * and rows with any other category form the categorized directory, and many queries filter on that
 * split. The update-time getters return the newest update_time in each group. syncPublicContacts
 * and saveAsCommonContacts upsert batches inside transactions, matching db_id to a stored uuid.
 * Most SQL failures are swallowed and turned into defaults such as null, false, 0, an empty list
 * or an epoch timestamp.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixrirel.judicialcontacts.dao.DatabaseHelper;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.dao.table.SearchHistory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// 公共联系人数据仓库
public class PublicContactsRepository {
    public final DatabaseHelper databaseHelper;
    public final Dao<PublicContacts, Integer> publicContactsDao;
    public final Dao<SearchHistory, Integer> searchHistoryDao;

    /**
     * Throws SQLException if a DAO cannot be obtained, so a half-built repository is never
     * returned.
     */
    public PublicContactsRepository(Context context) throws SQLException {
        databaseHelper = DatabaseHelper.getInstance(context);
        publicContactsDao = databaseHelper.getPublicContactsDao();
        searchHistoryDao = databaseHelper.getSearchHistoryDao();
    }

    /**
     * 清空搜索历史
     */
    public void clearSearchHistory() {
        try {
            // A DeleteBuilder without a where clause removes every search history row.
            DeleteBuilder<SearchHistory, Integer> deleteBuilder = searchHistoryDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose uuid column equals the argument, or null when nothing matches or
     * the query throws; the exception is discarded.
     */
    public PublicContacts findByUuid(int uuid) {
        PublicContacts contacts = null;
        try {
            QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao.queryBuilder();
            Where<PublicContacts, Integer> where = queryBuilder.where();
            where.eq("uuid", uuid);
            contacts = queryBuilder.queryForFirst();
        } catch (SQLException e) {
        }
        return contacts;
    }

    /**
     * 获取常用联系人更新时间
     *
     * @return date
     */
    public String getCommonContactsUpdateTime() {
        String updateTime = null;
        try {
            QueryBuilder<PublicContacts, Integer> qb = publicContactsDao.queryBuilder();
            // category_id 0 selects rows saved as common contacts, and sorting update_time
            // descending puts the most recent first.
            qb.where().eq("category_id", 0);
            qb.orderBy("update_time", false);
            PublicContacts contacts = qb.queryForFirst();
            if (contacts != null) {
                updateTime = contacts.updateTime;
            }
        } catch (SQLException ignore) {

        }

        if (updateTime == null) {
            // Fallback used when no such row exists, the row's updateTime is null, or the query
            // fails, so the returned string is never null.
            updateTime = "1970-01-01 00:00:00";
        }

        return updateTime;
    }

    /**
     * 获取公共联系人更新时间
     *
     * @return date
     */
    public String getPublicContactsUpdateTime() {
        String updateTime = null;
        try {
            QueryBuilder<PublicContacts, Integer> qb = publicContactsDao.queryBuilder();
            // Covers every categorized row, the complement of the filter in
            // getCommonContactsUpdateTime.
            qb.where().ne("category_id", 0);
            qb.orderBy("update_time", false);
            PublicContacts contacts = qb.queryForFirst();
            if (contacts != null) {
                updateTime = contacts.updateTime;
            }
        } catch (SQLException ignore) {

        }

        if (updateTime == null) {
            updateTime = "1970-01-01 00:00:00";
        }

        return updateTime;
    }

    /**
     * 模糊搜索联系人全名
     *
     * @param fullName  全名
     * @param category  分类（如果为null，则搜索所有分类）
     * @param cityTitle 城市名称
     * @return 全名列表
     */
    public List searchFullNames(String fullName, PublicContacts category, String cityTitle) {
        // The text is wrapped in % wildcards for a substring LIKE match; for example, "张" becomes
        // "%张%".
        String key = "%" + fullName + "%";
        List<String> list = new ArrayList<>();
        try {
            QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao.queryBuilder();
            // Only full_name is fetched, de-duplicated, sorted by pinyin ascending and capped at
            // 10 suggestions, so each returned row has just fullName filled in.
            queryBuilder.selectColumns("full_name")
                    .limit(10L)
                    .distinct()
                    .orderBy("pinyin", true);

            Where<PublicContacts, Integer> where = queryBuilder.where();
            where.like("full_name", key)
                    .and()
                    .eq("is_delete", 0);
            // A given category restricts results to its dbId as category_id; without one, all
            // categories except 0 are searched, which excludes common contacts.
            if (category != null) {
                where.and().eq("category_id", category.dbId);
            } else {
                where.and().ne("category_id", 0);
            }

            // The literal 全国 disables the city filter; any other title, including null, adds a
            // substring match on city.
            if (!"全国".equals(cityTitle)) {
                where.and().like("city", "%" + cityTitle + "%");
            }

            List<PublicContacts> query = queryBuilder.query();
            for (PublicContacts row : query) {
                list.add(row.fullName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After a SQL failure the list is returned as collected so far, normally empty.
        return list;
    }

    /**
     * 查询搜索记录
     *
     * @return 搜索记录
     */
    public List getRecentSearchHistory() {
        List<SearchHistory> history = null;
        try {
            QueryBuilder<SearchHistory, Integer> queryBuilder = searchHistoryDao.queryBuilder();
            // Returns the newest 20 entries by search_time; if the query throws, null is returned
            // instead of a list.
            history = queryBuilder.limit(20L).orderBy("search_time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * 获取公共联系人个数
     *
     * @return 联系人个数
     */
    public int countCategorizedContacts() {
        int count = 0;
        try {
            QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao.queryBuilder();
            queryBuilder.where().ne("category_id", 0);
            // setCountOf turns the query into a COUNT, and queryRawFirst returns that single value
            // as a string, so element 0 is parsed; a SQL failure leaves count at 0.
            count = Integer.parseInt(queryBuilder.setCountOf(true).queryRawFirst()[0]);
        } catch (SQLException ignored) {

        }
        return count;
    }

    /***
     * 是否可以删除
     *
     * @param publicContacts 公共联系人信息
     * @return true/false
     */
    public boolean isUnreferenced(PublicContacts publicContacts) {
        // The level is chosen by the first positive id. A positive groupId marks a bottom-level
        // entry, which needs no check. With comId set, children point here through group_id. With
        // only categoryId set, children point here through com_id. Example: comId=5 and groupId=0
        // picks group_id and counts rows whose group_id equals this dbId.
        String column;

        // 下级联系人，可以删除
        if (publicContacts.groupId > 0) {
            return true;
        } else if (publicContacts.comId > 0) {
            column = "group_id";
        } else if (publicContacts.categoryId > 0) { // 上级联系人，判断是否有下级联系人
            column = "com_id";
        } else { // 未分类的联系人，不删除
            return false;
        }

        // 存在未删除的下级联系人时，不可删除
        try {
            QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao
                    .queryBuilder();
            queryBuilder.where()
                    .ne("category_id", 0)
                    .and()
                    .eq(column, publicContacts.dbId)
                    .and()
                    .eq("is_delete", 0);
            // Deletable only when the count of non-deleted, categorized children is exactly 0; a
            // query error falls through to false, which keeps the entry.
            return Integer.parseInt(queryBuilder.setCountOf(true).queryRawFirst()[0]) == 0;
        } catch (SQLException ignored) {
        }

        return false;
    }

    /**
     * 保存为常用联系人
     *
     * @param contactList 联系人列表
     * @return true/false
     */
    public boolean saveAsCommonContacts(final List<PublicContacts> contactList) {
        try {
            // All rows are written in one transaction, so a SQLException in any iteration rolls
            // back the earlier writes and the method returns false.
            return TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws SQLException {
                    for (PublicContacts contacts : contactList) {
                        QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao.queryBuilder();
                        queryBuilder.where()
                                .eq("category_id", 0)
                                .and()
                                .eq("db_id", contacts.dbId);
                        // An existing common copy is found by db_id among category 0 rows. Reusing
                        // its uuid makes createOrUpdate overwrite that copy instead of inserting a
                        // second one.
                        PublicContacts existing = queryBuilder.queryForFirst();
                        if (existing != null) {
                            contacts.uuid = existing.uuid;
                        }
                        // The caller's objects are mutated: categoryId is forced to 0, and uuid is
                        // replaced only when a matching common copy exists.
                        contacts.categoryId = 0;
                        publicContactsDao.createOrUpdate(contacts);
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 批量新增或更新公共联系人
     *
     * @param contactList 联系人列表
     * @return 是否保存成功
     */
    public boolean syncPublicContacts(final List<PublicContacts> contactList) {
        QueryBuilder<PublicContacts, Integer> queryBuilder = publicContactsDao.queryBuilder();

        try {
            // The incoming dbIds are resolved in a single IN query before the transaction starts,
            // rather than one lookup per contact.
            List<Integer> dbIds = new ArrayList<>();
            for (int i = 0; i < contactList.size(); i++) {
                dbIds.add(contactList.get(i).dbId);
            }

            queryBuilder.where()
                    .ne("category_id", 0)
                    .and()
                    .in("db_id", dbIds);

            List<PublicContacts> publicContacts = queryBuilder.query();

            // Maps each stored categorized row's dbId to its uuid; if several rows share a dbId,
            // the last one returned wins.
            final Map<Integer, Integer> uuidMap = new HashMap<>();
            for (PublicContacts stored : publicContacts) {
                uuidMap.put(stored.dbId, stored.uuid);
            }

            return TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws SQLException {
                    for (PublicContacts contacts : contactList) {
                        // A known dbId is updated under the stored uuid, and an unknown one is
                        // inserted as a new row.
                        if (uuidMap.containsKey(contacts.dbId)) {
                            contacts.uuid = uuidMap.get(contacts.dbId);
                            publicContactsDao.update(contacts);
                        } else {
                            publicContactsDao.create(contacts);
                        }
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a SQLException from the lookup or the transaction; a failed
        // transaction rolls back every write in the batch.
        return false;
    }

    /**
     * 标记为已购状态
     *
     * @param ids 逗号分隔的id
     */
    public void markContactsBought(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        // Example: "12,abc,,7" splits into "12", "abc", "", "7", and the parse loop keeps only 12
        // and 7.
        String[] idArray = ids.split(",");
        // Input made only of commas, such as ",,", splits to an empty array because String.split
        // drops trailing empty strings.
        if (idArray.length == 0) {
            return;
        }

        List<Integer> idList = new ArrayList<>();
        for (String id : idArray) {
            try {
                // Integer.parseInt does not trim, so in "12, 7" the piece " 7" is skipped silently
                // and only 12 is kept.
                idList.add(Integer.parseInt(id));
            } catch (Exception ignored) {

            }
        }

        try {
            UpdateBuilder<PublicContacts, Integer> updateBuilder = publicContactsDao.updateBuilder();
            updateBuilder.updateColumnValue("bought", 1);
            // Only categorized rows whose db_id is listed get bought=1; common copies in category
            // 0 keep their value.
            updateBuilder.where()
                    .ne("category_id", 0)
                    .and()
                    .in("db_id", idList);
            updateBuilder.update();
        } catch (SQLException ignored) {

        }
    }

    public void addSearchHistory(String keyword) {
        // Stamps the entry with the current time; a SQL error is printed, and the search itself is
        // unaffected.
        SearchHistory history = new SearchHistory();
        history.keyword = keyword;
        history.searchTime = new Date();
        try {
            searchHistoryDao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
