/*
 * Binds the settings layout to SettingActivity. onCreate installs this instance's notifier while
 * the parent's onCreate runs, which registers this class as its listener, then restores the
 * previous notifier and sets the layout. Each setContentView override forwards to the parent and
 * then notifies the listener, which runs onViewChanged. That method looks up views by id, stores
 * the back button and title in the parent's fields, attaches a click listener to each row that is
 * present, and calls initViews last.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class SettingActivity_ extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener, so notifyViewChanged on it triggers onViewChanged.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private final Map bindingMap = new HashMap();

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        binder.notifyViewChanged(this);
    }

    /**
     * Registers this activity with whichever notifier is current. onCreate calls it while binder
     * is installed, so the listener lands on binder.
     */
    private void bindExtras(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Lets the notifier look up views through the activity's own findViewById.
     */
    @Override
    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Fields are assigned before any listener is attached, and initViews runs last, because
        // initViews dereferences backButton and titleView.
        backButton = hasViews.internalFindViewById(R.id.base_id_back);
        titleView = (TextView)hasViews.internalFindViewById(R.id.base_id_title);
        View profileRow = hasViews.internalFindViewById(R.id.grxx);
        View authRow = hasViews.internalFindViewById(R.id.wdrz);
        View modifyPasswordRow = hasViews.internalFindViewById(R.id.xgmm);
        View logoutRow = hasViews.internalFindViewById(R.id.tcdl);
        View taskListRow = hasViews.internalFindViewById(R.id.jfgz);
        View useRuleRow = hasViews.internalFindViewById(R.id.sygz);
        View marketRow = hasViews.internalFindViewById(R.id.xzels);
        View tuiguangRow = hasViews.internalFindViewById(R.id.yqhy);
        View aboutRow = hasViews.internalFindViewById(R.id.gywm);
        // Each row is null-checked, so a layout without that id leaves the action unwired instead
        // of failing. Each listener passes the clicked view to the matching handler in
        // SettingActivity.
        if(profileRow != null)
            profileRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openProfile(v);
                }
            });
        if(authRow != null)
            authRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    onAuthClick(v);
                }
            });
        if(modifyPasswordRow != null)
            modifyPasswordRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openModifyPassword(v);
                }
            });
        if(logoutRow != null)
            logoutRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    onLogoutClick(v);
                }
            });
        if(taskListRow != null)
            taskListRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openTaskList(v);
                }
            });
        if(useRuleRow != null)
            useRuleRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openUseRule(v);
                }
            });
        if(marketRow != null)
            marketRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openMarket(v);
                }
            });
        if(tuiguangRow != null)
            tuiguangRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openTuiguang(v);
                }
            });
        if(aboutRow != null)
            aboutRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openAbout(v);
                }
            });
        initViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // replaceNotifier returns the notifier it replaced. Keeping that one allows it to be put
        // back after super.onCreate, so registrations made elsewhere are not redirected to binder.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
        bindExtras(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the setContentView override calls binder.notifyViewChanged directly.
        setContentView(R.layout.activity_setting);
    }
}
