/*
 * Extends ZmxyActivity by filling its view fields and the "target" extra before the parent logic
 * uses them. During onCreate it makes its own OnViewChangedNotifier current, registers itself,
 * reads "target" into fromPage, puts the previous notifier back and inflates activity_zmxy. Each
 * setContentView overload then fires that notifier, and onViewChanged looks up the header and form
 * views, wires authBtn to onSubmitClick and calls initViews. setIntent reads the extra again, so a
 * replacement intent updates fromPage.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class ZmxyActivity_ extends ZmxyActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map cache = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The notifier fires after the super call, when the new layout is already attached, so the
        // lookups in onViewChanged can find its views.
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

    private void initInjection(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, and onCreate has just made that
        // this.injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readTargetExtra();
    }

    private void readTargetExtra() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "target" key, fromPage keeps its value; a key whose value is null
        // sets fromPage to null.
        if (extras_ != null
                && extras_.containsKey("target")) {
            this.fromPage = extras_.getString("target");
        }
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        this.backView = viewFinder.internalFindViewById(R.id.base_id_back);
        this.titleView = ((TextView) viewFinder.internalFindViewById(R.id.base_id_title));
        this.name = ((EditText) viewFinder.internalFindViewById(R.id.name));
        this.idCard = ((EditText) viewFinder.internalFindViewById(R.id.idCard));
        View view = viewFinder.internalFindViewById(R.id.authBtn);
        // If the layout has no authBtn view, no submit handler is attached.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClick(view);
                }
            });
        }
        // initViews runs last, after every field above is assigned.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so initInjection registers on
        // this.injector and the old one is put back right after super.onCreate.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The content view is set after the restore, but setContentView notifies this.injector
        // directly, so onViewChanged still runs.
        setContentView(R.layout.activity_zmxy);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readTargetExtra();
    }
}
