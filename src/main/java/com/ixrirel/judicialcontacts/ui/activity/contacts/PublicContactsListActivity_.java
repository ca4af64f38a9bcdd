/*
 * Wires PublicContactsListActivity: it reads the "publicContacterItem" extra into contact, binds
 * the view fields once a layout is set, forwards list taps to onListItemClick and routes activity
 * results by request code. In onCreate, extras are read and the base onCreate builds the
 * repository before setContentView notifies onViewChanged, so initViews finds the node, the views
 * and the repository in place.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PublicContactsListActivity_
    extends PublicContactsListActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity as listener once injectViews registers it; each setContentView override
     * notifies it, which runs onViewChanged.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map views = new HashMap();

    @Override
    public void setContentView(final int layoutResId) {
        super.setContentView(layoutResId);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    private void injectViews(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        readIntentExtras();

    }

    /**
     * Also called from setIntent, so a replaced intent updates contact without redrawing the
     * screen.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("publicContacterItem")) {
                contact = (PublicContacts) extras_.getSerializable("publicContacterItem");
            }
        }
    }

    @Override
    public View internalFindViewById(final int id) {
        return this.findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews viewFinder) {
        // Runs after the layout is set, binding each view field and then calling initViews; with
        // no list view, the item listener is skipped.
        rootLayout = viewFinder.internalFindViewById(R.id.rootLayout);
        backButton = viewFinder.internalFindViewById(R.id.base_id_back);
        titleText = (TextView) viewFinder.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView) viewFinder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView) viewFinder.internalFindViewById(R.id.base_right_txt);
        companyName = (TextView) viewFinder.internalFindViewById(R.id.compName);
        listView = (ListView) viewFinder.internalFindViewById(android.R.id.list);
        if (null != listView) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The parent's adapter includes the header, so position 0 returns the node
                    // itself.
                    PublicContactsListActivity_.this.onListItemClick((PublicContacts) parent
                        .getAdapter()
                        .getItem(position));
                }
            });
        }
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two listed get only the base handling.
        switch (requestCode) {
            case PublicContactsListActivity.REQUEST_BOUGH_CONTACT:
                PublicContactsListActivity_.this.handleBoughtResult(resultCode, data);
                break;
            case PublicContactsListActivity.REQUEST_CONTACT:
                PublicContactsListActivity_.this.handleContacterResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view notifications to this activity's injector while it is created
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Registers this activity with its own injector and reads the extras before the base
        // onCreate runs.
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting back the previous notifier keeps other screens' view binding apart from this
        // one.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout triggers onViewChanged and so initViews, which is why it follows
        // super.onCreate, where the repository is built.
        setContentView(R.layout.activity_public_contacts_list);
    }

    @Override
    public void setIntent(final Intent intent) {
        super.setIntent(intent);
        readIntentExtras();
    }
}
