/*
 * Logs in as the seeded member before each test, which starts the directory sync, and collects
 * every progress value the sync posts on the default EventBus. Setup waits for the 1000 that
 * follows saving the bought records, so each test starts from a finished sync. One test checks
 * what the first sync stored and the progress sequence it produced. The other buys a record, runs
 * the sync twice and checks that only one extra run happened and the purchase was marked.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.event.PublicContactsProgressEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.contacts.PublicContactsRepository;

/** The directory sync that login starts: categories, contacts page by page, bought records. */
@RunWith(RobolectricTestRunner.class)
public class PublicContactsSyncTest extends JobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, because events may be added from the posting thread while the test reads
     * or clears it.
     */
    public final List<Float> progress = new CopyOnWriteArrayList<>();
    private SafePublicContactsSync sync;
    private PublicContactsRepository db;

    @Subscribe
    public void onEvent(PublicContactsProgressEvent event) {
        progress.add(event.progress);
    }

    @Before
    public void loginAndListen() throws Exception {
        // Registers before login so no progress event of the sync started by login is missed.
        EventBus.getDefault().register(this);
        loginMember();
        sync = SafePublicContactsSync.getInstance(context);
        db = new PublicContactsRepository(context);
        waitFor(() -> progress.contains(1000f));
    }

    /**
     * Returns rows whose column equals the given value, ordered by db_id. The same parameter also
     * serves for the bought flag.
     */
    private List<PublicContacts> rows(int categoryId, String column) throws Exception {
        return db.publicContactsDao.queryBuilder().orderBy("db_id", true).where()
                .eq(column, categoryId).query();
    }

    @Test
    public void loginSyncsCategoriesAndContactsPageByPage() throws Exception {
        // 58 contacts in pages of 20: the share stored after each page (the third reaches 100),
        // 100 for the empty page that ends the paging, 1000 once the bought records are saved.
        assertEquals(Arrays.asList(20 * 100f / 58, 40 * 100f / 58, 100f, 100f, 1000f), progress);
        List<String> names = new ArrayList<>();
        // Categories are the rows with category_id 0, listed in db_id order.
        for (PublicContacts category : rows(0, "category_id")) {
            names.add(category.fullName);
        }
        assertEquals(Arrays.asList("法院", "检察院", "公安机关", "司法行政", "律师事务所", "仲裁机构"), names);
        assertEquals(58, db.countCategorizedContacts());
        // A fresh login has bought nothing, so no row has bought = 1.
        assertEquals(0, rows(1, "bought").size());
    }

    @Test
    public void aRerunMarksBoughtRecordsAndRunsNeverOverlap() throws Exception {
        // The purchase goes through the same request the detail screen sends, so the server
        // records 103 before the rerun.
        buy(103);
        progress.clear();
        sync.syncContactCategories();
        // A second call right after the first must not start its own run. The single 100 and 1000
        // below show that only one run happened.
        sync.syncContactCategories();
        waitFor(() -> progress.contains(1000f));
        // Nothing changed on the server: one empty page, then the bought records, once.
        assertEquals(Arrays.asList(100f, 1000f), progress);
        List<PublicContacts> bought = rows(1, "bought");
        assertEquals(1, bought.size());
        assertEquals(103, bought.get(0).dbId);
        // The rerun leaves the contact count unchanged at 58.
        assertEquals(58, db.countCategorizedContacts());
    }

    /** Buys the record as its detail screen does. */
    private void buy(int dbId) {
        // The one-element array lets the listener flag completion so that waitFor can poll it.
        boolean[] done = {false};
        new HttpFormFuture.Builder(context)
                .setData(new AppRequest.Build(context, "PhoneBook/PhoneDetail.ashx").addParam("ids", dbId + "").create())
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        done[0] = true;
                    }
                })
                .execute();
        waitFor(() -> done[0]);
    }
}
