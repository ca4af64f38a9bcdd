/*
 * Adds view binding, intent-extra reading, result routing and background execution to the base
 * activity. onCreate installs its own notifier, registers itself and reads the extras. It then
 * runs the base onCreate, which builds the repository, and restores the previous notifier.
 * setContentView then fires onViewChanged, which finds the views, wires the city and search clicks
 * and calls initViews, so extras and dbHelper are ready first. searchKeyword is overridden to run
 * the base query on a background executor.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.SideBar;
import com.ixrirel.judicialcontacts.ui.view.pinned_header.PinnedHeaderExpandableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

public final class PublicContactsCategoryListActivity_
        extends PublicContactsCategoryListActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during onCreate and notifies them whenever content is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final Map extrasMap = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies afterwards, so views are rebound against the new
        // content.
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    private void readIntentExtras() {
        // Missing keys leave contacts and city unchanged; this also runs again when setIntent is
        // called.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("publicContacterItem")) {
                this.contacts = (PublicContacts) args.getSerializable("publicContacterItem");
            }
            if (args.containsKey("city")) {
                this.city = args.getString("city");
            }
        }
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Finds each view by id; fields stay null when the layout lacks them.
        rootLayout = finder.internalFindViewById(R.id.rootLayout);
        backBtn = finder.internalFindViewById(R.id.base_id_back);
        titleView = (TextView) finder.internalFindViewById(R.id.base_id_title);
        rightBtn = (ImageView) finder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView) finder.internalFindViewById(R.id.base_right_txt);
        searchEdit = (IconCenterEditText) finder.internalFindViewById(R.id.searchEdit);
        cityBtn = (TextView) finder.internalFindViewById(R.id.cityBtn);
        listView = (PinnedHeaderExpandableListView) finder.internalFindViewById(android.R.id.list);
        friendDialog = (TextView) finder.internalFindViewById(R.id.friend_dialog);
        sideBar = (SideBar) finder.internalFindViewById(R.id.friend_sidebar);

        {
            View view = cityBtn;
            // The null checks skip listener wiring when a view is absent.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PublicContactsCategoryListActivity_.this.onCityClick(view);
                    }
                });
            }
        }
        {
            View view = searchEdit;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the search field opens the separate search screen instead of
                        // typing here.
                        PublicContactsCategoryListActivity_.this.openSearch();
                    }
                });
            }
        }

        // Called last, after all fields are bound, because it uses them.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the city picker and code 2 from the contact detail screen; other codes
        // are ignored.
        switch (requestCode) {
            case 1:
                onCityPicked(resultCode, data);
                break;
            case 2:
                onContactBought(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier for the duration of initialization, then restores the
        // previous one.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        setContentView(R.layout.activity_public_contacts_category_list);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    void searchKeyword(final String key) {
        // The base search runs on a background thread; any throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PublicContactsCategoryListActivity_.super.searchKeyword(key);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
