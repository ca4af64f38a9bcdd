/*
 * Wires PublicContacterEditActivity to its layout and launch data. onCreate reads the
 * "publicContacterItem" extra into contact. Setting the layout then fires onViewChanged, which
 * looks up every view by id into the superclass fields, attaches the click handlers and ends with
 * initViews. The notifier swap in onCreate must wrap initInjection so that this activity registers
 * with its own viewInjector. The views exist only after setContentView, so nothing that touches
 * them can run before it.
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

public final class PublicContacterEditActivity_
    extends PublicContacterEditActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that every setContentView overload calls, so onViewChanged runs each
     * time the content view is replaced and rebinds all fields to the new views.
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
     * Must run while viewInjector is the current notifier, as arranged in onCreate, because
     * registerOnViewChangedListener attaches this activity to whichever notifier is current at the
     * time of the call.
     */
    private void initInjection(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * Leaves contact unchanged when there are no extras or no "publicContacterItem" key, so a
     * launch without the extra keeps it null. The cast expects the extra to hold a PublicContacts;
     * any other Serializable throws ClassCastException.
     */
    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("publicContacterItem")) {
                contact = (PublicContacts) extras_.getSerializable("publicContacterItem");
            }
        }
    }

    @Override
    public android.view.View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        backLayout = finder.internalFindViewById(R.id.base_id_back);
        titleView = (TextView)finder.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView)finder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView)finder.internalFindViewById(R.id.base_right_txt);
        comNameEdit = (EditText)finder.internalFindViewById(R.id.compName);
        fullNameEdit = (EditText)finder.internalFindViewById(R.id.fullName);
        departmentEdit = (EditText)finder.internalFindViewById(R.id.department);
        jobNameEdit = (EditText)finder.internalFindViewById(R.id.jobName);
        officeEdit = (EditText)finder.internalFindViewById(R.id.office);
        mobileEdit = (EditText)finder.internalFindViewById(R.id.mobile);
        phoneEdit = (EditText)finder.internalFindViewById(R.id.phone);
        phoneExtEdit = (EditText)finder.internalFindViewById(R.id.fenji);
        faxEdit = (EditText)finder.internalFindViewById(R.id.fax);
        emailEdit = (EditText)finder.internalFindViewById(R.id.email);
        provinceEdit = (EditText)finder.internalFindViewById(R.id.province);
        cityEdit = (EditText)finder.internalFindViewById(R.id.city);
        addressEdit = (EditText)finder.internalFindViewById(R.id.address);
        noteEdit = (EditText)finder.internalFindViewById(R.id.make);
        noticeView = (TextView)finder.internalFindViewById(R.id.notice);
        View view_locationIcon = finder.internalFindViewById(R.id.locationIcon);
        View view_button1 = finder.internalFindViewById(android.R.id.button1);
        // provinceEdit and cityEdit double as click targets, so tapping either field runs its
        // handler. The null checks skip any id the layout does not contain.
        View view_province = provinceEdit;
        if (view_province!= null) {
            view_province.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onProvinceClick(view);
                }
            }
            );
        }
        View view_city = cityEdit;
        if (view_city!= null) {
            view_city.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onCityClick(view);
                }
            }
            );
        }
        if (view_locationIcon!= null) {
            view_locationIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onLocationClick(view);
                }
            }
            );
        }
        if (view_button1!= null) {
            view_button1.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    commit(view);
                }
            }
            );
        }
        // Runs last, so initViews sees every field bound and every listener attached.
        initViews();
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
        // replaceNotifier returns the notifier it displaces. That notifier is restored after
        // super.onCreate, so the swap lasts only for this activity's creation.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Setting the layout makes viewInjector call onViewChanged, which is the point where the
        // view fields first become non-null.
        setContentView(R.layout.activity_public_contacter_edit);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only contact is refreshed here. Views already filled from the earlier extra keep their
        // text.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
