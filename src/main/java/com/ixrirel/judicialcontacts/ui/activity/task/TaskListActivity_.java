package com.ixrirel.judicialcontacts.ui.activity.task;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import java.util.HashMap;
import java.util.Map;

import injector.ActivityInjectable;
import injector.ViewFinder;
import injector.ViewInjector;
import intent.ActivityStartResult;
import intent.BaseIntentBuilder;
import t.a_2;

/**
 * Binds the views and then runs initViews. Start this class rather than TaskListActivity, because
 * the parent never looks up its own views.
 */
public final class TaskListActivity_ extends TaskListActivity
    implements ViewFinder, ActivityInjectable
{

    public static class IntentBuilder
        extends BaseIntentBuilder
    {

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context through
         * a_2.l. A plain context can only use startActivity, so the request code is not used
         * there.
         */
        @Override
        public ActivityStartResult startForResult(int i)
        {
            if(supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, i);
            } else
            {
                if(fragment != null)
                    fragment.startActivityForResult(intent, i, options);
                else
                if(context instanceof Activity)
                    a_2.l((Activity)context, intent, i, options);
                else
                    context.startActivity(intent, options);
            }
            return new ActivityStartResult(context);
        }

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context)
        {
            super(context, TaskListActivity_.class);
        }
    }


    /**
     * The fields are final, so each instance gets its own injector and map here.
     */
    public TaskListActivity_()
    {
        injector = new ViewInjector();
        extraMap = new HashMap();
    }

    /**
     * Every setContentView overload injects again, so the views are looked up after each content
     * change.
     */
    public void setContentView(int i)
    {
        super.setContentView(i);
        injector.inject(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.inject(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.inject(this);
    }

    private void injectExtras(Bundle _bundle)
    {
        ViewInjector.bind(this);
    }

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    public View findView(int i)
    {
        return findViewById(i);
    }

    /**
     * The list must use the framework id android.R.id.list. initViews runs only after all three
     * lookups.
     */
    public void bindViews(ViewFinder viewfinder)
    {
        backView = viewfinder.findView(R.id.base_id_back);
        titleView = (TextView)viewfinder.findView(R.id.base_id_title);
        listView = (ListView)viewfinder.findView(android.R.id.list);
        initViews();
    }

    public void onCreate(Bundle bundle)
    {
        // This screen's injector is current only around injectExtras and super.onCreate. The
        // previous one is restored before the content view is set.
        ViewInjector previousInjector = ViewInjector.enter(injector);
        injectExtras(bundle);
        super.onCreate(bundle);
        ViewInjector.enter(previousInjector);
        setContentView(R.layout.activity_task_list);
    }

    private final ViewInjector injector;
    private final Map extraMap;
}
