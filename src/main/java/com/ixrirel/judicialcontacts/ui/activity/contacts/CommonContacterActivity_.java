package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the views and click listeners for the parent activity, and routes its load and refresh
 * calls.
 */
public final class CommonContacterActivity_ extends CommonContacterActivity implements f8.a_2, f8.b_2 {
    private final f8.c_2 injector = new f8.c_2();
    private final Map tagMap = new HashMap();

    /**
     * All three overloads make the same call right after the layout is set, so the views already
     * exist when it runs.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.injector.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.a(this);
    }

    private void injectState(Bundle savedInstanceState) {
        f8.c_2.b(this);
    }

    /**
     * The base refresh runs only from the Runnable handed over here, never directly.
     */
    @Override
    void refreshList() {
        d8.b_2.d("", new Runnable() {
            public void run() {
                CommonContacterActivity_.super.refreshList();
            }
        }, 0L);
    }

    /**
     * Returns null for ids the layout lacks, which is why the listeners below are guarded.
     */
    public View i(int id) {
        return this.findViewById(id);
    }

    /**
     * Fields must be bound before initViews, which uses them without null checks.
     */
    public void m(f8.a_2 viewFinder) {
        this.rootLayout = viewFinder.i(R.id.rootLayout);
        this.backBtn = viewFinder.i(R.id.base_id_back);
        this.titleView = (TextView) viewFinder.i(R.id.base_id_title);
        this.rightTxt = (TextView) viewFinder.i(R.id.base_right_txt);
        this.searchEdit = (IconCenterEditText) viewFinder.i(R.id.searchEdit);
        this.listView = (ListView) viewFinder.i(android.R.id.list);
        this.emptyView = viewFinder.i(R.id.empty_result_layout);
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
                    // The clicked item is a CommonContacts, taken from the adapter at that
                    // position.
                    CommonContacterActivity_.this.openContacterDetail((CommonContacts)parent.getAdapter().getItem(position));
                }
            });
        }

        this.initViews();
    }

    /**
     * The base onCreate, including the orphan delete, runs before the layout is set. The value
     * saved from f8.c_2.c is restored afterwards.
     */
    public void onCreate(Bundle savedInstanceState) {
        f8.c_2 previousInjector = f8.c_2.c(this.injector);
        this.injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        f8.c_2.c(previousInjector);
        this.setContentView(R.layout.activity_common_contacter);
    }

    /**
     * Any Throwable from the base load goes to the default uncaught handler of the thread running
     * it.
     */
    void loadContacts() {
        d8.a_2.e(new d8.a_2.b_2("", 0L, "") {
            public void g() {
                try {
                    CommonContacterActivity_.super.loadContacts();
                } catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
