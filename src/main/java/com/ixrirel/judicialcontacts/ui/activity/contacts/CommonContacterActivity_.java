/*
 * Subclass that wires the views and threading of CommonContacterActivity. onCreate makes its own
 * notifier current, registers itself, runs the base onCreate, restores the previous notifier and
 * then sets the layout. Each setContentView override fires the notifier, which calls onViewChanged
 * to look up views, attach click handlers and run initViews. loadContacts runs on a background
 * executor, while refreshList is posted to the UI thread so the adapter is notified there.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;

import java.util.HashMap;
import java.util.Map;

public final class CommonContacterActivity_ extends CommonContacterActivity implements HasViews, OnViewChangedListener {
    /**
     * Calls onViewChanged each time a content view is set.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map tagMap = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    /**
     * Registration happens while injector is the current notifier, so this activity is registered
     * with it.
     */
    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Posted to the UI thread with no delay, because the background loadContacts calls refreshList
     * off the main thread.
     */
    @Override
    void refreshList() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                CommonContacterActivity_.super.refreshList();
            }
        }, 0L);
    }

    public View internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Each listener is attached only when its view exists in the layout. initViews runs last
     * because it uses the fields assigned here.
     */
    public void onViewChanged(HasViews viewFinder) {
        this.rootLayout = viewFinder.internalFindViewById(R.id.rootLayout);
        this.backBtn = viewFinder.internalFindViewById(R.id.base_id_back);
        this.titleView = (TextView) viewFinder.internalFindViewById(R.id.base_id_title);
        this.rightTxt = (TextView) viewFinder.internalFindViewById(R.id.base_right_txt);
        this.searchEdit = (IconCenterEditText) viewFinder.internalFindViewById(R.id.searchEdit);
        this.listView = (ListView) viewFinder.internalFindViewById(android.R.id.list);
        this.emptyView = viewFinder.internalFindViewById(R.id.empty_result_layout);
        View view_rightTxt = this.rightTxt;
        if(view_rightTxt != null) {
            view_rightTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommonContacterActivity_.this.onClearClick(view);
                }
            });
        }

        AdapterView adapter_listView = this.listView;
        if(adapter_listView != null) {
            adapter_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The item is the displayedContacts entry at the tapped position.
                    CommonContacterActivity_.this.openContacterDetail((CommonContacts)parent.getAdapter().getItem(position));
                }
            });
        }

        this.initViews();
    }

    /**
     * The base onCreate, including the orphan delete, runs before the layout is set. The value
     * saved from OnViewChangedNotifier.replaceNotifier is restored afterwards.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout fires onViewChanged, so the views and adapter exist before onResume
        // calls loadContacts.
        this.setContentView(R.layout.activity_common_contacter);
    }

    /**
     * The base query, filter and refresh run on a background thread; any Throwable is passed to
     * the default uncaught-exception handler.
     */
    void loadContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    CommonContacterActivity_.super.loadContacts();
                } catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
