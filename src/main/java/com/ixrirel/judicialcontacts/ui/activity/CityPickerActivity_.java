/*
 * Wires CityPickerActivity's views through AndroidAnnotations' view-notification classes. onCreate
 * makes this class's notifier current while the parent's onCreate runs and registers this activity
 * with it, then restores the previous notifier. It then sets the layout. Every setContentView
 * overload fires notifyViewChanged, which calls onViewChanged to find each view by id, assign the
 * parent's fields and call initView. Calling setContentView again therefore looks up the views and
 * runs initView once more.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.ui.view.SideBar;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class CityPickerActivity_
    extends CityPickerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final Map extrasMap = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * Registers with whichever notifier is current, so it must run while viewInjector is the
     * installed one, as onCreate arranges.
     */
    private void injectInstanceState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int resId) {
        return findViewById(resId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for an id missing from the layout, leaving that field null
        // before initView uses it.
        rootLayout = finder.internalFindViewById(R.id.rootLayout);
        backButton = finder.internalFindViewById(R.id.base_id_back);
        titleView = ((TextView) finder.internalFindViewById(R.id.base_id_title));
        rightButton = ((ImageView) finder.internalFindViewById(R.id.base_right_btn));
        rightTextView = ((TextView) finder.internalFindViewById(R.id.base_right_txt));
        allCityListView = ((ListView) finder.internalFindViewById(R.id.listview_all_city));
        searchResultListView = ((ListView) finder.internalFindViewById(R.id.listview_search_result));
        sideBar = ((SideBar) finder.internalFindViewById(R.id.friend_sidebar));
        searchEdit = ((EditText) finder.internalFindViewById(R.id.searchEdit));
        emptyView = ((ViewGroup) finder.internalFindViewById(R.id.empty_view));
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is: install viewInjector, register this activity, run the parent's onCreate,
        // then restore the previous notifier.
        OnViewChangedNotifier previousParent = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousParent);
        // This is called after the notifier swap, yet it still notifies viewInjector directly, so
        // onViewChanged and initView run here within onCreate.
        setContentView(R.layout.activity_city_picker);
    }

}
