/*
 * Binds the profile screen's views on top of ProfileActivity. onCreate registers this activity
 * with its own view notifier, runs the parent's onCreate, then sets the layout. Setting the layout
 * triggers onViewChanged, which looks up the title bar and the seven profile text views and then
 * calls initViews to start the profile load. No click handlers are wired here; the only one is the
 * back button that initViews sets up itself.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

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

public final class ProfileActivity_ extends ProfileActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map holders = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static register call in init_ attaches to whichever notifier is current, so this one
		// is swapped in first and the previous one is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout is what drives onViewChanged, so it must follow the listener
		// registration.
		setContentView(com.ixrirel.judicialcontacts.R.layout.activity_profile);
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
        // These seven views are the ones showProfile fills; an id missing from the layout would
        // leave its field null.
        nameView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.name));
        idCardView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.idCard));
        mobileView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.mobile));
        webNameView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.webName));
        codeNameView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.codeName));
        userCodeView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.userCode));
        scoreView = ((TextView) hasViews.internalFindViewById(com.ixrirel.judicialcontacts.R.id.score));
        // Runs after binding because initViews uses backView and titleView and starts the load
        // whose result writes to the fields above.
        initViews();
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView variant notifies, so the views are rebound whichever one is used.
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
