/*
 * Walks the directory's entry screens against the test server. Home waits for the contact sync and
 * lays out the categories, and the city picker returns a chosen or located city. The category list
 * groups, filters and pages its entries. Tests log in first; the list tests go through openCourts,
 * which waits for the sync, marks contacts bought and opens the courts category. Started intents
 * are read back with nextStarted or the shadow's for-result queue, and results are delivered by
 * hand with receiveResult. Some tests point WebConfig.baseUrl at an unreachable address to force
 * sync failures.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.CityPickerActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.SettingActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.TuiguangActivity_;
import com.ixrirel.judicialcontacts.ui.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;
import app.sync.SafePublicContactsSync;
import config.WebConfig;

/** The directory's first screens: home (category grid), city picker, the list of a category. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest extends JobTest {

    /**
     * Every repository and application shadow in this class works on this one test application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, so a test can check both the target screen and its
        // extras.
        return nextStarted(activity);
    }

    /** Dialog buttons answer through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog shown after the given one (the login leaves its progress dialog). */
    private static AlertDialog dialogAfter(AlertDialog before) {
        // ShadowAlertDialog keeps only the latest dialog, so a newer one is recognised by
        // identity.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Names are joined in adapter order, so the comparison checks the grid's order and not
            // just its content.
            names.append(((PublicContacts) grid.getAdapter().getItem(i)).fullName).append(' ');
        }
        return names.toString().trim();
    }

    private static PublicContactsCategoryActivity_ homeAfterSync() {
        PublicContactsCategoryActivity_ home = start(PublicContactsCategoryActivity_.class, null);
        // The content layout turns visible only after the sync has finished.
        waitFor(() -> home.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void homeShowsSyncProgressThenCategoriesByOrder() throws Exception {
        loginMember();
        // Only create runs at first, so the loading state can be checked before start and resume.
        ActivityController<PublicContactsCategoryActivity_> controller =
                Robolectric.buildActivity(PublicContactsCategoryActivity_.class).create();
        PublicContactsCategoryActivity_ home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.contentLayout).getVisibility());
        // The progress text is digits followed by a full-width percent sign.
        assertTrue(text(home, R.id.progress).matches("\\d+％"));
        controller.start().resume().visible();
        waitFor(() -> home.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, home.findViewById(R.id.contentLayout).getVisibility());
        GridView grid = home.findViewById(R.id.gridView);
        assertEquals("法院 检察院 公安机关 司法行政 律师事务所 仲裁机构 常用联系人", names(grid));
        String icon = ((PublicContacts) grid.getAdapter().getItem(6)).imageUrl.replace("drawable://", "");
        assertEquals("common_contacts_icon", home.getResources().getResourceEntryName(Integer.parseInt(icon)));

        // The grid follows the categories' order, not the order they arrived in.
        PublicContactsRepository db = new PublicContactsRepository(app);
        // order_id 9 moves the courts category (db_id 1) from first to sixth, behind the other
        // five; common contacts stay the last tile.
        db.publicContactsDao.updateRaw("UPDATE public_contacts SET order_id = ? WHERE category_id = ? AND db_id = ?", "9", "0", "1");
        assertEquals("检察院 公安机关 司法行政 律师事务所 仲裁机构 法院 常用联系人",
                names(start(PublicContactsCategoryActivity_.class, null).findViewById(R.id.gridView)));
        // Closing destroys the first home so it does not outlive the test.
        controller.close();
    }

    @Test
    public void homeOpensPickerSearchAddSettingsInviteAndLists() {
        loginMember();
        PublicContactsCategoryActivity_ home = homeAfterSync();
        home.findViewById(R.id.cityBtn).performClick();
        // The picker is started for a result, so it is taken from the for-result queue.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity_.class.getName(), screen(picker.intent));
        // The result is delivered by hand in place of the picker; the new city then travels in the
        // search and list intents.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
        assertEquals("上海", text(home, R.id.cityBtn));

        Intent search = click(home, R.id.searchEdit);
        assertEquals(ContactsSearchActivity_.class.getName(), screen(search));
        assertEquals("上海", search.getStringExtra("city"));
        assertEquals(PublicContacterAddActivity_.class.getName(), screen(click(home, R.id.addBtn)));
        assertEquals(SettingActivity_.class.getName(), screen(click(home, R.id.base_id_back)));
        assertEquals(TuiguangActivity_.class.getName(), screen(click(home, R.id.base_right_btn)));

        GridView grid = home.findViewById(R.id.gridView);
        // Item 0 is the first category; item 6 is the common-contacts tile, which opens its own
        // screen.
        shadowOf(grid).performItemClick(0);
        Intent list = nextStarted(home);
        assertEquals(PublicContactsCategoryListActivity_.class.getName(), screen(list));
        assertEquals("法院", ((PublicContacts) list.getSerializableExtra("publicContacterItem")).fullName);
        assertEquals("上海", list.getStringExtra("city"));
        shadowOf(grid).performItemClick(6);
        assertEquals(CommonContacterActivity_.class.getName(), screen(nextStarted(home)));
    }

    @Test
    public void syncErrorDialogRetriesOrClosesHome() throws Exception {
        loginMember();
        PublicContactsCategoryActivity_ home = homeAfterSync();
        SafePublicContactsSync sync = SafePublicContactsSync.getInstance(app);
        // The working address is kept so it can be restored before the retry.
        String server = WebConfig.baseUrl;
        WebConfig.baseUrl = unreachableUrl();
        // With the address unreachable, a new sync run fails and shows the retry dialog.
        sync.syncContactCategories();
        AlertDialog error = dialogAfter(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("通讯录同步异常，是否重试", shadowOf(error).getMessage().toString());

        WebConfig.baseUrl = server;
        // The failed run's other request ends too before the person answers.
        waitFor(() -> !sync.isRunning());
        // Only a new run fetches the contacts again once they are gone; it may end within the press.
        PublicContactsRepository db = new PublicContactsRepository(app);
        // The count before the delete is what the retry must restore; afterwards only the category
        // rows (category_id 0) are left.
        int synced = db.countCategorizedContacts();
        db.publicContactsDao.updateRaw("DELETE FROM public_contacts WHERE category_id <> ?", "0");
        press(error, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !sync.isRunning());
        assertEquals(synced, db.countCategorizedContacts());
        // Retrying keeps home open.
        assertFalse(home.isFinishing());

        WebConfig.baseUrl = unreachableUrl();
        sync.syncContactCategories();
        // The negative answer to a second failure finishes home.
        press(dialogAfter(error), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void newVersionDialogLetsOnlyOptionalUpdatesWaitAndDownloads() {
        loginMember();
        // Release 9.0 with 1 gives a dialog whose negative answer dismisses it; release 9.1 with 0
        // below gives one that cannot be cancelled and has no negative button.
        server.release("9.0", "修复问题", 1);
        // The login's dialog is captured so the version dialog can be told apart from it.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        start(PublicContactsCategoryActivity_.class, null);
        AlertDialog optional = dialogAfter(login);
        assertEquals("发现新版本9.0", shadowOf(optional).getTitle().toString());
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(optional.isShowing());

        server.release("9.1", "必须更新", 0);
        start(PublicContactsCategoryActivity_.class, null);
        AlertDialog required = dialogAfter(optional);
        assertFalse(shadowOf(required).isCancelable());
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The storage permission is granted first, so the positive answer starts the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(required, DialogInterface.BUTTON_POSITIVE);
        // The download's progress dialog closes when the package is saved, and its install opens.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != required
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The install intent is read from the application's queue of started intents.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cityPickerJumpsSearchesAndReturnsTheCity() {
        CityPickerActivity_ picker = start(CityPickerActivity_.class, null);
        ListView all = picker.findViewById(R.id.listview_all_city);
        // Row 0 is the locate row, so the letter headers begin at row 1.
        assertEquals("A", all.getAdapter().getItem(1));
        SideBar sideBar = picker.findViewById(R.id.friend_sidebar);
        // The touch lands in the middle of G's band, each letter getting height / LETTERS.length;
        // for a bar 300 high with 30 letters, index 4 gives 300 * 4.5 / 30 = 45.
        float y = sideBar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf("G") + 0.5f) / SideBar.LETTERS.length;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // The jump is posted, so the looper is idled before the first visible row is read.
        shadowOf(picker.getMainLooper()).idle();
        assertEquals("G", all.getAdapter().getItem(all.getFirstVisiblePosition()));

        EditText search = picker.findViewById(R.id.searchEdit);
        ListView found = picker.findViewById(R.id.listview_search_result);
        search.setText("不存在");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        search.setText("");
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, found.getVisibility());
        search.setText("gz");
        assertEquals(View.VISIBLE, found.getVisibility());
        // The loop has no bound, so 广州市 must be among the hits; its index is searched for rather
        // than fixed.
        int guangzhou = 0;
        while (!"广州市".equals(((app.contacts.City) found.getAdapter().getItem(guangzhou)).name)) {
            guangzhou++;
        }
        shadowOf(found).performItemClick(guangzhou);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("广州市", shadowOf(picker).getResultIntent().getStringExtra("city"));
        assertTrue(picker.isFinishing());
    }

    /** The host has no geocoding service: every place is in 广州市. */
    @Implements(Geocoder.class)
    public static class GuangzhouGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("广州市");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = GuangzhouGeocoder.class)
    public void locateRowAsksAgainAfterRefusalAndOffersTheLocatedCity() {
        CityPickerActivity_ picker = start(CityPickerActivity_.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // The picker asks for location on start; the refusal is fed by hand and produces the
        // explanation toast.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(picker.getMainLooper()).idle();
        assertEquals("需要获取您的位置信息，便于快速选择当前位置。", ShadowToast.getTextOfLatestToast());

        // A last known GPS position is set so locating finds one once the permission is granted.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListAdapter rows = ((ListView) picker.findViewById(R.id.listview_all_city)).getAdapter();
        // getView builds a fresh row on each call, so every read shows the adapter's current
        // state; the first click locates, the second returns the city.
        rows.getView(0, null, null).performClick();
        waitFor(() -> "当前定位城市：广州".equals(((TextView) rows.getView(0, null, null)).getText().toString()));
        rows.getView(0, null, null).performClick();
        // The city comes back as the row shows it, shorter than the geocoder's locality.
        assertEquals("广州", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    // The category list

    private PublicContactsCategoryListActivity_ openCourts(String city, String bought) throws Exception {
        loginMember();
        // The list opens only after the sync, so the courts row and its entries exist.
        waitForSync();
        PublicContactsRepository db = new PublicContactsRepository(app);
        // Takes the db_ids to mark bought, such as "101".
        db.markContactsBought(bought);
        // Courts are the top-level row with category_id 0 and db_id 1.
        PublicContacts courts = db.publicContactsDao.queryBuilder()
                .where().eq("category_id", 0).and().eq("db_id", 1).queryForFirst();
        return start(PublicContactsCategoryListActivity_.class,
                new Intent().putExtra("publicContacterItem", courts).putExtra("city", city));
    }

    /** The groups and their entries as shown, e.g. "B 北京… G 广州…". */
    private static String shown(PublicContactsCategoryListActivity_ list) {
        ExpandableListAdapter groups = ((ExpandableListView) list.findViewById(android.R.id.list)).getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            text.append(groups.getGroup(g));
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                text.append(' ').append(((PublicContacts) groups.getChild(g, c)).fullName);
            }
            text.append(' ');
        }
        return text.toString().trim();
    }

    private static void assertShown(String expected, PublicContactsCategoryListActivity_ list) {
        try {
            waitFor(() -> expected.equals(shown(list)));
        } catch (AssertionError e) {
            assertEquals(expected, shown(list));
        }
    }

    private static void pickCity(PublicContactsCategoryListActivity_ list, String keyword, String city) {
        ((EditText) list.findViewById(R.id.searchEdit)).setText(keyword);
        list.findViewById(R.id.cityBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("city", city));
    }

    @Test
    public void categoryListGroupsTopLevelEntriesByInitial() throws Exception {
        PublicContactsCategoryListActivity_ list = openCourts("全国", "");
        assertEquals("法院", text(list, R.id.base_id_title));
        assertShown("B 北京市第一中级人民法院 G 广州市中级人民法院 H 杭州市中级人民法院 S 上海市第二中级人民法院 W 武汉市中级人民法院", list);
        assertEquals(ContactsSearchActivity_.class.getName(), screen(click(list, R.id.searchEdit)));
    }

    @Test
    public void categoryListFiltersByCityAndKeywordAndAsksTheServerToSplitUnmatchedWords() throws Exception {
        PublicContactsCategoryListActivity_ list = openCourts("全国", "");
        pickCity(list, "", "上海");
        assertShown("S 上海市第二中级人民法院", list);
        // The pinyin spelling matches both 立案庭 entries across all cities.
        pickCity(list, "liananting", "全国");
        assertShown("L 立案庭 立案庭", list);
        pickCity(list, "王建", "北京");
        assertShown("W 王建国", list);
        // 北京法院 matches no name as typed; the court is found only after the server splits the
        // words.
        pickCity(list, "北京法院", "全国");
        assertShown("B 北京市第一中级人民法院", list);
    }

    @Test
    public void categoryListLoadsMoreThanAThousandEntriesInPages() throws Exception {
        PublicContactsRepository db = new PublicContactsRepository(app);
        db.publicContactsDao.callBatchTasks(() -> {
            for (int i = 0; i < 1200; i++) {
                PublicContacts unit = new PublicContacts();
                unit.categoryId = 1;
                unit.fullName = "单位" + i;
                // The pinyin puts every one of these units under D.
                unit.pinyin = "danwei" + i;
                db.publicContactsDao.create(unit);
            }
            return null;
        });
        PublicContactsCategoryListActivity_ list = openCourts("全国", "");
        ExpandableListAdapter groups = ((ExpandableListView) list.findViewById(android.R.id.list)).getExpandableListAdapter();
        // The wait ends only when all six groups B, D, G, H, S and W are there; D then holds all
        // 1200 units.
        waitFor(() -> shown(list).startsWith("B") && groups.getGroupCount() == 6);
        assertEquals("D", groups.getGroup(1));
        assertEquals(1200, groups.getChildrenCount(1));
    }

    @Test
    public void boughtEntriesCallAndBecomeCommonContactsAndDetailsReturnTheirState() throws Exception {
        // Beijing only, with db_id 101 marked bought so its row offers a call.
        PublicContactsCategoryListActivity_ list = openCourts("北京", "101");
        assertShown("B 北京市第一中级人民法院", list);
        ExpandableListView listView = list.findViewById(android.R.id.list);
        View row = listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
        // A bought row shows its phone number in text2.
        assertEquals("010-55501000", ((TextView) row.findViewById(R.id.text2)).getText().toString());

        row.findViewById(R.id.callPhoneBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(list.getMainLooper()).idle();
        assertEquals("播打电话需要开启播号权限。", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.callPhoneBtn).performClick();
        Intent call = nextStarted(list);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501000", call.getDataString());
        // The call also saved the unit as a common contact.
        CommonContacts saved = new CommonContactsRepository(app).commonContactsDao.queryForAll().get(0);
        assertEquals("北京市第一中级人民法院", saved.name);

        // A unit opens its own list; a person (a leaf) opens the detail, which reports the purchase.
        listView.performItemClick(row, 1, 0);
        assertEquals(PublicContactsListActivity_.class.getName(), screen(nextStarted(list)));
        pickCity(list, "王建", "北京");
        assertShown("W 王建国", list);
        row = listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
        assertEquals("王建国 (庭长)", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // The person entry is not bought, so its row has no call button.
        assertEquals(View.GONE, row.findViewById(R.id.callPhoneBtn).getVisibility());
        listView.performItemClick(row, 1, 0);
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PublicContacterActivity_.class.getName(), screen(detail.intent));
        // The request intent is sent back as the result; it already carries the contact, and this
        // RESULT_OK return makes the row show its call button.
        shadowOf(list).receiveResult(detail.intent, Activity.RESULT_OK, detail.intent);
        row = listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.callPhoneBtn).getVisibility());
    }
}
