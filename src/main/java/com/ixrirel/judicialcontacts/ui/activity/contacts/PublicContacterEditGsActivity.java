/*
 * Lets the user correct a contact's company record: name, phone, province, city, an address with
 * an optional map coordinate, and a remark. setupView loads the province tree from the raw diqu
 * resource before calling fillForm, because fillForm searches that tree to restore the city list
 * for the contact's saved province. The province and city fields open list pickers, and picking a
 * province replaces the city list and preselects its first entry. The location icon starts a map
 * picker with request code 2. The coordinate it returns is stored as addressEdit's tag, and
 * doCommit sends it along with the text fields.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.huawei.hms.maps.model.LatLng;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.DiQu;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.SelectLocationActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import dialog.ListPickerDialog;
import app.common.AppUtils;
import app.common.FileUtils;
import app.common.GsonUtils;

public class PublicContacterEditGsActivity extends BaseActivity {

    /**
     * Province tree parsed from R.raw.diqu; each entry's children are that province's cities.
     */
    private DiQu[] provinces;
    /**
     * City list for the current province. It stays null until fillForm matches a saved province or
     * the user picks one, and while it is null the city picker does nothing.
     */
    private DiQu[] cities;

    View backButton;

    TextView titleText;
    ImageView rightButton;
    TextView  rightText;


    EditText comNameEdit;

    EditText phoneEdit;

    EditText provinceEdit;

    EditText cityEdit;
    EditText addressEdit;

    EditText makeEdit;

    TextView noticeText;

    PublicContacts publicContact;


    void setupView() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::closeActivity);
        titleText.setText("单位信息纠错");
        provinces = GsonUtils.fromJsonArray(FileUtils.readRawResource(getResources(), R.raw.diqu), DiQu.class);
        fillForm();
        loadNotice();
    }

    private void fillForm() {
        if(publicContact == null)
            return;
        comNameEdit.setText(publicContact.comName);
        phoneEdit.setText(publicContact.phone);
        provinceEdit.setText(publicContact.province);
        cityEdit.setText(publicContact.city);
        addressEdit.setText(publicContact.address);
        makeEdit.setText(publicContact.make);
        // The match is on the exact text. If no entry matches, cities stays null, and the saved
        // city is not checked against the list that is found.
        if(!TextUtils.isEmpty(publicContact.province)) {
            for (DiQu p : provinces) {
                if (p.text.equals(publicContact.province)) {
                    cities = p.children;
                    break;
                }
            }
        }
    }

    void showProvincePicker(View v) {
        // Guards against the parse having produced no array, which the picker needs.
        if (provinces == null) {
            return;
        }
        new ListPickerDialog(this, "请选择省/直辖市", provinces, this::onProvinceSelected).show();
    }

    void showCityPicker(View v) {
        if (cities == null) {
            return;
        }
        new ListPickerDialog(this, "请选择地级市", cities, this::onCitySelected).show();

    }
    void openLocationPicker(View v) {
        // For an existing contact the map opens on the current city and address text. The
        // coordinate from addressEdit's tag, set by an earlier pick, takes precedence over the
        // contact's stored one, so a second visit reopens at the user's last choice.
        SelectLocationActivity_.IntentBuilder builder = SelectLocationActivity_.builder(this);
        if(publicContact != null) {
            String city = cityEdit.getText().toString();
            String address = addressEdit.getText().toString();
            LatLng latLng = (LatLng) addressEdit.getTag();
            if(latLng == null)
                latLng = publicContact.getLatLng();
            builder = builder.targetCity(city).targetAddress(address).targetLatLng(latLng);
        }
        // Request code 2 is the code the activity's onActivityResult routes back to
        // onLocationResult.
        builder.startForResult(2);
    }

    void onLocationResult(int resultCode, Intent data) {
        // A cancelled picker leaves the address and its coordinate unchanged. The coordinate is
        // kept on the address field's tag so that doCommit and the next openLocationPicker can
        // read it.
        if(resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");
            LatLng latLng = data.getParcelableExtra("coordinate");
            addressEdit.setText(address);
            addressEdit.setTag(latLng);
        }
    }

    private void onCitySelected(DialogInterface dialog, int which) {
        // The tag holds the picked DiQu object, and the text shown is its toString.
        cityEdit.setTag(cities[which]);
        cityEdit.setText(cities[which].toString());
    }

    private void onProvinceSelected(DialogInterface dialog, int which) {
        provinceEdit.setTag(provinces[which]);
        provinceEdit.setText(provinces[which].toString());
        // Choosing a province resets the city every time, even when the previous city belonged to
        // the same province.
        setCities(provinces[which].children);
    }

    /**
     * The array must not be empty, because entry 0 is both shown and tagged as the default city.
     */
    private void setCities(final DiQu[] cities) {
        this.cities = cities;
        cityEdit.setText(cities[0].toString());
        cityEdit.setTag(this.cities[0]);
    }

    /**
     * publicContact's dbId goes as Eid (empty without a contact, which the server refuses).
     * Province and City are sent as the displayed text.
     */
    void doCommit(View view) {
        LogUtil.d("+++++++++++doCommit+++");
        AppRequest.Build builder = new AppRequest.Build(this, "PhoneBook/PhoneBookUser.ashx")
            .addParam("Eid", publicContact == null ? "" : "" + publicContact.dbId)
            .addParam("ComName", comNameEdit.getText().toString())
            .addParam("Province", provinceEdit.getText().toString())
            .addParam("City", cityEdit.getText().toString())
            .addParam("Address", addressEdit.getText().toString())
            .addParam("Phone", phoneEdit.getText().toString())
            .addParam("Make", makeEdit.getText().toString());
        // Coordinates are sent only when a location was picked on this screen; a contact's stored
        // coordinate is not sent on its own. For example, a pick at latitude 31.2 and longitude
        // 121.5 adds cityMapX "121.5" and cityMapY "31.2".
        LatLng latLng = (LatLng) addressEdit.getTag();
        if(latLng != null) {
            builder.addParam("cityMapX", "" + latLng.longitude);
            builder.addParam("cityMapY", "" + latLng.latitude);
        }
        AppRequest request = builder.create();
        new HttpFormFuture.Builder(this)
            .setData(request)
            .setListener(new AgnettyFutureListener() {
                @Override
                public void onStart(AgnettyResult future) {
                    showLoading();
                }

                @Override
                public void onComplete(AgnettyResult future) {
                    // Status 0 sets RESULT_OK and closes the screen. Otherwise a non-empty Message
                    // is shown as a toast, and the form stays open.
                    dismissLoading();
                    AppResponse response = (AppResponse) future.getAttach();
                    if (response.Status == 0) {
                        setResult(RESULT_OK);
                        AppUtils.showToast(PublicContacterEditGsActivity.this, R.string.submit_success);
                        finish();
                    } else if (!TextUtils.isEmpty(response.Message)) {
                        AppUtils.showToast(PublicContacterEditGsActivity.this, response.Message);
                    }
                }

                @Override
                public void onException(AgnettyResult future) {
                    // A network failure only hides the loading indicator and keeps the entered
                    // values.
                    dismissLoading();
                }
            }).execute();
    }
    private void closeActivity(View v) {
        finish();
    }
    /**
     * Sends the same notice request as the department form, with key "2". Results is shown only
     * when Status is 0, and no loading indicator is used.
     */
    void loadNotice() {
        AppRequest request = new AppRequest.Build(this, "pub/GetTest.ashx")
            .addParam("key", "2")
            .create();
        new HttpFormFuture.Builder(this)
            .setData(request)
            .setListener(new AgnettyFutureListener() {


                @Override
                public void onComplete(AgnettyResult future) {
                    AppResponse response = (AppResponse) future.getAttach();
                    if (response.Status == 0) {
                        noticeText.setText(response.Results);
                    }
                }

            }).execute();
    }
}
