/*
 * Binds the auth-info screen's views and wires its edit button and edit result on top of
 * PersonalAuthInfoActivity. onCreate reads the "authItem" extra into authInfo and then sets the
 * layout. Setting the layout fires the notifier, which calls onViewChanged to look up the views,
 * attach the click handler and finally run initViews. Because the extra is read before the layout
 * is set, initViews can already tell whether a record was passed in.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PersonalAuthInfoActivity_ extends PersonalAuthInfoActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map holders = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static register call in init_ adds listeners to whichever notifier is current. This
		// activity's notifier is therefore installed first, and the previous one is restored after
		// super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout must be set after init_ has registered this activity as a listener; the
		// setContentView override below then notifies it.
		setContentView(com.ixrirel.judicialcontacts.R.layout.personal_activity_auth_info);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadExtras();
	}

	private void loadExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			// A missing key leaves authInfo as it was, so a record loaded earlier is kept.
			if (extras_.containsKey("authItem")) {
				authInfo = ((com.ixrirel.judicialcontacts.pojo.AuthInfo) extras_.getSerializable("authItem"));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Refreshes authInfo from the new intent but does not redraw the screen.
		loadExtras();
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
        statusText = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.rzzt));
        codePicView = ((ImageView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.image));
        View view_button1 = hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.button1);
        // The edit handler is attached only when the layout contains button1.
        if (view_button1!= null) {
            view_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonalAuthInfoActivity_.this.onEditClick(view);
                }
            });
        }
        // Runs last so that initViews sees every bound field.
        initViews();
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView variant notifies, so the views are rebound whichever one is used.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the one onEditClick uses; other codes are ignored here.
		case 1:
			onEditResult(resultCode, data);
			break;
		}
	}

}
