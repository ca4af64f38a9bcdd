/*
 * Subclass that binds the views of TaskListActivity. onCreate installs its own notifier, registers
 * itself on it, runs the base onCreate, then sets the task-list layout. Each setContentView
 * variant fires the notifier, which calls onViewChanged to look up the back, title and list views
 * and then run initViews. Screens must be started as TaskListActivity_, which IntentBuilder
 * targets, because the base class does not bind these views itself.
 */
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

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import androidx.core.app.ActivityCompat;

public final class TaskListActivity_ extends TaskListActivity
    implements HasViews, OnViewChangedListener
{

    public static class IntentBuilder
        extends ActivityIntentBuilder
    {

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context through
         * ActivityCompat. A plain context can only use startActivity, so the request code is not
         * used there.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            if(supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            {
                if(fragment != null)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                if(context instanceof Activity)
                    ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                else
                    context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context)
        {
            // Intents point at TaskListActivity_, not the base class, so the view binding here
            // runs.
            super(context, TaskListActivity_.class);
        }
    }


    public TaskListActivity_()
    {
        // Per-instance notifier on which this activity registers as the view-changed listener.
        injector = new OnViewChangedNotifier();
        extraMap = new HashMap();
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the base call, so onViewChanged binds the
        // views again and reruns initViews whenever the content is replaced.
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this);
    }

    private void injectExtras(Bundle _bundle)
    {
        // Registers this activity on whichever notifier is current, which onCreate has just made
        // this instance's injector. The bundle is not read.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public void onViewChanged(HasViews viewfinder)
    {
        // Looks up the back button, the title and the android.R.id.list view in the content just
        // set, then runs initViews, which uses all three.
        backView = viewfinder.internalFindViewById(R.id.base_id_back);
        titleView = (TextView)viewfinder.internalFindViewById(R.id.base_id_title);
        listView = (ListView)viewfinder.internalFindViewById(android.R.id.list);
        initViews();
    }

    public void onCreate(Bundle bundle)
    {
        // The instance notifier is current only around the registration and the base onCreate; the
        // previous one is then restored.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectExtras(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout after super.onCreate fires the notifier, which binds the views and
        // runs initViews.
        setContentView(R.layout.activity_task_list);
    }

    private final OnViewChangedNotifier injector;
    private final Map extraMap;
}
