/*
 * Shows the public contacts of one category (the `contacts` extra) in an expandable list, grouped
 * by each contact's first character, with a pinned group header and a letter side bar for jumping.
 * searchKeyword triggers queryContacts, which builds an ORMLite query from the city button text
 * and the keyword. It fills groupNames/groupChildren, the lists the adapter reads, and posts
 * refreshes to the UI thread, paging when there are over 1000 rows. A keyword that finds nothing
 * is sent to a server analysis endpoint, and loadSearchResults reruns the search with the returned
 * words. Child clicks open a detail or list screen, and the call button asks for CALL_PHONE, dials
 * and records the contact as a common contact.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.CityPickerActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.LetterDrawable;
import com.ixrirel.judicialcontacts.ui.view.SideBar;
import com.ixrirel.judicialcontacts.ui.view.pinned_header.PinnedHeaderExpandableListView;

import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;
import app.common.AppUtils;
import app.common.GsonUtils;
import app.common.ImageLoader;
import app.common.ViewHolder;
import permission.PermissionRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own listener for child and group clicks, pinned-header updates and side-bar letter
 * changes, all wired in initViews.
 */
public class PublicContactsCategoryListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        SideBar.OnTouchingLetterChangedListener {

    View rootLayout;

    View backBtn;

    TextView titleView;

    ImageView rightBtn;

    PinnedHeaderExpandableListView listView; // ExpandableListView

    TextView rightText;

    TextView friendDialog;

    IconCenterEditText searchEdit;

    SideBar sideBar;

    TextView cityBtn;

    /**
     * The category being browsed: its dbId filters category_id in every query and its fullName is
     * the title; filled from the "publicContacterItem" intent extra.
     */
    PublicContacts contacts;

    /**
     * Initial city from the intent; when non-empty it replaces the city button text, which the
     * queries actually read.
     */
    String city;

    /**
     * Parallel with groupChildren: the name at index i heads the contact list at index i, and
     * every change must keep both the same length.
     */
    private ArrayList groupNames;
    private ArrayList groupChildren;
    private PublicContactsAdapter adapter;
    /**
     * Row opened with request code 2, kept so onContactBought can flip its bought flag in place.
     */
    private PublicContacts selectedContacts;

    /**
     * Also used as the lock that serializes searches; stays null if its constructor throws in
     * onCreate.
     */
    private PublicContactsRepository dbHelper;

