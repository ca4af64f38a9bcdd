/*
 * Binds the debug screen's single button to the database backup once the layout is inflated.
 * onCreate registers this activity as the view listener on its own notifier around the parent
 * onCreate, then sets the debug layout. Every setContentView variant fires onViewChanged. That
 * callback finds the button by the platform id button1, attaches a click handler that calls
 * backupDatabase, and then runs initViews.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrirel.judicialcontacts.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugActivity_ extends DebugActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map injectedBeans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after restoring the notifier triggers onViewChanged, so button stays null
    // until this call.
    setContentView(R.layout.activity_debug);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    button = (Button) hasViews.internalFindViewById(android.R.id.button1);
    {
      // If the layout has no view with that id, button is null and no click handler is attached.
      View view = button;
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            DebugActivity_.this.backupDatabase(view);
          }
        });
      }
    }
    initViews();
  }
}
