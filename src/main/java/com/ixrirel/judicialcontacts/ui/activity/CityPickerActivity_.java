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

import inject.ActivityInjectable;
import inject.ViewFinder;
import inject.ViewInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setContentView overload injects views right after the layout is set, so bindViews and
 * initView run against views that already exist.
 */
public final class CityPickerActivity_
    extends CityPickerActivity
    implements ViewFinder, ActivityInjectable
{

    private final ViewInjector viewInjector = new ViewInjector();
    private final Map extrasMap = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.injectViews(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.injectViews(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.injectViews(this);
    }

    private void injectInstanceState(Bundle savedInstanceState) {
        ViewInjector.restoreState(this);
    }

    @Override
    public View findView(int resId) {
        return findViewById(resId);
    }

    /**
     * initView() runs last, after every field has been assigned.
     */
    @Override
    public void bindViews(ViewFinder finder) {
        rootLayout = ((View) finder.findView(R.id.rootLayout));
        backButton = ((View) finder.findView(R.id.base_id_back));
        titleView = ((TextView) finder.findView(R.id.base_id_title));
        rightButton = ((ImageView) finder.findView(R.id.base_right_btn));
        rightTextView = ((TextView) finder.findView(R.id.base_right_txt));
        allCityListView = ((ListView) finder.findView(R.id.listview_all_city));
        searchResultListView = ((ListView) finder.findView(R.id.listview_search_result));
        sideBar = ((SideBar) finder.findView(R.id.friend_sidebar));
        searchEdit = ((EditText) finder.findView(R.id.searchEdit));
        emptyView = ((ViewGroup) finder.findView(R.id.empty_view));
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injector is current only around super.onCreate and the state restore; the previous
        // one is put back afterward.
        ViewInjector previousParent = ViewInjector.setCurrent(viewInjector);
        injectInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.setCurrent(previousParent);
        // The layout is set after super.onCreate, which in turn triggers view injection and
        // initView().
        setContentView(R.layout.activity_city_picker);
    }

}
