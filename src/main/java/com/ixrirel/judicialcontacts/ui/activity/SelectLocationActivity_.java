/*
 * Wires SelectLocationActivity to its layout. onCreate reads the launch extras into the inherited
 * fields, and each setContentView fires onViewChanged, which looks up the views and then runs
 * initView. IntentBuilder is the launching side and puts extras under the same keys that
 * loadExtras reads. The notifier swap in onCreate links the two steps.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.app.Activity;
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * SelectLocationActivity 的视图绑定子类：读 targetCity/targetAddress/targetLatLng，绑定视图后调用 initView。
 */
public final class SelectLocationActivity_ extends SelectLocationActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is made current so that registerOnViewChangedListener below adds
    // this activity to it; registering before the swap would attach the listener to the previous
    // notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are loaded before super.onCreate, so the inherited city, address and location fields
    // already hold them while it runs.
    loadExtras();
    super.onCreate(savedInstanceState);
    // The previous notifier is restored before setContentView; binding still works because the
    // overrides call onViewChangedNotifier_ directly.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_common_location);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every content change rebinds the views and reruns initView.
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
    super.setIntent(newIntent);
    // A replaced intent reloads the extras; keys absent from it leave the earlier values in place.
    loadExtras();
  }

  private void loadExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("targetCity")) {
        city = extras_.getString("targetCity");
      }
      if (extras_.containsKey("targetAddress")) {
        address = extras_.getString("targetAddress");
      }
      if (extras_.containsKey("targetLatLng")) {
        // The cast assumes the parcelable stored under this key is a LatLng, as targetLatLng puts
        // it.
        location = (LatLng) extras_.getParcelable("targetLatLng");
      }
    }
  }

  public static IntentBuilder builder(Context context) {
    return new IntentBuilder(context);
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    backButton = hasViews.internalFindViewById(R.id.base_id_back);
    titleView = (TextView) hasViews.internalFindViewById(R.id.base_id_title);
    rightButton = (ImageView) hasViews.internalFindViewById(R.id.base_right_btn);
    rightText = (TextView) hasViews.internalFindViewById(R.id.base_right_txt);
    mapView = (MapView) hasViews.internalFindViewById(R.id.bmapView);
    addressView = (TextView) hasViews.internalFindViewById(R.id.addressTxt);
    // initView runs only after all six views are assigned, since it sets titles and listeners on
    // them.
    initView();
  }

  public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

    public IntentBuilder(Context context) {
      super(context, SelectLocationActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
      } else {
        // From a non-Activity context the request code is dropped and no result comes back.
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder targetCity(String targetCity) {
      return super.extra("targetCity", targetCity);
    }

    public IntentBuilder targetAddress(String targetAddress) {
      return super.extra("targetAddress", targetAddress);
    }

    public IntentBuilder targetLatLng(LatLng targetLatLng) {
      return super.extra("targetLatLng", targetLatLng);
    }
  }
}
