/*
 * Drives the directory screens under Robolectric against the base class's test server. Each test
 * signs in, lets the sync fill the local database, then opens list screens with a synced record as
 * their intent extra. It checks which rows appear and which screen each click starts. entry, item
 * and openList build that intent from the database; names reads rows from either adapter type;
 * answer presses a button on the newest alert dialog. Started intents are taken one at a time from
 * the application's queue, so signIn empties it first and each test then reads only the intents
 * its own clicks caused.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;

/** The contacts under a unit (PublicContactsListActivity_) and the common contacts (CommonContacterActivity_). */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListJobsTest extends JobTest {

    /** The synced record with this server id, as the screens hand it on. */
    static PublicContacts entry(int dbId) throws Exception {
        // The category_id filter skips any record with this db_id that has no category;
        // queryForFirst gives null when nothing matches.
        return new PublicContactsRepository(RuntimeEnvironment.getApplication()).publicContactsDao.queryBuilder()
                .where().eq("db_id", dbId).and().ne("category_id", 0).queryForFirst();
    }

    /** Logs in, lets the sync fill the database and forgets the screens the login started. */
    static void signIn(String phone) {
        login(phone, "123456");
        waitForSync();
        // Without this, the screen the login opened would be the first intent a test pops, and
        // checks on "the next started screen" would read it instead.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static Intent item(Object contact) {
        // The cast keeps the extra a Serializable PublicContacts, which the common-contacts test
        // later reads back with getSerializableExtra under the same key.
        return new Intent().putExtra("publicContacterItem", (PublicContacts) contact);
    }

    static PublicContactsListActivity_ openList(int dbId) throws Exception {
        return start(PublicContactsListActivity_.class, item(entry(dbId)));
    }

    static void click(ListView list, int position) {
        // getChildAt counts only laid-out children, so this works just for rows already on screen;
        // an off-screen position gives a null view.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The two entity types keep their names in different fields; any other item type
            // throws ClassCastException.
            names.append(item instanceof CommonContacts ? ((CommonContacts) item).name : ((PublicContacts) item).fullName)
                    .append(' ');
        }
        // trim drops the trailing space, so an empty adapter gives "" and one row gives its bare
        // name.
        return names.toString().trim();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The caller must know the latest dialog is an AlertDialog. Idling the main looper runs
        // whatever the button posted before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String screen(Intent intent) {
        // Only for explicit intents: an implicit one such as a call has no component, and this
        // throws NullPointerException.
        return intent.getComponent().getClassName();
    }

    @Test
    public void unitListDrillsDownAndTakesBoughtStateFromDetail() throws Exception {
        signIn("13800000001");
        // In the seeded data, 101 opens a unit, 102 a department, and 103 and 104 people.
        PublicContactsListActivity_ unit = openList(101);
        ListView list = unit.findViewById(android.R.id.list);
        // The unit heads its list, then its departments and people without a department, by pinyin.
        assertEquals("北京市第一中级人民法院 立案庭 刘洋 民事审判第一庭", names(list));
        // A person (a node with a department) heads an empty list.
        assertEquals("王建国", names(openList(103).findViewById(android.R.id.list)));

        // Row 1 is a department, so the click starts another list screen, which is then built from
        // that same intent.
        click(list, 1);
        PublicContactsListActivity_ department = start(PublicContactsListActivity_.class, nextStarted(unit));
        ListView people = department.findViewById(android.R.id.list);
        assertEquals("立案庭 李静 王建国", names(people));
        // Before the buy, the person's phone line (text2) is hidden.
        assertEquals(View.GONE, people.getChildAt(1).findViewById(R.id.text2).getVisibility());

        click(people, 1);
        Intent toDetail = nextStarted(department);
        PublicContacterActivity_ detail = start(PublicContacterActivity_.class, toDetail);
        // The price request shows its progress dialog first; the buy dialog follows its answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The positive button accepts the buy; the detail then sets RESULT_OK with an intent
        // carrying the bought state.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // Robolectric does not pass results between activities started on their own, so the
        // detail's result is delivered to the department screen by hand; the row refreshes from
        // it.
        shadowOf(department).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> people.getChildAt(1).findViewById(R.id.text2).getVisibility() == View.VISIBLE);
        assertEquals("010-55501022", ((TextView) people.getChildAt(1).findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void guestWithoutRealNameIsSentToVerifyBeforeAPerson() throws Exception {
        // This account is not real-name verified.
        signIn("13800000002");
        PublicContactsListActivity_ unit = openList(101);
        click(unit.findViewById(android.R.id.list), 1);
        // An unverified user can still open a department, which is another list screen.
        assertEquals(PublicContactsListActivity_.class.getName(), screen(nextStarted(unit)));

        PublicContactsListActivity_ department = openList(102);
        click(department.findViewById(android.R.id.list), 1);
        // A person click starts nothing (null) and shows a dialog instead.
        assertNull(nextStarted(department));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts real-name verification, with the category screen's name in the target
        // extra.
        Intent verify = nextStarted(department);
        assertEquals(ZmxyActivity_.class.getName(), screen(verify));
        assertEquals("PublicContactsCategory", verify.getStringExtra("target"));
    }

    @Test
    public void commonContactsComeFromCallsAndOpenFilterAndClear() throws Exception {
        signIn("13800000001");
        // Granted up front so the call buttons start a call without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Marks person 104 as bought so its row gets a call button.
        new PublicContactsRepository(RuntimeEnvironment.getApplication()).markContactsBought("104");
        // The unit's header row and a bought person each have a call button; a call saves a common contact.
        PublicContactsListActivity_ unit = openList(101);
        ((ListView) unit.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.callPhoneBtn).performClick();
        // The header row calls the unit's own number through a tel: URI.
        assertEquals("tel:010-55501000", nextStarted(unit).getDataString());
        PublicContactsListActivity_ department = openList(102);
        ((ListView) department.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.callPhoneBtn).performClick();
        assertEquals(Intent.ACTION_CALL, nextStarted(department).getAction());

        CommonContacterActivity_ common = start(CommonContacterActivity_.class, new Intent());
        ListView list = common.findViewById(android.R.id.list);
        // Each of the two calls saved one common contact; the adapter fills asynchronously, hence
        // the wait.
        waitFor(() -> list.getAdapter().getCount() == 2);
        EditText search = common.findViewById(R.id.searchEdit);
        // Latin letters match a name written in Chinese characters.
        search.setText("LIJ");
        waitFor(() -> "李静".equals(names(list)));
        click(list, 0);
        Intent opened = nextStarted(common);
        assertEquals(PublicContacterActivity_.class.getName(), screen(opened));
        // A person's common contact opens the detail screen for its record, here 104.
        assertEquals(104, ((PublicContacts) opened.getSerializableExtra("publicContacterItem")).dbId);
        // This text matches only the unit, and clicking it opens the unit's list screen.
        search.setText("法院");
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        assertEquals(PublicContactsListActivity_.class.getName(), screen(nextStarted(common)));

        common.findViewById(R.id.base_right_txt).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, common.findViewById(R.id.empty_result_layout).getVisibility());
        // Clearing deletes the rows from the database, not just from the adapter.
        assertEquals(0, new CommonContactsRepository(common).commonContactsDao.countOf());
        search.setText("法");
        // No wait is needed here, since filtering an empty list leaves it empty at once.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void commonContactsKeepTheThirtyNewestAndACallMovesOneFirst() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CommonContactsRepository repository = new CommonContactsRepository(RuntimeEnvironment.getApplication());
        // Writes 32 rows, 0 through 31.
        for (int i = 0; i <= 31; i++) {
            CommonContacts contact = new CommonContacts();
            // Row 0 points at no contact: the screen drops such rows.
            contact.contactsId = i == 0 ? 0 : i;
            contact.name = "联系人" + i;
            contact.phone = "010-5550" + (1000 + i);
            // Row i is stamped minute i, so a higher i is newer; row 0 gets the newest time but is
            // still dropped because it has no contact.
            contact.updateTime = String.format("2024-01-01 08:%02d:00", i == 0 ? 59 : i);
            repository.commonContactsDao.create(contact);
        }
        ActivityController<CommonContacterActivity_> screen = Robolectric.buildActivity(CommonContacterActivity_.class).setup();
        try {
            ListView list = screen.get().findViewById(android.R.id.list);
            // Of the 31 valid rows, only the 30 newest show: 31 first, down to 2; row 1, the
            // oldest, is left out.
            waitFor(() -> list.getAdapter().getCount() == 30);
            assertEquals("联系人31", ((CommonContacts) list.getAdapter().getItem(0)).name);
            assertEquals("联系人2", ((CommonContacts) list.getAdapter().getItem(29)).name);

            screen.get().findViewById(R.id.base_right_txt).performClick();
            // The negative answer cancels the clear, so the list stays.
            answer(DialogInterface.BUTTON_NEGATIVE);
            // getView builds row 29 directly because the last row may not be laid out.
            list.getAdapter().getView(29, null, list).findViewById(R.id.callPhoneBtn).performClick();
            assertEquals("tel:010-55501002", nextStarted(screen.get()).getDataString());
            // Pausing and resuming reloads the list; the call refreshed row 2's time, so it moves
            // to the top.
            screen.pause().resume();
            waitFor(() -> "联系人2".equals(((CommonContacts) list.getAdapter().getItem(0)).name));
        } finally {
            screen.close();
        }
        // 32 rows were written and 31 remain, so the cut to 30 applies only to what the list
        // shows.
        assertEquals(31, repository.commonContactsDao.countOf());
    }
}
