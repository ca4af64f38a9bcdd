/*
 * Lets the user pick a city and returns it as the "city" string extra with RESULT_OK. Cities come
 * from CityDatabase into an alphabetical list that a letter side bar can jump through. Typing in
 * the search box switches to a second list filled by CityDatabase.searchCities. After the
 * fine-location permission is granted, LocationHelper reports the current city to the list
 * adapter. The view fields are assigned by CityPickerActivity_ in onViewChanged, which then calls
 * initView, so no view may be touched before that.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.pojo.LocateState;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.view.SideBar;

import java.util.List;

import adapter.CityListAdapter;
import adapter.CitySearchAdapter;
import app.contacts.CityDatabase;
import permission.PermissionRequest;
import app.common.LocationHelper;

public class CityPickerActivity extends BaseActivity {

    /**
     * Package-private so the subclass can assign them from the inflated layout; they are null
     * until then.
     */
    View rootLayout;
    View backButton;
    TextView titleView;
    ImageView rightButton;
    TextView rightTextView;

    ListView allCityListView;
    ListView searchResultListView;
    SideBar sideBar;
    EditText searchEdit;
    ViewGroup emptyView;

    CityListAdapter cityAdapter;
    CitySearchAdapter searchAdapter;
    List cityList;

    /**
     * String.replace removes every occurrence, not just a suffix, so a name with "市" or "县" in its
     * middle loses that character too; for example "X市" becomes "X" before it reaches the adapter.
     */
    private LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
        @Override
        public void onAddressResult(String country, String province, String cityName) {
            if (cityName.contains("市")) {
                cityName = cityName.replace("市", "");
            }
            if (cityName.contains("县")) {
                cityName = cityName.replace("县", "");
            }
            cityAdapter.setLocationState(LocateState.SUCCESS, cityName);
        }
    };
    CityDatabase cityDatabase;

    /**
     * initData must run before bindListeners, which attaches the adapters it creates. The
     * permission request comes last, so cityAdapter exists when the location callback fires.
     */
    void initView() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
        titleView.setText("选择城市");

        initData();
        bindListeners();
        requestLocationPermission();
    }

    /**
     * cityDatabase.init() must run before getCities or searchCities is used. The search adapter
     * starts with no data until the first non-empty search.
     */
    private void initData() {
        cityDatabase = new CityDatabase(this);
        cityDatabase.init();
        cityList = cityDatabase.getCities();
        cityAdapter = new CityListAdapter(this, cityList);
        cityAdapter.setListener(new CityListAdapter.CityListListener() {
            @Override
            public void onCityClick(String city) {
                finishWithCity(city);
            }

            @Override
            public void onLocateClick() {
                // Marks the entry as locating, then repeats the permission request, which starts a
                // new location lookup once permission is granted.
                Log.e("onLocateClick", "重新定位...");
                cityAdapter.setLocationState(LocateState.LOCATING, null);
                requestLocationPermission();
            }
        });
        searchAdapter = new CitySearchAdapter(this, null);
    }

    private void finishWithCity(String city) {
        Intent data = new Intent();
        data.putExtra("city", city);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The result is a Boolean grant flag handled in onLocationPermissionResult; errors from the
     * request are only printed.
     */
    private void requestLocationPermission() {
        PermissionRequest permissionRequest = new PermissionRequest(this);
        permissionRequest.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(result -> this.onLocationPermissionResult(result), e -> e.printStackTrace());
    }

    private void bindListeners() {
        allCityListView.setAdapter(cityAdapter);

        // The side bar is given an overlay TextView found in the activity layout.
        TextView overlayView = findViewById(R.id.friend_dialog);
        sideBar.setTextView(overlayView);
        sideBar.setOnTouchingLetterChangedListener(this::onLetterChanged);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty key hides both the result list and the empty view, leaving the full
                // city list visible. For a non-empty key, searchAdapter is updated only when
                // results exist; otherwise the empty view is shown while the adapter keeps its
                // previous rows.
                String key = s.toString();
                if (TextUtils.isEmpty(key)) {
                    emptyView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    searchResultListView.setVisibility(View.VISIBLE);
                    List result = cityDatabase.searchCities(key);
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchAdapter.setData(result);
                    }
                }
            }
        });
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener((parent, view, position, id) -> {
            onCityItemClick(parent, view, position, id);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Denial shows a toast and leaves the location entry in whatever state it had.
     */
    private void onLocationPermissionResult(Boolean granted) {
        if (granted) {
            LocationHelper.getInstance(this).requestLocation(locationCallback);
        } else {
            showToast("需要获取您的位置信息，便于快速选择当前位置。");
        }
    }

    /**
     * The adapter maps the touched letter to a row index, and the full list scrolls to that row.
     */
    private void onLetterChanged(String letter) {
        int position = cityAdapter.getPositionForLetter(letter);
        allCityListView.setSelection(position);
    }

    /**
     * The position indexes searchAdapter because this handler is attached only to the
     * search-result list.
     */
    private void onCityItemClick(AdapterView adapter, View view, int position, long id) {
        finishWithCity(searchAdapter.getItem(position).getName());
    }

    /**
     * Only delegates; layout inflation and view setup happen in CityPickerActivity_ after this
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
