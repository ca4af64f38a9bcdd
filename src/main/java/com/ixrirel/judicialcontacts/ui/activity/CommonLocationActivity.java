/*
 * Shows one place on a Huawei MapView. initView fills the title and address text, passes the saved
 * map state to the MapView and asks for the map asynchronously. When the map is ready, a location
 * with non-zero latitude is converted with CoordinateConverter and marked. Otherwise city and
 * address are sent to the server's geocoding path, and the returned lat/lon is converted and
 * marked. Activity lifecycle calls are forwarded to the MapView.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.AddressMapDialog;
import app.common.CoordinateConverter;

public class CommonLocationActivity extends BaseActivity implements OnMapReadyCallback {

    View backButton;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;
    MapView mapView;
    TextView addressView;

    /**
     * Geocoding calls contains on city and address, so both must be non-null when there is no
     * usable location.
     */
    String city;
    String address;
    String locationName;
    LatLng location;
    protected HuaweiMap huaweiMap;
    /**
     * Restored in onCreate from the saved "MapViewBundleKey" entry; it is null on a fresh start
     * and is passed to mapView.onCreate.
     */
    private Bundle mapBundle;
    private Marker marker;

    void initView() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
        titleView.setText("位置");
        addressView.setText(address);

        mapView.onCreate(mapBundle);
        mapView.getMapAsync(this);
    }

    /**
     * Opens an AddressMapDialog with the current city and address.
     */
    void showAddressDialog(View view) {
        new AddressMapDialog(this, city, address).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mapBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
    }

    /**
     * Forwards destruction to the MapView so it can release its resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * A latitude of exactly 0 counts as no location: (0, 116) takes the geocoding path.
     */
    @Override
    public void onMapReady(HuaweiMap map) {
        this.huaweiMap = map;

        if (location != null && location.latitude != 0) {
            // The converter returns latitude at index 0 and longitude at index 1.
            double[] latLng = CoordinateConverter.convert(location.latitude, location.longitude);
            showLocation(new LatLng(latLng[0], latLng[1]));
        } else {
            geocodeAddress(city, address);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * When the address does not already contain the city, the city plus "市" is prefixed, so city
     * "A" and address "B Road" give "A市B Road". An empty city is contained in any string, so it
     * adds no prefix.
     */
    private void geocodeAddress(String city, String address) {
        if (!address.contains(city)) {
            address = city + "市" + address;
        }
        AppRequest request = new AppRequest.Build(this, "pub/GetMapCoder.ashx").addParam("Address", address).create();
        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                // The attached AppResponse has Status 0 on success, and its Results is a JSON
                // object with "lat" and "lon" fields.
                AppResponse appResponse = (AppResponse) agnettyResult.getAttach();
                if (appResponse.Status == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(appResponse.Results);
                        double lat = jsonObject.getDouble("lat");
                        double lon = jsonObject.getDouble("lon");
                        double[] latLng = CoordinateConverter.convert(lat, lon);
                        showLocation(new LatLng(latLng[0], latLng[1]));
                    } catch (JSONException e) {
                        // A missing or non-numeric field only prints a stack trace; no marker and
                        // no toast appear.
                        e.printStackTrace();
                    }
                } else {
                    // Any non-zero status shows a toast and leaves the map unmoved.
                    showToast("数据加载出错");
                }
            }

            @Override
            public void onException(AgnettyResult agnettyResult) {
                super.onException(agnettyResult);
                // A transport failure gets its own toast after the listener's default handling.
                showToast("数据加载失败");
            }
        }).execute();
    }

    /**
     * huaweiMap must already be set, which holds because both callers run only after onMapReady.
     * The camera moves to the point at its current zoom, and each call adds one more marker; the
     * field keeps only the latest.
     */
    private void showLocation(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        huaweiMap.moveCamera(cameraUpdate);
        BitmapDescriptor screenDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_current_location);
        MarkerOptions options =
                new MarkerOptions().position(latLng)
                        .icon(screenDescriptor);
        marker = huaweiMap.addMarker(options);
    }
}
