/*
 * Binds PublicContacterEditGsActivity to its layout and routes its events. onCreate reads
 * publicContact from the "publicContacterItem" extra and then sets the
 * activity_public_contacter_edit_gs layout, which fires onViewChanged through the private
 * notifier. onViewChanged binds each field by id and attaches the click handlers: the province and
 * city fields open their pickers, the location icon opens the map picker, and android.R.id.button1
 * submits. It then calls setupView. onActivityResult sends request code 2 back to
 * onLocationResult, the same code that openLocationPicker starts with.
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

public final class PublicContacterEditGsActivity_
    extends PublicContacterEditGsActivity
    implements HasViews, OnViewChangedListener {

    /**
     * The setContentView overloads call this notifier, so each replacement of the content view
     * reruns onViewChanged and rebinds the fields.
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

    /**
     * Registers with the notifier that is current at call time, which onCreate has swapped to
     * viewInjector.
     */
    private void initInjection(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * Leaves publicContact unchanged when the extra is absent. The cast expects the extra to be a
     * PublicContacts.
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
        phoneEdit = (EditText)finder.internalFindViewById(R.id.phone);
        provinceEdit = (EditText)finder.internalFindViewById(R.id.province);
        cityEdit = (EditText)finder.internalFindViewById(R.id.city);
        addressEdit = (EditText)finder.internalFindViewById(R.id.address);
        makeEdit = (EditText)finder.internalFindViewById(R.id.make);
        noticeText = (TextView)finder.internalFindViewById(R.id.notice);
        View view_locationIcon = finder.internalFindViewById(R.id.locationIcon);
        View view_button1 = finder.internalFindViewById(android.R.id.button1);
        // The province and city text fields double as buttons that open their pickers.
        View view_province = provinceEdit;
        if (view_province!= null) {
            view_province.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    showProvincePicker(view);
                }
            }
            );
        }
        View view_city = cityEdit;
        if (view_city!= null) {
            view_city.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    showCityPicker(view);
                }
            }
            );
        }
        if (view_locationIcon!= null) {
            view_locationIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    openLocationPicker(view);
                }
            }
            );
        }
        if (view_button1!= null) {
            view_button1.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    doCommit(view);
                }
            }
            );
        }
        // Runs last, so setupView and fillForm work with bound fields.
        setupView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  2 :
                onLocationResult(resultCode, data) ;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the displaced notifier, which is restored after super.onCreate.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_public_contacter_edit_gs);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes publicContact only; the form is not filled again.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
