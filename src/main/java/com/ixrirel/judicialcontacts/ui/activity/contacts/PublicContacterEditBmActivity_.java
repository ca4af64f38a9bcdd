/*
 * Binds PublicContacterEditBmActivity to its layout. onCreate registers this activity with a
 * private notifier and reads publicContact from the "publicContacterItem" extra. Setting the
 * activity_public_contacter_edit_bm layout then fires onViewChanged. That callback finds the views
 * by id, attaches doCommit to android.R.id.button1 and finishes with setupView, so setupView runs
 * with the views bound and the contact already loaded.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PublicContacterEditBmActivity_
    extends PublicContacterEditBmActivity
    implements HasViews, OnViewChangedListener {

    /**
     * The setContentView overloads notify this notifier, so replacing the content view reruns
     * onViewChanged and rebinds the fields.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final Map viewTags = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    private void initInjection(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * A missing extra or key leaves publicContact as it was, which is null on first launch;
     * fillForm then skips filling the form.
     */
    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("publicContacterItem")) {
                publicContact = ((PublicContacts) extras_.getSerializable("publicContacterItem"));
            }
        }
    }

    @Override
    public android.view.View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        backButton = finder.internalFindViewById(R.id.base_id_back);
        titleText = (TextView)finder.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView)finder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView)finder.internalFindViewById(R.id.base_right_txt);
        comNameEdit = (EditText)finder.internalFindViewById(R.id.compName);
        deptEdit = (EditText)finder.internalFindViewById(R.id.department);
        phoneEdit = (EditText)finder.internalFindViewById(R.id.phone);
        noticeText = (TextView)finder.internalFindViewById(R.id.notice);
        // The null check skips wiring the submit handler when the layout has no view with this id.
        View view_button1 = finder.internalFindViewById(android.R.id.button1);
        if (view_button1 != null) {
            view_button1 .setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    doCommit(view);
                }
            }
            );
        }
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must enclose initInjection, because registration goes to whichever notifier is
        // current. The previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Replacing the content view notifies viewInjector, which runs onViewChanged and, through
        // it, setupView.
        setContentView(R.layout.activity_public_contacter_edit_bm);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Updates publicContact only. setupView does not run again, so the fields keep the earlier
        // contact's values.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
