/*
 * Exercises the search screen against the seeded test server. Typing shows suggestions, and the
 * search button or a suggestion shows results grouped by initial. A result opens a detail or a
 * list screen, and hot keywords and history feed new searches. open restarts the screen for a city
 * and an optional category and must come before the view helpers, which read the latest search
 * field; find is the step that waits for the asynchronous result. Repositories on the test
 * application seed bought marks and check the saved history and common contacts.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import static com.ixrirel.judicialcontacts.ui.activity.contacts.DirectoryListJobsTest.answer;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.DirectoryListJobsTest.screen;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.DirectoryListJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;

import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;
import config.WebConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The search screen (ContactsSearchActivity_), opened from home (a city) or a category list (and its category). */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchJobTest extends JobTest {

    /**
     * The screen the helpers act on; each open replaces it.
     */
    private ContactsSearchActivity_ search;

    /** Opens the screen for the city, within the category with this id when one is given. */
    private void open(String city, Integer category) throws Exception {
        Intent intent = new Intent().putExtra("city", city);
        if (category != null) {
            // The category is the top-level row (category_id 0) with this db_id; if none matches,
            // queryForFirst gives null and the extra carries null.
            intent.putExtra("publicContacterItem", new PublicContactsRepository(RuntimeEnvironment.getApplication())
                    .publicContactsDao.queryBuilder().where().eq("db_id", category).and().eq("category_id", 0).queryForFirst());
        }
        search = start(ContactsSearchActivity_.class, intent);
    }

    private EditText input() {
        return search.findViewById(R.id.searchEdit);
    }

    private <T extends View> T view(int id) {
        return search.findViewById(id);
    }

    /** Types the text and taps the search button; waits for the result, the analysis included. */
    private String find(String text) {
        input().setText(text);
        view(R.id.searchBtn).performClick();
        // Either outcome ends the wait: the empty layout for no hits, or any group in the list;
        // both come after the server's word analysis.
        waitFor(() -> view(R.id.empty_result_layout).getVisibility() == View.VISIBLE || !results().isEmpty());
        return results();
    }

    /** The shown results, group by group. */
    private String results() {
        // Reads the adapter rather than the rows on screen, so collapsed or scrolled-off entries
        // count too.
        ExpandableListView list = view(android.R.id.list);
        StringBuilder names = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            names.append(list.getExpandableListAdapter().getGroup(g)).append(':');
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                names.append(((PublicContacts) list.getExpandableListAdapter().getChild(g, c)).fullName).append(' ');
            }
        }
        // Each group prints as its title, a colon and its names, so group L with two entries gives
        // "L:立案庭 立案庭"; the trailing space is trimmed.
        return names.toString().trim();
    }

    private void clickResult(int group, int child) {
        ExpandableListView list = view(android.R.id.list);
        // The list's item positions count group rows as well, so the packed child position is
        // turned into a flat one; with group 0 expanded, child 0 is flat position 1.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, position, 0);
    }

    @Test
    public void suggestsSearchesOpensAndBackClearsFirst() throws Exception {
        signIn("13800000001");
        open("全国", null);
        input().setText("李");
        RecyclerView suggestions = view(R.id.link_keyword_listview);
        // Two rows are expected: one matching name and the row offering all results for the typed
        // text.
        waitFor(() -> suggestions.getChildCount() == 2);
        assertEquals("李静", ((TextView) suggestions.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("更多\"李\"的结果", ((TextView) suggestions.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // The more-results row runs the full search at once, so the results can be read without
        // waiting.
        suggestions.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, view(R.id.search_result_layout).getVisibility());
        assertEquals("L:李静", results());
        clickResult(0, 0);
        Intent detail = nextStarted(search);
        assertEquals(PublicContacterActivity_.class.getName(), screen(detail));
        // A person result opens the detail with that contact; the unit result below opens its own
        // list instead.
        assertEquals(104, ((PublicContacts) detail.getSerializableExtra("publicContacterItem")).dbId);
        assertEquals("L:立案庭 立案庭", find("立案庭"));
        clickResult(0, 1);
        assertEquals(PublicContactsListActivity_.class.getName(), screen(nextStarted(search)));

        // The first back only clears the input and returns to the keyword view; the second
        // finishes the screen.
        search.onBackPressed();
        assertEquals("", input().getText().toString());
        assertEquals(View.VISIBLE, view(R.id.search_keyword_listview).getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchKeepsToCategoryAndCityAndFallsBackToTheServersWords() throws Exception {
        signIn("13800000001");
        open("全国", null);
        // Without a category the search spans every category in the chosen city; a text with no
        // hit leaves the list empty and shows the empty layout.
        assertEquals("B:北京市第一中级人民法院", find("北京法院"));
        assertEquals("", find("无此单位"));
        assertEquals(View.VISIBLE, view(R.id.empty_result_layout).getVisibility());

        open("上海市", 1);
        assertEquals("S:上海市第二中级人民法院", find("法院"));
        // Within category 1 and 上海市, the Beijing court stays out of the results.
        assertEquals("", find("北京法院"));
        // A server that answers the analysis with an error.
        WebConfig.baseUrl = server.baseUrl() + "none/";
        open("全国", null);
        // Both failures, an error answer and no connection at all, end with an empty result.
        assertEquals("", find("北京法院"));
        WebConfig.baseUrl = unreachableUrl();
        open("全国", null);
        assertEquals("", find("北京法院"));
    }

    @Test
    public void hotKeywordsAndHistoryLeadToSearches() throws Exception {
        signIn("13800000001");
        open("全国", 2);
        // With no history yet the second header is hidden; the two searches below create the
        // history.
        assertEquals(View.GONE, search.findViewById(R.id.secondHeaderView).getVisibility());
        find("公诉科");
        open("全国", 1);
        find("立案庭");

        open("全国", 1);
        GridView hot = view(R.id.gridView);
        // Each category has its own hot keywords.
        waitFor(() -> hot.getAdapter().getCount() == 1);
        // Category 1's single hot keyword comes from the search made in that category above.
        assertEquals("立案庭", hot.getAdapter().getItem(0));
        hot.performItemClick(null, 0, 0);
        assertEquals("立案庭", input().getText().toString());
        assertEquals("L:立案庭 立案庭", results());

        search.onBackPressed();
        ListView list = view(R.id.search_keyword_listview);
        assertEquals(View.VISIBLE, search.findViewById(R.id.secondHeaderView).getVisibility());
        // The header (hot keywords and history title) keeps the history.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.secondHeaderView).getVisibility());
        // Row 1, the first history row, reruns its search and shows the results.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals("L:立案庭 立案庭", results());
        search.onBackPressed();
        // The footer clears the history.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(null, footer, list.getItemIdAtPosition(footer));
        assertEquals(View.GONE, search.findViewById(R.id.secondHeaderView).getVisibility());
        // Only the header and the footer rows remain once the history is gone.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, new PublicContactsRepository(search).searchHistoryDao.countOf());
    }

    @Test
    public void aBoughtResultCanBeCalledAndGuestsAreSentToVerify() throws Exception {
        signIn("13800000002");
        // db_id 104 is marked bought before the search, so its result row offers a call button.
        new PublicContactsRepository(RuntimeEnvironment.getApplication()).markContactsBought("104");
        open("全国", null);
        find("李静");
        ExpandableListView list = view(android.R.id.list);
        // getChildView builds a detached row whose buttons still act on the screen, so its clicks
        // work without scrolling.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row.findViewById(R.id.callPhoneBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("播打电话需要开启播号权限。", ShadowToast.getTextOfLatestToast());
        CommonContactsRepository common = new CommonContactsRepository(search);
        // A refused permission saves nothing; the common contact is saved only together with the
        // call.
        assertEquals(0, common.commonContactsDao.countOf());
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.callPhoneBtn).performClick();
        assertEquals("tel:010-55501022", nextStarted(search).getDataString());
        assertEquals("李静", common.commonContactsDao.queryForAll().get(0).name);

        clickResult(0, 0);
        // Opening the result as this member raises a dialog; its positive answer starts
        // ZmxyActivity_ instead of the detail.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZmxyActivity_.class.getName(), screen(nextStarted(search)));
    }
}
