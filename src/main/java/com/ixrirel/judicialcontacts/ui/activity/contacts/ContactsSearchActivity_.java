/*
 * Subclass that feeds ContactsSearchActivity its intent extras and views. onCreate makes its
 * notifier current; restoreState registers this activity and copies the "publicContacterItem" and
 * "city" extras into category and region before the base onCreate runs. Setting the layout then
 * fires onViewChanged, which assigns the view fields, attaches the back and search handlers and
 * calls initViews. setIntent re-reads the extras when a new intent arrives.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.SideBar;
import com.ixrirel.judicialcontacts.ui.view.pinned_header.PinnedHeaderExpandableListView;

import java.util.HashMap;
import java.util.Map;

public final class ContactsSearchActivity_
        extends ContactsSearchActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Calls onViewChanged whenever a content view is set.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map extraMap = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * With no extras nothing changes, and each key is read only when present, so a missing key
     * keeps the field's earlier value.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("publicContacterItem")) {
                // This is the same key CommonContacterActivity uses when it opens a public-contact
                // screen.
                super.category = (PublicContacts)extras.getSerializable("publicContacterItem");
            }
            if (extras.containsKey("city")) {
                super.region = extras.getString("city");
            }

        }
    }

    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The back button gets a click handler but is not stored in a field.
     */
    public void onViewChanged(HasViews finder) {
        super.rootLayout = finder.internalFindViewById(R.id.rootLayout);
        super.searchInput = (IconCenterEditText)finder.internalFindViewById(R.id.searchEdit);
        super.searchButton = finder.internalFindViewById(R.id.searchBtn);
        super.historyList = (ListView)finder.internalFindViewById(R.id.search_keyword_listview);
        super.keywordRecycler = (RecyclerView)finder.internalFindViewById(R.id.link_keyword_listview);
        super.resultLayout = finder.internalFindViewById(R.id.search_result_layout);
        super.emptyView = finder.internalFindViewById(R.id.empty_result_layout);
        super.groupList = (PinnedHeaderExpandableListView)finder.internalFindViewById(android.R.id.list);
        super.letterOverlay = (TextView)finder.internalFindViewById(R.id.friend_dialog);
        super.sideBar = (SideBar)finder.internalFindViewById(R.id.friend_sidebar);
        View view_backbtn = finder.internalFindViewById(R.id.base_id_back);
        if(view_backbtn != null) {
            view_backbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactsSearchActivity_.this.onBackClicked(view);
                }
            });
        }

        View view_search = super.searchButton;
        if(view_search != null) {
            view_search.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactsSearchActivity_.this.onSearchAgainClicked(view);
                }
            });
        }

        // Runs last, once every field it relies on has been assigned.
        super.initViews();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so category and region are already set when the
        // base onCreate runs.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_contacts_search);
    }

    /**
     * Only category and region are refreshed here; views are not re-injected.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }
}
