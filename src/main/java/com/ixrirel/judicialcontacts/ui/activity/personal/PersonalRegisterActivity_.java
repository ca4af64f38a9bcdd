/*
 * Binds the registration screen's views on top of PersonalRegisterActivity and connects its three
 * clickable views. onCreate registers this activity with its own view notifier, runs the parent's
 * onCreate, then sets the layout. Setting the layout triggers onViewChanged, which looks up the
 * title bar, the four input fields and the buttons, attaches the click handlers and finally calls
 * initViews to set the title and build the validator. Unlike the auth-info screen, it reads no
 * intent extras and handles no activity results.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PersonalRegisterActivity_ extends PersonalRegisterActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map holders = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this notifier makes the static register call in init_ attach to it; the
		// previous notifier is put back after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set last, after the listener is registered, so that the notification
		// reaches onViewChanged.
		setContentView(com.ixrirel.judicialcontacts.R.layout.activity_personal_register);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public View internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
    public void onViewChanged(HasViews hasViews) {
        backView = hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.base_id_back);
        titleView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.base_id_title));
        rightButton = ((ImageView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.base_right_btn));
        rightText = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.base_right_txt));
        // The four inputs must be bound before initViews, because the validator built there reads
        // these fields.
        text1 = ((EditText) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.text1));
        text2 = ((EditText) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.text2));
        text3 = ((EditText) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.text3));
        text4 = ((EditText) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.text4));
        // The submit and send-code controls are bound as TextViews: button1 submits the form and
        // button2 requests the SMS code.
        submitButton = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.button1));
        sendCodeButton = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.button2));
        View view_yhxy = hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.yhxy);
        // Each handler is attached only if its view exists in the layout.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonalRegisterActivity_.this.onSubmitClick(view);
                }
            });
        }
        if (sendCodeButton!= null) {
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonalRegisterActivity_.this.onSmsClick(view);
                }
            });
        }
        if (view_yhxy!= null) {
            view_yhxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonalRegisterActivity_.this.onAgreementClick(view);
                }
            });
        }
        // Called after all bindings and handlers, so initViews works on fields that are already
        // set.
        initViews();
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// All three setContentView variants notify, so any of them rebinds the views.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

}
