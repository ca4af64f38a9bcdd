/*
 * Searches the locally stored public contacts and shows one of four panes: recent history with hot
 * keywords, live name suggestions, grouped results, or an empty state. Each edit picks history or
 * suggestions through onTextChanged. doSearch runs an ORMLite query filtered by text, category and
 * region and groups the rows into the parallel groupNames and groupContacts lists. When nothing
 * matches, it asks the server to split the text and searches again word by word. Tapping a result
 * opens a detail or list screen, while the call button asks for CALL_PHONE, dials, and saves the
 * contact as a frequent one.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.dao.table.SearchHistory;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.LetterDrawable;
import com.ixrirel.judicialcontacts.ui.view.SideBar;
import com.ixrirel.judicialcontacts.ui.view.pinned_header.PinnedHeaderExpandableListView;

import app.common.AppUtils;
import app.common.DensityUtils;
import app.common.ImageLoader;
import app.common.ViewHolder;
import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;
import permission.PermissionRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsSearchActivity extends BaseActivity
        implements TextWatcher,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        SideBar.OnTouchingLetterChangedListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Only these columns are loaded for result rows, so the objects held in groupContacts are
     * partial; the call button and the child click both look the record up again by uuid before
     * using it.
     */
    private static final String[] SEARCH_COLUMNS = new String[]{
            "uuid", "db_id", "full_name", "pinyin", "phone", "com_name", "com_id", "bought", "image_url"
    };

    PinnedHeaderExpandableListView groupList;
    TextView letterOverlay;
    SideBar sideBar;
    View rootLayout;
    IconCenterEditText searchInput;
    View searchButton;
    ListView historyList;
    RecyclerView keywordRecycler;
    View resultLayout;
    View emptyView;

    PublicContacts category;
    /**
     * Region filter shared by both searches; the default value "全国" turns the city clause off, and
     * any other value is matched as a substring of city.
     */
    String region = "全国";

    /**
     * Full names matching the current text, shown by keywordAdapter and replaced on every edit by
     * showSuggestions.
     */
    private List linkKeywords;
    private KeywordAdapter keywordAdapter;

    private ContactsExpandableAdapter contactsAdapter;

    /**
     * groupNames and groupContacts are parallel: index i holds a first-character label and the
     * list of contacts under it. Both are rebuilt together by groupContacts and read by the
     * expandable adapter, the pinned header and the side bar.
     */
    private ArrayList groupNames;
    private ArrayList groupContacts;

    /**
     * Strings from the hot-search request; starts empty, so the grid shows nothing until a Status
     * 0 response arrives.
     */
    private List hotKeywords;
    private HotKeywordAdapter hotAdapter;
    private GridView hotKeywordGrid;
    private TextView historyTitle;
    private View historyFooter;

    /**
     * Rows from repository.getRecentSearchHistory, reloaded each time showHistory runs.
     */
    private List searchHistories;
    private HistoryAdapter historyAdapter;
    /**
     * One footer view for the suggestion list; KeywordAdapter wraps it in its footer holder, and
     * tapping it runs doSearch on the current text.
     */
    private View footerView;
    private PublicContactsRepository repository;

    private void onSearchClicked(View view) {
        doSearch();
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // setSelection(1) is called only when there are result groups, so an empty result list is
        // never scrolled.
        if (hasFocus && !groupNames.isEmpty()) groupList.setSelection(1);
    }

    void onSearchAgainClicked(View view) {
        // doSearch leaves resultLayout visible, and only showHistory, showSuggestions or
        // showEmptyState hide it. Until one of those runs, repeat taps are ignored.
        if (resultLayout.getVisibility() == View.VISIBLE) return;
        doSearch();
    }

    /**
     * On grant it dials first and then records the contact among frequent contacts; dialPhone
     * catches its own SecurityException, so the save still runs if the call cannot start.
     */
    private void onCallPermissionResult(PublicContacts contacter, Boolean granted) {
        if (granted) {
            dialPhone(contacter.phone);
            saveCommonContact(contacter);
        } else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    /**
     * Requests CALL_PHONE and hands the boolean outcome to onCallPermissionResult; an error from
     * the request is only printed.
     */
    void requestCallPermission(PublicContacts contacter) {
        new PermissionRequest(this).request(android.Manifest.permission.CALL_PHONE)
                .subscribe(granted -> onCallPermissionResult(contacter, granted),
                        error -> error.printStackTrace());
    }

    /**
     * Backs the history ListView with searchHistories. Every item id is 0, which lets the click
     * listener tell history rows apart from the footer.
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchHistories == null ? 0 : searchHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return searchHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHistory item = (SearchHistory) searchHistories.get(position);
            if (convertView == null) {
                convertView = View.inflate(ContactsSearchActivity.this, R.layout.item_search_history_list, null);
            }

            TextView text = ViewHolder.get(convertView, R.id.text);
            text.setText(item.keyword);
            return convertView;
        }
    }

    /**
     * Routes taps on the history list, telling the header, the clear-history footer and the
     * history rows apart by position and id.
     */
    class SearchHistoryClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d("position:" + position);
            // The header (hot keywords, history title) does nothing. ListView reports -1 as the id
            // of the footer it added; HistoryAdapter items always report 0.
            if (position < historyList.getHeaderViewsCount()) return;
            if (id == -1) {
                // Clears stored history, then showHistory reloads the now-empty list, which hides
                // the history title and this footer.
                repository.clearSearchHistory();
                showHistory();
            } else {
                // 因为 addHeaderView 增加了ListView Header View
                SearchHistory history = (SearchHistory) searchHistories.get(position - 1);
                // With the single header, tapping position 3 reads searchHistories index 2.
                // Setting the text switches the pane to suggestions through the watcher, and
                // doSearch then replaces them with results.
                setSearchText(history.keyword);
                doSearch();
            }
        }
    }

    /**
     * Feeds the hot keyword grid inside the history header; the item layout's root is itself a
     * TextView, which getView casts directly.
     */
    class HotKeywordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hotKeywords == null ? 0 : hotKeywords.size();
        }

        @Override
        public Object getItem(int position) {
            return hotKeywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) hotKeywords.get(position);
            if (convertView == null) {
                convertView = View.inflate(ContactsSearchActivity.this, R.layout.item_hot_keyword_grid, null);
            }
            TextView text = (TextView) convertView;
            text.setText(item);
            return convertView;
        }
    }

    /**
     * Shows doSearch's grouped results: groups come from groupNames, children from the list at the
     * same index in groupContacts, and each row's call button is handled by this adapter's
     * onClick.
     */
    class ContactsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null while there are no results, which updatePinnedHeader checks for.
            if (groupContacts == null || groupContacts.isEmpty()) {
                return null;
            }

            return ((List)groupContacts.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The contact uuid serves as the child id, which is what hasStableIds returning true
            // relies on.
            return ((PublicContacts)((List)groupContacts.get(groupPosition)).get(childPosition)).uuid;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            PublicContacts contacter = (PublicContacts) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = View.inflate(ContactsSearchActivity.this, R.layout.item_public_contacts_list, null);
            }

            ImageView image = ViewHolder.get(convertView, R.id.image);
            TextView name = ViewHolder.get(convertView, R.id.text1);
            TextView number = ViewHolder.get(convertView, R.id.text2);
            ImageView callPhoneBt = ViewHolder.get(convertView, R.id.callPhoneBtn);
            // A nonzero comId with a company name shows the full name plus the company in smaller
            // grey text in parentheses, rendered through Html.fromHtml; otherwise only the full
            // name is shown.
            if (contacter.comId != 0 && !TextUtils.isEmpty(contacter.comName)) {
                name.setText(Html.fromHtml(contacter.fullName + " <small><font color='#666666'>(" + contacter.comName + ")</font></small>"));
            } else {
                name.setText(contacter.fullName);
            }
            // Without an image URL a LetterDrawable built from the full name is used; otherwise
            // ImageLoader loads imageUrl into the view, passing the default contact icon resource.
            if (TextUtils.isEmpty(contacter.imageUrl)) {
                image.setImageDrawable(new LetterDrawable(contacter.fullName));
            } else {
                ImageLoader.getInstance().loadCircleImage(image, contacter.imageUrl, R.mipmap.contacts_default_icon);
            }

            // Number and call button appear only when there is a phone and bought is nonzero.
            // Visibility is set in both branches, so a recycled row never shows the previous
            // contact's number; the tag carries this row's contact to onClick.
            if (!TextUtils.isEmpty(contacter.phone) && contacter.bought != 0) {
                number.setVisibility(View.VISIBLE);
                callPhoneBt.setVisibility(View.VISIBLE);
                number.setText(contacter.phone);
                callPhoneBt.setTag(contacter);
                callPhoneBt.setOnClickListener(this);
            } else {
                number.setVisibility(View.GONE);
                callPhoneBt.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ((List)groupContacts.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupNames == null || groupNames.isEmpty()) {
                return null;
            }

            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Counts groupNames, which initExpandableList creates before this adapter is attached.
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ContactsSearchActivity.this, R.layout.group_contacts_list, null);
            }
            TextView text = (TextView) convertView;
            text.setText((String) getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are stable because children use uuid and groups use their position.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View v) {
            PublicContacts contacter = (PublicContacts) v.getTag();
            // The row object carries only SEARCH_COLUMNS, and saveCommonContact later reads
            // mobile, which is not among them, so the record is looked up by uuid before the
            // permission request.
            PublicContacts item = repository.findByUuid(contacter.uuid);
            requestCallPermission(item);
        }
    }

    /**
     * Suggestion list adapter with header and footer counts around linkKeywords; with headerCount
     * 0 and footerCount 1, positions 0 to n-1 are keywords and position n is the footer.
     */
    class KeywordAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;

        private int headerCount = 0;
        private int footerCount = 1;

        public KeywordAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Example: three keywords give 0 + 3 + 1 = 4 items.
            return headerCount + getDataCount() + footerCount;
        }

        /**
         * View types are 0 for header, 1 for keyword and 2 for footer. With three keywords,
         * positions 0 to 2 are type 1 and position 3 is type 2; type 0 does not occur while
         * headerCount is 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            }
            if (isFooterPosition(position)) {
                return 2;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new EmptyViewHolder(null);
            } else if (viewType == 2) {
                // The footer holder wraps the shared footerView; there is exactly one footer
                // position while footerCount is 1.
                return new FooterViewHolder(footerView);
            } else if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.item_link_keyword_list, parent, false);
                // Clicks go to onClick below, which reads the keyword that onBindViewHolder stores
                // as the view's tag.
                itemView.setOnClickListener(this);
                return new KeywordViewHolder(itemView);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyViewHolder) {

            } else if (holder instanceof KeywordViewHolder) {
                // Subtracting headerCount maps an adapter position to its index in linkKeywords.
                String keyword = (String) linkKeywords.get(position - headerCount);
                KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
                viewHolder.textView.setText(keyword);
                viewHolder.itemView.setTag(keyword);
            } else if (holder instanceof FooterViewHolder) {

            }
        }

        @Override
        public void onClick(View view) {
            // setSearchText switches the pane to suggestions through the watcher, and doSearch
            // then replaces them with results.
            String keyword = (String) view.getTag();
            setSearchText(keyword);
            doSearch();
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        class KeywordViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public KeywordViewHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewById(R.id.text);
            }
        }

        public int getDataCount() {
            if (linkKeywords == null) {
                return 0;
            }

            return linkKeywords.size();
        }

        public boolean isFooterPosition(int position) {
            // Every position at or past headerCount plus the data count counts as footer; with
            // three keywords that is position 3.
            return footerCount > 0 && position >= (headerCount + getDataCount());
        }

        public boolean isHeaderPosition(int position) {
            return headerCount > 0 && position < headerCount;
        }
    }

    /**
     * Decorates the suggestion list: an inset divider under each keyword, a 10dp gap under the
     * last keyword, and nothing under the footer.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        private final int[] attrs = new int[] {android.R.attr.listDivider };
        private Drawable divider;
        Drawable whiteColor;
        Drawable transparentColor;

        public DividerDecoration(Context context) {
            // The TypedArray is recycled once the divider drawable has been read from it.
            TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            // Color resources are loaded as drawables to paint the 16dp strip at the left of the
            // divider rows.
            whiteColor = context.getResources().getDrawable(R.color.common_color_white);
            transparentColor = context.getResources().getDrawable(R.color.common_color_transparent);
            a.recycle();
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            LogUtil.d("getItemOffsets itemPosition:" + itemPosition);
            // Counts keywords plus the single footer, or just the footer when linkKeywords is
            // null. Example: 3 keywords give 4, so positions 0 and 1 get the divider height,
            // position 2 gets 10dp, and position 3 gets no offset.
            int itemCount = linkKeywords == null ? 1 : linkKeywords.size() + 1;

            // 倒数第二个偏移
            int decorationHeight = 0;

            if (itemCount - 2 == itemPosition) {
                decorationHeight = DensityUtils.dpToPx(10.0F);
            } else if (itemCount - 1 == itemPosition) { // 最后一个
                outRect.set(0, 0, 0, 0);
                return;
            } else {
                decorationHeight = divider.getIntrinsicHeight();
            }

            outRect.set(0, 0, 0, decorationHeight);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            LogUtil.v("recyclerview - itemdecoration onDraw");
            // Dividers start 16dp in from the left padding; the strip to their left is painted
            // with the white color.
            final int left = parent.getPaddingLeft() + DensityUtils.dpToPx(16.0F);
            final int right = parent.getWidth() - parent.getPaddingRight();

            // Indexes here count the currently attached child views, while getItemOffsets works
            // with adapter positions.
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;

                int bottom = 0;
                // Second-to-last child: a full-width divider at its bottom, then the transparent
                // color over the left 16dp of the 10dp gap.
                if (childCount - 2 == i) { // 倒数第二个
                    bottom = DensityUtils.dpToPx(10.0F) + top;
                    divider.setBounds(0, top, right, top + divider.getIntrinsicHeight());
                    divider.draw(c);

                    transparentColor.setBounds(0, top, DensityUtils.dpToPx(16.0F), bottom);
                    transparentColor.draw(c);

                } else if (childCount - 1 == i) { // 倒数第一个
                    continue;
                } else {
                    // Other children get the white 16dp strip and the inset divider, both one
                    // divider height tall.
                    bottom = divider.getIntrinsicHeight() + top;
                    whiteColor.setBounds(0, top, DensityUtils.dpToPx(16.0F), bottom);
                    whiteColor.draw(c);

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }


            }
        }
    }

    /**
     * Loads hot keywords, adding Cols with the category's dbId when a category is set, and
     * refreshes the grid on Status 0; other statuses leave the grid unchanged.
     */
    private void fetchHotKeywords() {
        AppRequest.Build builder = new AppRequest.Build(this, "Pub/TopSeach.ashx");
        if (category != null) {
            builder.addParam("Cols", category.dbId + "");
        }

        AppRequest request = builder.create();

        HttpFormFuture.Builder futureBuilder = new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        // dismissLoading runs on completion, though this method shows no loading
                        // indicator itself.
                        dismissLoading();

                        AppResponse response = (AppResponse) result.getAttach();
                        if (response.Status == 0) {
                            hotKeywords = response.resultsToList(String.class);
                            hotAdapter.notifyDataSetChanged();
                        }
                    }
                });

        futureBuilder.execute();
    }

    /**
     * Only Status 0 triggers the segmented search. Another status or a network exception shows the
     * empty state.
     */
    private void analyzeText(String searchText) {
        AppRequest request = new AppRequest.Build(this, "pub/Analysis.ashx")
                .addParam("Text", searchText)
                .create();

        // The loading indicator stays up until onComplete or onException dismisses it.
        showLoading();
        HttpFormFuture.Builder futureBuilder = new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        dismissLoading();

                        AppResponse response = (AppResponse) result.getAttach();
                        if (response.Status == 0) {
                            // Results is a space-separated word list; "A B" becomes ["A", "B"],
                            // and searchBySegments matches each word against full_name.
                            String[] words = response.Results.split(" ");
                            searchBySegments(words);
                        } else {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        dismissLoading();
                        showEmptyState();
                    }
                });

        futureBuilder.execute();
    }

    /**
     * setText fires this activity's onTextChanged, so the pane switches to history or suggestions
     * before the cursor is moved to the end.
     */
    private void setSearchText(String text) {
        searchInput.setText(text);
        searchInput.setSelection(text.length());
    }

    /**
     * Shown when a guest whose Attestation is 0 opens a contact that is not first level; the
     * positive button starts ZmxyActivity_ with target "PublicContactsCategory".
     */
    private void showAuthDialog() {
        new AlertDialog.Builder(ContactsSearchActivity.this)
                .setTitle(R.string.notice)
                .setMessage("司法通讯录只对实名用户开放，马上去认证")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ContactsSearchActivity.this, ZmxyActivity_.class);
                        intent.putExtra("target", "PublicContactsCategory");
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Like the other show methods, this sets the visibility of all four panes, leaving only the
     * empty view visible.
     */
    private void showEmptyState() {
        historyList.setVisibility(View.GONE);
        keywordRecycler.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showHistory() {
        // Reloads history on each call so new searches and clears show up; an empty list hides the
        // history title, the clear footer and the header dividers.
        searchHistories = repository.getRecentSearchHistory();
        if (searchHistories == null || searchHistories.size() <= 0) {
            historyTitle.setVisibility(View.GONE);
            historyFooter.setVisibility(View.GONE);
            historyList.setHeaderDividersEnabled(false);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
            historyFooter.setVisibility(View.VISIBLE);
            historyList.setHeaderDividersEnabled(true);
        }
        historyAdapter.notifyDataSetChanged();

        // The search button is disabled on the history pane and enabled again by showSuggestions.
        searchButton.setEnabled(false);
        historyList.setVisibility(View.VISIBLE);
        keywordRecycler.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showSuggestions() {
        String text = searchInput.getText().toString();

        // Suggestions come from a local full-name search limited by the same category and region
        // as doSearch, and this query runs on every edit.
        linkKeywords = repository.searchFullNames(text, category, region);
        keywordAdapter.notifyDataSetChanged();

        TextView footerText = ViewHolder.get(footerView, R.id.text);
        // The footer label includes the typed text; tapping the footer runs doSearch.
        footerText.setText(String.format("更多\"%s\"的结果", text));

        searchButton.setEnabled(true);
        historyList.setVisibility(View.GONE);
        keywordRecycler.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Upserts the called contact into the frequent contacts table with contactsType 1.
     */
    private void saveCommonContact(PublicContacts contacter) {
        try {
            CommonContactsRepository commonContactsRepository = new CommonContactsRepository(this);

            QueryBuilder builder = commonContactsRepository.commonContactsDao.queryBuilder();
            // Looks for an existing row with contactsType 1 and this uuid, so repeated calls to
            // one contact update a single row instead of adding rows.
            Where where = builder.where();
            where.eq("contactsType", 1).and().eq("contactsId", contacter.uuid);

            CommonContacts item = (CommonContacts) builder.queryForFirst();
            if (item == null) item = new CommonContacts();

            item.name = contacter.fullName;
            item.pinyin = contacter.pinyin;
            item.mobile = contacter.mobile;
            item.phone = contacter.phone;
            item.updateTime = AppUtils.getCurrentTime();
            item.contactsId = contacter.uuid;
            item.contactsType = 1;
            // ORMLite's createOrUpdate inserts the item when it is new and otherwise updates it,
            // refreshing updateTime on each call.
            commonContactsRepository.commonContactsDao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void dialPhone(String phone) {
        try {
            // ACTION_CALL starts the call directly and needs CALL_PHONE; a SecurityException is
            // caught and printed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    class HotKeywordClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions map directly onto hotKeywords because the grid has no header of its
            // own.
            String keyword = (String) hotKeywords.get(position);
            setSearchText(keyword);
            doSearch();
        }

    }

    /**
     * Back first clears a non-empty query and returns to history; only with empty text does it
     * finish the activity.
     */
    private void handleBack() {
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            finish();
        } else {
            // Setting "" already shows history through onTextChanged; the explicit call shows it
            // again.
            setSearchText("");
            showHistory();
        }
    }

    /**
     * Stores the query locally and reports it to the server; the request has no listener, so its
     * outcome is not read.
     */
    private void recordSearch(String text) {
        repository.addSearchHistory(text);

        AppRequest.Build builder = new AppRequest.Build(this, "Pub/Seach.ashx");
        builder.addParam("Text", text);
        if (category != null) {
            builder.addParam("Cols", category.dbId + "");
        }
        AppRequest request = builder.create();

        HttpFormFuture.Builder futureBuilder = new HttpFormFuture.Builder(this)
                .setData(request);

        futureBuilder.execute();
    }

    private void doSearch() {
        String text = searchInput.getText().toString();
        // Empty text changes nothing: no history entry, no request, no pane switch.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        recordSearch(text);
        hideKeyboard(searchInput);

        try {
            QueryBuilder builder = repository.publicContactsDao.queryBuilder();
            // Rows are loaded with SEARCH_COLUMNS only and sorted by pinyin ascending;
            // groupContacts keeps this order within and across groups.
            builder.selectColumns(SEARCH_COLUMNS);
            builder.orderBy("pinyin", true);
            Where where = builder.where();

            // Optional conditions collect in args: the text clause and, outside "全国", the city
            // clause. Each is built on the same where object, and the and call below joins them
            // with the category and is_delete conditions.
            Where[] args = new Where[0];
            if (!TextUtils.isEmpty(text)) {
                // The text can match either full_name or the pinyin column, so "zs" gives
                // (full_name LIKE '%zs%' OR pinyin LIKE '%zs%').
                String likeText = "%" + text + "%";
                args = Arrays.copyOf(args, args.length+1);
                args[args.length-1] = where.or(where.like("full_name", likeText),
                        where.like("pinyin", likeText));
            }

            if (!"全国".equals(region)) {
                args = Arrays.copyOf(args, args.length+1);
                args[args.length-1] = where.like("city", "%" + region + "%");
            }

           where.and(category == null ? where.ne("category_id", 0): where.eq("category_id", category.dbId),
                   where.eq("is_delete", 0), args);
            List results = builder.query();
            groupContacts(results);
            contactsAdapter.notifyDataSetChanged();
            // Example: a one-character query with no matches just shows an empty result pane. A
            // longer one also starts analyzeText, whose segment search later fills the list or
            // shows the empty state.
            if (results.isEmpty() && text != null && text.length() > 1) { // 无结果时，进行分词查询
                analyzeText(text);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs even after a SQLException, using whatever the group lists then hold. Every group is
        // expanded, and onGroupClick keeps them that way.
        for (int i = 0; i < groupNames.size(); i++) {
            groupList.expandGroup(i);
        }
        if (groupNames.isEmpty()) {
            groupList.hideHeader();
        }

        // After this, the history list, suggestions and empty view are hidden, and resultLayout is
        // the one shown.
        historyList.setVisibility(View.GONE);
        keywordRecycler.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Groups rows by getFirstChar in first-seen order, keeping groupNames and groupContacts
     * aligned by index. Example: [A1, B1, A2] gives names [A, B] with lists [[A1, A2], [B1]].
     */
    private void groupContacts(List list) {
        groupNames.clear();
        groupContacts.clear();

        for (PublicContacts item : (List<PublicContacts>)list) {
            String firstLetter = item.getFirstChar();
            // indexOf scans the labels linearly, so each row costs up to one comparison per
            // existing group.
            int index = groupNames.indexOf(firstLetter);
            if (index < 0) {
                groupNames.add(firstLetter);
                List contacts = new ArrayList();
                contacts.add(item);
                groupContacts.add(contacts);
            } else {
                List contacts = (List) groupContacts.get(index);
                contacts.add(item);
            }
        }
    }

    /**
     * Fallback after analyzeText: every segment must appear in full_name, under the same category,
     * deletion and region filters as doSearch. Example: ["A", "B"] keeps only names containing
     * both A and B.
     */
    private void searchBySegments(String[] keywords) {
        try {
            QueryBuilder builder = repository.publicContactsDao.queryBuilder();
            builder.selectColumns(SEARCH_COLUMNS);
            builder.orderBy("pinyin", true);
            Where where = builder.where();

            Where[] args = new Where[0];
            if (keywords != null && keywords.length > 0) {
                // One LIKE clause per segment on full_name only; pinyin is not checked here,
                // unlike doSearch.
                args = Arrays.copyOf(args, keywords.length);
                for (int i = 0; i < keywords.length; i++) {
                    args[i] = where.like("full_name", "%" + keywords[i] + "%");
                }
            }

            if (!"全国".equals(region)) {
                args = Arrays.copyOf(args, args.length+1);
                args[args.length-1] = where.like("city", "%" + region + "%");
            }

            where.and(category == null ? where.ne("category_id", 0): where.eq("category_id", category.dbId),
                    where.eq("is_delete", 0), args);

            // Logs the generated SQL text.
            LogUtil.d("SQL: " + builder.prepareStatementString());
            List results = builder.query();
            groupContacts(results);
            contactsAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // It never shows resultLayout itself, leaving the pane doSearch showed, and switches to
        // the empty state when no group was found.
        for (int i = 0; i < groupNames.size(); i++) {
            groupList.expandGroup(i);
        }
        if (groupNames.isEmpty()) {
            groupList.hideHeader();
            showEmptyState();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    void onBackClicked(View view) {
        handleBack();
    }

    @Override
    public View createHeaderView() {
        // The pinned header reuses the group row layout so it looks like the group title it stands
        // for; AbsListView params suit a list child.
        View header = getLayoutInflater().inflate(R.layout.group_contacts_list, null);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return header;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        LogUtil.d("updatePinnedHeader firstVisibleGroupPos:" + firstVisibleGroupPos);
        // Hides the header when no group is visible or there are no results.
        if (firstVisibleGroupPos < 0 || groupNames.isEmpty()) {
            headerView.setVisibility(View.GONE);
            return;
        }
        String group = (String) contactsAdapter.getGroup(firstVisibleGroupPos);
        if (group != null) {
            headerView.setVisibility(View.VISIBLE);
            ((TextView) headerView).setText(group);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // A side bar letter jumps to its group; a "#" entry with no matching group scrolls to the
        // top.
        int position = groupNames.indexOf(s);
        if (position != -1) {
            groupList.setSelectedGroup(position);
        } else if (s.contains("#")){
            groupList.setSelection(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including setText from code, picks the pane: empty text shows history,
        // anything else shows suggestions, so a search must run after any programmatic setText.
        if (TextUtils.isEmpty(s)) {
            showHistory();
        } else {
            showSuggestions();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Row objects hold only SEARCH_COLUMNS, so the record is looked up by uuid before it is
        // passed on in the intent.
        PublicContacts selectedItem = (PublicContacts) contactsAdapter.getChild(groupPosition, childPosition);
        PublicContacts contacterItem = repository.findByUuid(selectedItem.uuid);
        Intent intent;
        // When isUnreferenced is true the contact opens in PublicContacterActivity_, otherwise in
        // PublicContactsListActivity_. A guest whose Attestation is 0 gets the auth dialog
        // instead, unless the contact is first level.
        if (repository.isUnreferenced(contacterItem)) {
            if (!contacterItem.isOneLevel() && AppGlobal.mUser.isGuestUser()) {
                if (AppGlobal.mUser.Attestation == 0) {
                    showAuthDialog();
                    return true;
                }
            }

            intent = new Intent(this, PublicContacterActivity_.class);
        } else {
            intent = new Intent(this, PublicContactsListActivity_.class);
        }

        intent.putExtra("publicContacterItem", contacterItem);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group clicks, so groups stay expanded as doSearch left them.
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // If the repository cannot be built, the exception is only printed and repository stays
        // null.
        try {
            repository = new PublicContactsRepository(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: initListHeaders reads the repository and creates hotAdapter, which the
     * fetchHotKeywords callback updates, and initExpandableList creates the group lists read by
     * the side bar and text callbacks.
     */
    void initViews() {

        initListHeaders();

        initRecyclerView();

        initExpandableList();

        // The side bar shows the touched letter in letterOverlay and reports it to
        // onTouchingLetterChanged.
        sideBar.setTextView(letterOverlay);
        sideBar.setOnTouchingLetterChangedListener(this);

        searchInput.addTextChangedListener(this);
        searchInput.setOnSearchClickListener(view -> onSearchClicked(view));
        searchInput.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));

        fetchHotKeywords();
    }

    /**
     * Creates the group lists before the adapter, since the adapter and the pinned header
     * callbacks read them.
     */
    private void initExpandableList() {
        groupNames = new ArrayList<>();
        groupContacts = new ArrayList<>();
        contactsAdapter = new ContactsExpandableAdapter();
        groupList.setAdapter(contactsAdapter);

        groupList.setOnHeaderUpdateListener(this);

        groupList.setOnChildClickListener(this);

        // Only logs the click.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("onItemClick-----------------");
            }
        });

        groupList.initPinnedHeader(this, false);
    }

    /**
     * Builds the history pane: the header holds the hot keyword grid and the history title, and
     * the footer is the clear-history row, which ListView reports with id -1. Both are added
     * before setAdapter.
     */
    private void initListHeaders() {
        hotKeywords = new ArrayList();
        searchHistories = repository.getRecentSearchHistory();

        historyAdapter = new HistoryAdapter();
        View header = View.inflate(ContactsSearchActivity.this, R.layout.view_search_keyword_list_header, null);
        hotKeywordGrid = (GridView) header.findViewById(R.id.gridView);
        hotAdapter = new HotKeywordAdapter();
        hotKeywordGrid.setAdapter(hotAdapter);
        hotKeywordGrid.setOnItemClickListener(new HotKeywordClickListener());

        historyList.addHeaderView(header);
        historyTitle = (TextView) header.findViewById(R.id.secondHeaderView);
        historyFooter = View.inflate(ContactsSearchActivity.this, R.layout.view_search_keyword_list_footer, null);
        // Sets only the initial hidden state; showHistory later toggles the title and footer both
        // ways.
        if (searchHistories == null || searchHistories.isEmpty()) {
            historyTitle.setVisibility(View.GONE);
            historyFooter.setVisibility(View.GONE);
            historyList.setHeaderDividersEnabled(false);
        }
        historyList.addFooterView(historyFooter);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new SearchHistoryClickListener());
    }

    /**
     * Sets up the vertical suggestion list with DividerDecoration and the footer that
     * KeywordAdapter shows last.
     */
    private void initRecyclerView() {
        linkKeywords = new ArrayList();
        keywordAdapter = new KeywordAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        keywordRecycler.setLayoutManager(layoutManager);
        keywordRecycler.addItemDecoration(new DividerDecoration(this));
        keywordRecycler.setAdapter(keywordAdapter);

        // Inflated with keywordRecycler as parent only for its layout params and not attached;
        // KeywordAdapter places it through the footer holder.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_link_keyword_list_footer, keywordRecycler, false);

        keywordRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change hides the keyboard.
                hideKeyboard(searchInput);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches with the current text, the same as the search button.
                doSearch();
            }
        });
    }
}
