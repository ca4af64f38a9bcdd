/*
 * Binds the usage rules layout to UseRuleActivity. onCreate swaps in its own notifier while the
 * parent's onCreate registers this activity as listener, restores the previous notifier, and then
 * sets the layout. Setting the layout makes setContentView notify the listener. onViewChanged then
 * looks up the back button, title, right button, right text and WebView by id and calls initViews,
 * which loads the page.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class UseRuleActivity_ extends UseRuleActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier installed only for the length of super.onCreate, so this activity's listener
     * registration lands on it.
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

    private void bindExtras(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // There are no null checks here. initViews dereferences backButton, titleView and webView,
        // so the layout must contain those ids.
        backButton = hasViews.internalFindViewById(R.id.base_id_back);
        titleView = (TextView)hasViews.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView)hasViews.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView)hasViews.internalFindViewById(R.id.base_right_txt);
        webView = (WebView)hasViews.internalFindViewById(R.id.webview);
        initViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The notifier being replaced is kept so it can be restored once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
        bindExtras(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_use_rule);
    }
}
