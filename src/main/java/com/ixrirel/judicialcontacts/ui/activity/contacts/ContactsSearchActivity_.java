package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.SideBar;
import com.ixrirel.judicialcontacts.ui.view.pinned_header.PinnedHeaderExpandableListView;

import java.util.HashMap;
import java.util.Map;

public final class ContactsSearchActivity_
        extends ContactsSearchActivity
        implements f8.a_2, f8.b_2
{

    private final f8.c_2 injector = new f8.c_2();
    private final Map extraMap = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injector.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a(this);
    }

    /**
     * Runs before super.onCreate, so publicContacts and city come from the intent before the base
     * class starts.
     */
    private void restoreState(Bundle savedInstanceState) {
        f8.c_2.b(this);
        loadIntentExtras();
    }

    /**
     * Only keys present in the extras overwrite the fields; absent keys keep the current values.
     * "publicContacterItem" is the same key CommonContacterActivity sends.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("publicContacterItem")) {
                super.publicContacts = (PublicContacts)extras.getSerializable("publicContacterItem");
            }
            if (extras.containsKey("city")) {
                super.city = extras.getString("city");
            }

        }
    }

    /**
     * Returns null for ids missing from the layout; the listener code below checks for that.
     */
    public View i(int id) {
        return findViewById(id);
    }

    /**
     * All fields are bound first, and initViews runs last so it sees them. The back and search
     * listeners are attached only when those views exist.
     */
    public void m(f8.a_2 finder) {
        super.rootLayout = (View)finder.i(R.id.rootLayout);
        super.searchEdit = (IconCenterEditText)finder.i(R.id.searchEdit);
        super.searchBtn = (View)finder.i(R.id.searchBtn);
        super.searchKeywordListView = (ListView)finder.i(R.id.search_keyword_listview);
        super.linkKeywordListView = (RecyclerView)finder.i(R.id.link_keyword_listview);
        super.searchResultLayout = (View)finder.i(R.id.search_result_layout);
        super.emptyResultLayout = (View)finder.i(R.id.empty_result_layout);
        super.listView = (PinnedHeaderExpandableListView)finder.i(android.R.id.list);
        super.friendDialog = (TextView)finder.i(R.id.friend_dialog);
        super.friendSidebar = (SideBar)finder.i(R.id.friend_sidebar);
        View view_backbtn = finder.i(R.id.base_id_back);
        if(view_backbtn != null) {
            view_backbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactsSearchActivity_.this.onBackClick(view);
                }
            });
        }

        View view_search = super.searchBtn;
        if(view_search != null) {
            view_search.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactsSearchActivity_.this.onSearchBtnClick(view);
                }
            });
        }

        super.initViews();
    }

    /**
     * Extras are read before the base onCreate, and the layout is set only after it.
     */
    public void onCreate(Bundle savedInstanceState) {
        f8.c_2 previousInjector = f8.c_2.c(injector);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        f8.c_2.c(previousInjector);
        setContentView(R.layout.activity_contacts_search);
    }

    /**
     * A replaced intent updates publicContacts and city, but keys missing from it leave the older
     * values in place.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }
}
