/*
 * Resets the stored frequent contacts. The constructor obtains a DatabaseHelper through
 * getInstance and takes the common-contacts and public-contacts DAOs from it. clearCommonContacts
 * then deletes every common_contacts row and resets the bought flag on public contacts.
 */
package app.contacts;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ixrirel.judicialcontacts.dao.DatabaseHelper;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;

import java.sql.SQLException;

// 常用联系人数据仓库
public class CommonContactsRepository {
    public final DatabaseHelper databaseHelper;
    public final Dao<PublicContacts, Integer> publicContactsDao;
    public final Dao<CommonContacts, Integer> commonContactsDao;

    public CommonContactsRepository(Context context) throws SQLException {
        this.databaseHelper = DatabaseHelper.getInstance(context);
        this.commonContactsDao = databaseHelper.getCommonContactsDao();
        this.publicContactsDao = databaseHelper
                .getPublicContactsDao();
    }

    /**
     * 清空常用联系人
     */
    public void clearCommonContacts() {
        try {
            // 删除常用联系人表中的记录
            commonContactsDao.executeRaw("delete from common_contacts");

            // 公共信息表的bought也需要重置
            UpdateBuilder<PublicContacts, Integer> updateBuilder = publicContactsDao.updateBuilder();
            updateBuilder.updateColumnValue("bought", 0);
            // The update builder has no where clause, so bought becomes 0 on every public contacts
            // row, not only on rows linked to the deleted entries.
            updateBuilder.update();
        } catch (SQLException e) {
            // SQL errors are only printed. The delete and the update run outside a transaction, so
            // a failure in the update leaves the delete already applied.
            e.printStackTrace();
        }
    }
}
