/*
 * Extends the location screen so its fields are filled from intent extras and its views are bound
 * once the layout is set. onCreate installs this activity's notifier, registers the activity as a
 * listener and reads the extras. It then runs the parent onCreate, restores the previous notifier
 * and inflates the layout. Each setContentView variant then calls onViewChanged, which looks up
 * the header, map and address views, wires the navigation button and finally calls initView. A
 * nested builder puts the target city, address and coordinates into an intent under the same keys
 * loadExtras reads.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.LatLng;
import com.ixrirel.judicialcontacts.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonLocationActivity_ extends CommonLocationActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map injectedBeans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and the parent onCreate, so the listener
    // registered in init_ attaches to this activity's notifier and not to whichever one was
    // current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // Extras are read before the parent onCreate, so the target fields already hold their values
    // when it runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last, and this call is what triggers onViewChanged, so no view field is
    // assigned before this line.
    setContentView(R.layout.activity_common_location);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Firing the notifier after each layout change rebinds every view field and reruns initView.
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
  public void setIntent(Intent newIntent) {
    // Reloading after the intent is replaced lets a new intent update the fields. A key absent
    // from the new extras leaves its earlier value: an intent carrying only targetCity changes
    // city but keeps the old address.
    super.setIntent(newIntent);
    loadExtras();
  }

  private void loadExtras() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras at all, every field keeps its current value.
    if (extras_ != null) {
      if (extras_.containsKey("currentAddress")) {
        locationName = extras_.getString("currentAddress");
      }
      if (extras_.containsKey("targetCity")) {
        city = extras_.getString("targetCity");
      }
      if (extras_.containsKey("targetAddress")) {
        address = extras_.getString("targetAddress");
      }
      if (extras_.containsKey("targetLatLng")) {
        // The coordinates travel as a Parcelable, and this cast matches what the builder's
        // targetLatLng stores.
        location = (LatLng) extras_.getParcelable("targetLatLng");
      }
    }
  }

  public static CommonLocationActivityIntentBuilder intentBuilder(Context context) {
    return new CommonLocationActivityIntentBuilder(context);
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are looked up through the supplied HasViews, which here is this activity answering
    // through internalFindViewById.
    backButton = hasViews.internalFindViewById(R.id.base_id_back);
    titleView = (TextView) hasViews.internalFindViewById(R.id.base_id_title);
    rightButton = (ImageView) hasViews.internalFindViewById(R.id.base_right_btn);
    rightText = (TextView) hasViews.internalFindViewById(R.id.base_right_txt);
    mapView = (MapView) hasViews.internalFindViewById(R.id.bmapView);
    addressView = (TextView) hasViews.internalFindViewById(R.id.addressTxt);
    {
      View view = hasViews.internalFindViewById(R.id.navigationBtn);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            CommonLocationActivity_.this.showAddressDialog(view);
          }
        });
      }
    }
    // initView runs only after every view field above has been assigned.
    initView();
  }

  public static class CommonLocationActivityIntentBuilder
      extends ActivityIntentBuilder {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public CommonLocationActivityIntentBuilder(Context context) {
      super(context, CommonLocationActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launcher is picked in order: support fragment, then platform fragment, then the
      // context. A context that is not an Activity cannot receive a result, so it falls back to a
      // plain start and the request code is dropped.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Key names match those read in loadExtras: targetAddress ends up in address, targetCity in
     * city and targetLatLng in location.
     */
    public CommonLocationActivityIntentBuilder targetAddress(String targetAddress) {
      return (CommonLocationActivityIntentBuilder) super.extra("targetAddress", targetAddress);
    }

    public CommonLocationActivityIntentBuilder targetCity(String targetCity) {
      return (CommonLocationActivityIntentBuilder) super.extra("targetCity", targetCity);
    }

    public CommonLocationActivityIntentBuilder targetLatLng(LatLng targetLatLng) {
      return (CommonLocationActivityIntentBuilder) super.extra("targetLatLng", targetLatLng);
    }
  }
}