    // 打电话
    private void callPhone(String phone) {
        // ACTION_CALL dials directly; a SecurityException (permission missing) is only printed, so
        // nothing happens on screen.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // 字母拼音分组
    private void fillGroups(List list) {
        // Rebuilds the groups from scratch, in order of first appearance: firstChars A, A, B give
        // groupNames [A, B] and children [[a1, a2], [b1]].
        groupNames.clear();
        groupChildren.clear();
        for (PublicContacts item : (List<PublicContacts>) list) {
            String firstChar = item.getFirstChar();
            int index = groupNames.indexOf(firstChar);
            if (index < 0) {
                groupNames.add(firstChar);
                List sublist = new ArrayList<PublicContacts>();
                sublist.add(item);
                groupChildren.add(sublist);
            } else {
                List child = (List<PublicContacts>) groupChildren.get(index);
                child.add(item);
            }
        }
    }

    // listView中追加分组
    private void appendGroups(List list, int page) {
        // Only page 0 clears; later pages merge into existing groups, so a letter split across a
        // 1000-row page boundary still ends up in one group.
        if (page == 0) {
            groupNames.clear();
            groupChildren.clear();
        }
        for (PublicContacts item : (List<PublicContacts>) list) {
            String firstChar = item.getFirstChar();
            int index = groupNames.indexOf(firstChar);
            if (index < 0) {
                groupNames.add(firstChar);
                List sublist = new ArrayList<PublicContacts>();
                sublist.add(item);
                groupChildren.add(sublist);
            } else {
                List child = (List<PublicContacts>) groupChildren.get(index);
                child.add(item);
            }
        }
    }


    private void loadSearchResults(String city, String[] kws) {
        try {
            // 加载搜索分词结果
            QueryBuilder queryBuilder = dbHelper.publicContactsDao.queryBuilder();
            // Only the listed columns are filled in the returned objects, which is why click
            // handlers reload the full record by uuid.
            queryBuilder.selectColumns(columns);
            queryBuilder.orderBy("pinyin", true); // 名称排序

            // 指定查询条件
            Where where = queryBuilder.where();
            // Each keyword adds its own LIKE on full_name, and all are ANDed later, so with words
            // ["a","b"] a name must contain both.
            Where[] wheres = new Where[0];
            if (kws != null && kws.length > 0) {
                wheres = Arrays.copyOf(wheres, wheres.length + kws.length);
                int p = wheres.length - kws.length;
                for (int i = 0; i < kws.length; i++) {
                    wheres[p + i] = where.like("full_name", new SelectArg("%" + kws[i] + "%"));
                }
            } else {
                // Without keywords only rows with com_id 0 and group_id 0 are listed.
                wheres = Arrays.copyOf(wheres, wheres.length + 2);
                wheres[wheres.length - 1] = where.eq("com_id", 0);
                wheres[wheres.length - 2] = where.eq("group_id", 0);
            }

            // The literal "全国" adds no city condition; any other text must appear inside the city
            // column.
            if (!"全国".equals(city)) {
                wheres = Arrays.copyOf(wheres, wheres.length + 1);
                wheres[wheres.length - 1] = where.like("city", new SelectArg("%" + city + "%"));
            }

            where.and(where.eq("category_id", contacts.dbId), where.eq("is_delete", 0), wheres);

            // 加载结果
            List list = queryBuilder.query();
            // Replaces all groups with the analyzed results rather than appending to them.
            fillGroups(list);
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Groups are kept expanded because onGroupClick consumes group taps, so the user cannot
        // open them.
        for (int i = 0; i < groupNames.size(); i++) {
            listView.expandGroup(i);
        }

        if (groupNames.isEmpty()) {
            listView.refreshEmptyView();
        }
    }

    private void onBackClick(View view) {
        LogUtil.d("finish() ............");
        finish();
    }

    private void onAddClick(View view) {
        PublicContacterAddActivity_.intentBuilder(PublicContactsCategoryListActivity.this).start();
    }

    private static void onItemClick(AdapterView parent, View view, int position, long id) {
        LogUtil.d("onItemClick-----------------");
    }


    /**
     * Reads the activity's groupNames and groupChildren directly, so those lists may only change
     * on the UI thread followed by notifyDataSetChanged.
     */
    class PublicContactsAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null while no groups exist, rather than indexing an empty list.
            if (groupChildren != null && !groupChildren.isEmpty()) {
                return ((List) groupChildren.get(groupPosition)).get(childPosition);
            } else {
                return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // hasStableIds returns true, which relies on uuid being unique per contact.
            PublicContacts person = (PublicContacts) ((List) groupChildren.get(groupPosition)).get(childPosition);
            return person.uuid;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            PublicContacts contacter = (PublicContacts) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = View.inflate(PublicContactsCategoryListActivity.this, R.layout.item_public_contacts_list, null);
            }
            ImageView imageView = ViewHolder.get(convertView, R.id.image);
            TextView text1View = ViewHolder.get(convertView, R.id.text1);
            TextView text2View = ViewHolder.get(convertView, R.id.text2);
            ImageView callBtn = ViewHolder.get(convertView, R.id.callPhoneBtn);

            // A job name is appended in small grey text, e.g. fullName "X" with job "Y" renders as
            // "X (Y)".
            text1View.setText(TextUtils.isEmpty(contacter.jobName) ? contacter.fullName :
                    Html.fromHtml(contacter.fullName + " <small><font color='#666666'>(" + contacter.jobName + ")</font></small>"));

            // Without an image URL a LetterDrawable built from the full name is shown; otherwise
            // the image loads with a default icon as placeholder.
            if (TextUtils.isEmpty(contacter.imageUrl)) {
                imageView.setImageDrawable(new LetterDrawable(contacter.fullName));
            } else {
                ImageLoader.getInstance().loadImage(imageView, contacter.imageUrl, R.mipmap.contacts_default_icon);
            }

            // Phone and call button appear only when a phone exists and bought is non-zero; the
            // else branch hides both so a recycled row does not keep the previous contact's phone.
            if (!TextUtils.isEmpty(contacter.phone) && contacter.bought != 0) {
                text2View.setVisibility(View.VISIBLE);
                callBtn.setVisibility(View.VISIBLE);

                text2View.setText(contacter.phone);
                callBtn.setTag(contacter);
                callBtn.setOnClickListener(this);
            } else {
                text2View.setVisibility(View.GONE);
                callBtn.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ((List) groupChildren.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupNames != null && !groupNames.isEmpty()) {
                return groupNames.get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions, so they shift whenever a new letter group is inserted.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(PublicContactsCategoryListActivity.this, R.layout.group_contacts_list, null);
            }
            // The group layout's root must be a TextView for this cast.
            TextView textView = (TextView) convertView;
            textView.setText((String) getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View view) {
            // The tag holds a partial row; the full record is reloaded by uuid before calling.
            PublicContacts selectedItem = (PublicContacts) view.getTag();
            PublicContacts contacterItem = dbHelper.findByUuid(selectedItem.uuid);
            callContact(contacterItem);
        }
    }

    private void refreshList() {
        // Runs from posted UI tasks that can arrive after the activity started finishing.
        if (isFinishing()) return;
        adapter.notifyDataSetChanged();

        for (int i = 0; i < groupNames.size(); i++) {
            listView.expandGroup(i);
        }

        if (groupNames.isEmpty()) {
            listView.refreshEmptyView();
        }
    }

    private void refreshListAndSearch(boolean analyze, String city, String keyword) {
        if (isFinishing()) return;
        adapter.notifyDataSetChanged();

        // The server analysis finishes later and its loadSearchResults replaces the groups shown
        // here.
        if (analyze) {
            analyzeSearch(city, keyword);
        }
        for (int i = 0; i < groupNames.size(); i++) {
            listView.expandGroup(i);
        }

        if (groupNames.isEmpty()) {
            listView.refreshEmptyView();
        }
    }

    /**
     * Columns fetched for list rows; any field shown in getChildView must be listed here.
     */
    private static final String[] columns = new String[]{
            "uuid", "db_id", "full_name", "job_name", "pinyin", "phone", "bought", "image_url"
    };

    private void handleCallPermission(PublicContacts contacts, Boolean granted) {
        // On grant, dials and then records the contact among the common contacts; on denial only a
        // toast is shown.
        if (granted) {
            callPhone(contacts.phone);
            saveCommonContact(contacts);
        } else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    /**
     * Latest requested search key; the paging loop compares against it to stop loading a search
     * that has been superseded.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the repository cannot be built, dbHelper stays null.
            dbHelper = new PublicContactsRepository(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createHeaderView() {
        // Inflated from the group row layout so the pinned header looks like a group header;
        // updatePinnedHeader casts it to TextView.
        View headerView = getLayoutInflater().inflate(R.layout.group_contacts_list, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        LogUtil.d("updatePinnedHeader firstVisibleGroupPos:" + firstVisibleGroupPos);
        // A negative position or an empty list hides the header; otherwise it shows the first
        // visible group's letter.
        if (firstVisibleGroupPos >= 0 && !groupNames.isEmpty()) {
            String groupText = (String) adapter.getGroup(firstVisibleGroupPos);
            if (groupText != null) {
                headerView.setVisibility(View.VISIBLE);
                ((TextView) headerView).setText(groupText);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    void onCityClick(View view) {
        startActivityForResult(new Intent(this, CityPickerActivity_.class), 1);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Touching "C" with groupNames [A, C] selects group 1; a letter with no group does nothing
        // unless it contains "#", which scrolls to the top.
        int position = groupNames.indexOf(s);
        if (position != -1) {
            listView.setSelectedGroup(position);
        } else if (s.contains("#")) {
            listView.setSelection(0);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        PublicContacts selectedItem = (PublicContacts) adapter.getChild(groupPosition, childPosition);
        // Reloads the full record, since the list row holds only the selected columns.
        PublicContacts contacterItem = dbHelper.findByUuid(selectedItem.uuid);

        // Contacts not yet referenced open the detail screen for result code 2 and are remembered
        // for onContactBought; others open the list screen.
        if (dbHelper.isUnreferenced(contacterItem)) { // 未查询过
            selectedContacts = (PublicContacts) adapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(this, PublicContacterActivity_.class);
            intent.putExtra("publicContacterItem", contacterItem);
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(this, PublicContactsListActivity_.class);
            intent.putExtra("publicContacterItem", contacterItem);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so groups never collapse.
        return true;
    }

    void searchKeyword(String key) {
        // Recorded before taking the lock so a running paging loop sees the change and exits,
        // releasing the lock for this search.
        this.keyword = key;
        synchronized (dbHelper) {
            queryContacts(key);
        }
    }

    private void analyzeSearch(String city, String text) {
        // Sends the raw text for word splitting; on Status 0 the space-separated Results ("a b"
        // gives ["a", "b"]) drive loadSearchResults, and any other status shows nothing new.
        AppRequest req = new AppRequest.Build(this, "/pub/Analysis.ashx")
                .addParam("Text", text)
                .create();
        new HttpFormFuture.Builder(this)
                .setData(req)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        if (response.Status == 0) {
                            String[] words = response.Results.split(" ");
                            loadSearchResults(city, words);
                        }
                    }
                }).execute();
    }

    private void queryContacts(String searchKey) {
        // Reads the city from the button; the paging loop compares against this value to detect a
        // city change.
        String city = cityBtn.getText().toString();
        String name;

        try {
            QueryBuilder queryBuilder = dbHelper.publicContactsDao.queryBuilder();
            queryBuilder.selectColumns(columns);
            queryBuilder.orderBy("pinyin", true); // 名称排序

            // 创建查询
            Where where = queryBuilder.where();
            Where[] wheres = new Where[0];
            // A keyword matches anywhere in either full_name or pinyin.
            if (!TextUtils.isEmpty(searchKey)) {
                name = '%' + searchKey + '%';
                wheres = Arrays.copyOf(wheres, wheres.length + 1);
                wheres[wheres.length - 1] = where.or(where.like("full_name", new SelectArg(name)), where.like("pinyin", new SelectArg(name)));
            } else {
                wheres = Arrays.copyOf(wheres, wheres.length + 2);
                wheres[wheres.length - 1] = where.eq("com_id", 0);
                wheres[wheres.length - 2] = where.eq("group_id", 0);
            }

            if (!"全国".equals(city)) {
                wheres = Arrays.copyOf(wheres, wheres.length + 1);
                wheres[wheres.length - 1] = where.like("city", new SelectArg("%" + city + "%"));
            }
            where.and(where.eq("category_id", contacts.dbId), where.eq("is_delete", 0), wheres);

            // 加载条数
            long count = dbHelper.publicContactsDao.countOf(queryBuilder.setCountOf(true).prepare());
            // 2500 rows load as pages at offsets 0, 1000 and 2000; the fourth page comes back
            // empty and ends the loop.
            if (count > 1000) { // 结果过多，分页加载；城市或关键字变化时停止
                LogUtil.d("检索结果count:" + count + "  需要分布加载");
                queryBuilder.limit(1000L);
                queryBuilder.setCountOf(false);
                int p = 0;
                while (true) {
                    // Checked before each page so a finished activity, changed city or changed
                    // keyword stops further loading.
                    if (isFinishing()) break;
                    if (!GsonUtils.isEqual(city, cityBtn.getText().toString()) || !GsonUtils.isEqual(searchKey, keyword)) {
                        break;
                    }
                    LogUtil.d("开始加载 page:" + p);
                    queryBuilder.offset(1000L * p);
                    List list = queryBuilder.query();
                    if (isFinishing()) break;
                    // The groups are filled on the UI thread with the refresh, so the list never
                    // lays out a page that is half appended.
                    int page = p;
                    runOnUiThread(() -> {
                        appendGroups(list, page);
                        refreshList();
                    });
                    // The empty page is still posted, which refreshes the list and shows the empty
                    // view when nothing loaded.
                    if (list.isEmpty()) {
                        break;
                    }
                    p++;
                }
                // Paged results return here and never trigger the server analysis.
                return;
            }

            // 加载结果
            List list = queryBuilder.setCountOf(false).query();
            // 无结果且关键字较长时，交由服务端分词后再检索
            boolean isAnalyze = list.isEmpty() && searchKey != null && searchKey.length() > 1;
            // Server analysis is requested only when the unpaged result is empty and the keyword
            // has at least two characters.
            runOnUiThread(() -> {
                fillGroups(list);
                refreshListAndSearch(isAnalyze, city, searchKey);
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveCommonContact(PublicContacts friend) {
        try {
            // Finds an existing common contact of type 1 with this uuid, so repeated calls update
            // one row instead of adding duplicates.
            CommonContactsRepository dao = new CommonContactsRepository(this);
            QueryBuilder qb = dao.commonContactsDao.queryBuilder();
            qb.where().eq("contactsType", 1).and().eq("contactsId", friend.uuid);
            CommonContacts commonContacts = (CommonContacts) qb.queryForFirst();
            if (commonContacts == null) {
                commonContacts = new CommonContacts();
            }
            commonContacts.name = friend.fullName;
            commonContacts.pinyin = friend.pinyin;
            commonContacts.mobile = friend.mobile;
            commonContacts.phone = friend.phone;
            // Each call refreshes the update time of the common-contact entry.
            commonContacts.updateTime = AppUtils.getCurrentTime();
            commonContacts.contactsId = friend.uuid;
            commonContacts.contactsType = 1;
            dao.commonContactsDao.createOrUpdate(commonContacts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void callContact(final PublicContacts contacter) {
        // The result callback receives whether CALL_PHONE was granted; errors are only printed.
        new PermissionRequest(this).request(Manifest.permission.CALL_PHONE)
                .subscribe(
                        granted -> handleCallPermission(contacter, granted),
                        error -> error.printStackTrace());
    }

    void openSearch() {
        // Passes the current city text and the category to the search screen.
        String city = cityBtn.getText().toString();
        Intent intent = new Intent(PublicContactsCategoryListActivity.this, ContactsSearchActivity_.class);
        intent.putExtra("city", city);
        intent.putExtra("publicContacterItem", contacts);
        startActivity(intent);
    }

    void initViews() {
        // Needs the injected views; group lists and adapter must exist before the initial search
        // below.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(view -> onBackClick(view));
        titleView.setText(contacts.fullName);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.add_btn);
        rightBtn.setOnClickListener(view -> onAddClick(view));

        groupNames = new ArrayList();
        groupChildren = new ArrayList();
        adapter = new PublicContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PublicContactsCategoryListActivity.onItemClick(parent, view, position, id);
        });
        listView.setOnGroupClickListener(this, false);

        sideBar.setTextView(friendDialog);
        sideBar.setOnTouchingLetterChangedListener(this);

        if (!TextUtils.isEmpty(city)) {
            cityBtn.setText(city);
        }
        // A null key lists the category's top-level rows (com_id and group_id 0).
        searchKeyword(null);
    }

    void onCityPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Updates the city text and reruns the search with whatever is typed in the search
            // field.
            String city = data.getStringExtra("city");
            cityBtn.setText(city);
            searchKeyword(searchEdit.getText().toString());
        }
    }

    // 详情页返回后标记为已购买，刷新适配器
    void onContactBought(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            PublicContacts selected = (PublicContacts) data.getSerializableExtra("publicContacterItem");
            // selectedContacts is the same object held in groupChildren, so setting bought to 1
            // makes its row show the phone and call button on refresh.
            if (selectedContacts != null && selectedContacts.dbId == selected.dbId) {
                selectedContacts.bought = 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

}
