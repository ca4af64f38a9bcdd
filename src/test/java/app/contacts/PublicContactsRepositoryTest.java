/*
 * Runs the repository against a fresh Robolectric database in every test. Rows are built by one
 * helper whose categoryId, comId and groupId decide whether a row is a category, a unit, a
 * department or a person. Directory rows go in through syncPublicContacts and common copies
 * through saveAsCommonContacts. The tests cover update times, upserts keyed on db_id, name search
 * with its filters, reference checks, bought marking, an upgrade from schema version 2 and search
 * history.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ixrirel.judicialcontacts.dao.DatabaseHelper;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.dao.table.SearchHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublicContactsRepositoryTest {

    private PublicContactsRepository repository;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new database file, so the helper singleton must not outlive it.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static instance makes the repository built next open a new helper on the current
        // test's file.
        instance.set(null, null);
        repository = new PublicContactsRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * The name also serves as pinyin, so the search tests need no pinyin conversion.
     */
    private static PublicContacts contact(int dbId, int categoryId, int comId, int groupId, String name, String city, String time) {
        PublicContacts c = new PublicContacts();
        c.dbId = dbId;
        c.categoryId = categoryId;
        c.comId = comId;
        c.groupId = groupId;
        c.fullName = name;
        c.pinyin = name;
        c.city = city;
        c.updateTime = time;
        return c;
    }

    @Test
    public void updateTimesKeepCommonAndCategorisedRowsApart() throws Exception {
        // With empty tables, both update times fall back to the same epoch string.
        assertEquals("1970-01-01 00:00:00", repository.getPublicContactsUpdateTime());
        assertEquals("1970-01-01 00:00:00", repository.getCommonContactsUpdateTime());

        repository.syncPublicContacts(Arrays.asList(
                contact(1, 5, 0, 0, "court", "北京市", "2024-01-02 00:00:00"),
                contact(2, 5, 1, 0, "office", "北京市", "2024-03-01 00:00:00")));
        repository.saveAsCommonContacts(Arrays.asList(contact(9, 0, 0, 0, "category", null, "2024-02-01 00:00:00")));

        // The directory time is the latest among categorised rows, so March beats January. The
        // common row's February time counts only for common contacts. countCategorizedContacts
        // skips the common row, giving 2.
        assertEquals("2024-03-01 00:00:00", repository.getPublicContactsUpdateTime());
        assertEquals("2024-02-01 00:00:00", repository.getCommonContactsUpdateTime());
        assertEquals(2, repository.countCategorizedContacts());
    }

    @Test
    public void syncAndSaveUpsertByDbId() throws Exception {
        repository.syncPublicContacts(Arrays.asList(contact(1, 5, 0, 0, "old", "上海市", "t1")));
        // Syncing db_id 1 again replaces "old" with "new" instead of adding a row, and db_id 2 is
        // added.
        repository.syncPublicContacts(Arrays.asList(contact(1, 5, 0, 0, "new", "上海市", "t2"),
                contact(2, 5, 0, 0, "other", "上海市", "t2")));
        // a common copy of the same db_id is a separate row, and saving it twice keeps one copy
        repository.saveAsCommonContacts(Arrays.asList(contact(1, 5, 0, 0, "copy", null, "t3")));
        repository.saveAsCommonContacts(Arrays.asList(contact(1, 5, 0, 0, "copy2", null, "t4")));

        List<PublicContacts> all = repository.publicContactsDao.queryForAll();
        // There are 3 rows in total: db_id 1 and db_id 2 in the directory, plus one common copy of
        // db_id 1. The second save replaced the first one.
        assertEquals(3, all.size());
        List<PublicContacts> ones = repository.publicContactsDao.queryBuilder().where().eq("db_id", 1).query();
        assertEquals(2, ones.size());
        for (PublicContacts c : ones) {
            // The common copy is stored with category 0 although it was passed with 5, and that is
            // how the loop tells the two db_id 1 rows apart.
            assertEquals(c.categoryId == 0 ? "copy2" : "new", c.fullName);
        }
    }

    @Test
    public void searchFullNamesFiltersByCategoryCityAndDeletion() throws Exception {
        PublicContacts deleted = contact(4, 5, 0, 0, "法院丁", "北京市", "t");
        // isDelete = 1 must keep 法院丁 out of every result below.
        deleted.isDelete = 1;
        repository.syncPublicContacts(Arrays.asList(
                contact(1, 5, 0, 0, "法院甲", "北京市", "t"),
                contact(2, 6, 0, 0, "法院乙", "北京市", "t"),
                contact(3, 5, 0, 0, "法院丙", "广州市", "t"),
                deleted));
        repository.saveAsCommonContacts(Arrays.asList(contact(7, 0, 0, 0, "法院常用", "北京市", "t")));

        PublicContacts category = contact(5, 0, 0, 0, "cat", null, "t");
        // Category 5 in 北京 leaves only 法院甲. 乙 is category 6, 丙 is in 广州, 丁 is deleted and the
        // common row has category 0. The category is given as a row whose dbId, 5, is the id that
        // gets matched.
        assertEquals(Arrays.asList("法院甲"), repository.searchFullNames("法院", category, "北京"));
        // With no category, 北京 matches 甲 and 乙, and the common copy is still excluded, giving 2.
        assertEquals(2, repository.searchFullNames("法院", null, "北京").size());
        // 全国 drops the city filter, which adds 丙 in 广州 and gives 3.
        assertEquals(3, repository.searchFullNames("法院", null, "全国").size());
    }

    @Test
    public void isUnreferencedFollowsTheThreeLevels() throws Exception {
        // A unit has comId 0. A department points at its unit through comId, and a person points
        // at both through comId and groupId.
        PublicContacts unit = contact(10, 5, 0, 0, "unit", "c", "t");
        PublicContacts department = contact(11, 5, 10, 0, "department", "c", "t");
        PublicContacts person = contact(12, 5, 10, 11, "person", "c", "t");
        PublicContacts uncategorised = contact(13, 0, 0, 0, "none", "c", "t");

        // Before the sync no rows exist to reference them, so both count as unreferenced.
        assertTrue(repository.isUnreferenced(unit));
        assertTrue(repository.isUnreferenced(department));
        repository.syncPublicContacts(Arrays.asList(unit, department, person));
        // After the sync the department references the unit and the person references the
        // department. No row references the person. The uncategorised row is not reported as
        // unreferenced even though nothing references it.
        assertFalse(repository.isUnreferenced(unit));
        assertFalse(repository.isUnreferenced(department));
        assertTrue(repository.isUnreferenced(person));
        assertFalse(repository.isUnreferenced(uncategorised));
    }

    @Test
    public void markContactsBoughtSkipsBadIdsAndCommonCopies() throws Exception {
        repository.syncPublicContacts(Arrays.asList(contact(3, 5, 0, 0, "a", "c", "t"),
                contact(7, 5, 0, 0, "b", "c", "t")));
        repository.saveAsCommonContacts(Arrays.asList(contact(3, 5, 0, 0, "a", "c", "t")));

        // Only 3 ends up bought. "x" and " 7", with its leading space, are both skipped, and the
        // common copy of 3 stays at 0.
        repository.markContactsBought("3,x, 7");

        for (PublicContacts c : repository.publicContactsDao.queryForAll()) {
            assertEquals(c.dbId == 3 && c.categoryId != 0 ? 1 : 0, c.bought);
        }
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheContacts() throws Exception {
        repository.syncPublicContacts(Arrays.asList(contact(1, 5, 0, 0, "court", "c", "t")));
        // The helper must be closed before the file is reopened and rewritten by hand.
        repository.databaseHelper.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("main.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping the table and column and setting version 2 makes the file look like the old
        // schema, so the next helper runs the upgrade.
        db.execSQL("DROP TABLE search_history");
        db.execSQL("ALTER TABLE public_contacts DROP COLUMN bought");
        db.setVersion(2);
        db.close();
        // Clears the helper singleton and builds a repository that opens the downgraded file and
        // upgrades it.
        setUp();
        repository.addSearchHistory("法院");
        // The contact survived and search history works again, so the upgrade recreated the
        // missing table and kept the data.
        assertEquals("court", repository.publicContactsDao.queryForAll().get(0).fullName);
        assertEquals(1, repository.getRecentSearchHistory().size());
    }

    @Test
    public void searchHistoryKeepsOneRowPerKeywordNewestFirst() throws Exception {
        repository.addSearchHistory("法院");
        // The sleeps give each insert a later timestamp, so the newest-first order is well
        // defined.
        Thread.sleep(5);
        repository.addSearchHistory("检察院");
        Thread.sleep(5);
        repository.addSearchHistory("法院");

        List<SearchHistory> history = repository.getRecentSearchHistory();
        // Adding 法院 a second time refreshes its row instead of adding one. That leaves two rows,
        // with 法院 first because it was added last.
        assertEquals(2, history.size());
        assertEquals("法院", history.get(0).keyword);

        repository.clearSearchHistory();
        assertEquals(0, repository.getRecentSearchHistory().size());
    }
}
