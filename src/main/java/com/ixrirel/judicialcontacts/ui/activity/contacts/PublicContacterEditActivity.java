/*
 * Lets the user submit a correction for a public contact: the fields are filled from contact,
 * edited, and sent as one form request. Province and city are picked from a region list read from
 * a raw JSON resource. The chosen DiQu entries are kept as tags on the edit fields, and the city
 * list follows the chosen province. Address and coordinate come back from a location picker
 * started with request code 2, and the coordinate, kept as addressEdit's tag, is sent with the
 * form. A notice text is fetched when the views are set up.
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

import dialog.SingleChoiceDialog;
import app.common.AppUtils;
import app.common.FileUtils;
import app.common.GsonUtils;

public class PublicContacterEditActivity extends BaseActivity {
    /**
     * The entry being corrected. It may be null; then the fields start empty and the location
     * picker opens without targets.
     */
    PublicContacts contact;
    View backLayout;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;
    EditText comNameEdit;
    EditText fullNameEdit;
    EditText departmentEdit;
    EditText jobNameEdit;
    EditText officeEdit;
    EditText mobileEdit;
    EditText phoneEdit;
    EditText phoneExtEdit;
    EditText faxEdit;
    EditText emailEdit;
    EditText provinceEdit;
    EditText cityEdit;
    EditText addressEdit;
    EditText noteEdit;
    TextView noticeView;
    /**
     * Loaded in initViews from R.raw.diqu; each entry's children are its cities.
     */
    private DiQu[] provinces;
    /**
     * The current city choices. It stays null until a province is known, and onCityClick does
     * nothing while it is null.
     */
    private DiQu[] cities;
    void initViews() {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("联系人纠错");
        // Must be loaded before populateFields, which looks up the contact's province in this
        // array.
        provinces = GsonUtils.fromJsonArray(FileUtils.readRawResource(getResources(), R.raw.diqu), DiQu.class);

        populateFields();
        loadNotice();
    }
    /**
     * Copies contact into the fields, with fenji going to the extension field and make to the
     * note. Only text is set here, not tags. Cities are found by an exact text match on the stored
     * province, so a province missing from the list leaves cities null and the city picker
     * inactive.
     */
    private void populateFields() {
        if (contact != null) {
            comNameEdit.setText(contact.comName);
            fullNameEdit.setText(contact.fullName);
            departmentEdit.setText(contact.department);
            jobNameEdit.setText(contact.jobName);
            officeEdit.setText(contact.office);
            mobileEdit.setText(contact.mobile);
            phoneEdit.setText(contact.phone);
            phoneExtEdit.setText(contact.fenji);
            faxEdit.setText(contact.fax);
            emailEdit.setText(contact.email);
            provinceEdit.setText(contact.province);
            cityEdit.setText(contact.city);
            addressEdit.setText(contact.address);
            noteEdit.setText(contact.make);

            if (!TextUtils.isEmpty(contact.province)) {
                for (DiQu d : provinces) {
                    if (d.text.equals(contact.province)) {
                        cities = d.children;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Every field is sent as currently typed, empty ones included. contact.dbId goes as Eid (empty
     * without a contact, which the server refuses).
     */
    void commit(View v) {
        LogUtil.d( "+++++++++++doCommit+++");
        AppRequest.Build builder = new AppRequest.Build(this, "PhoneBook/PhoneBookUser.ashx")
                .addParam("Eid", contact == null ? "" : "" + contact.dbId)
                .addParam("ComName", comNameEdit.getText().toString())
                .addParam("Province", provinceEdit.getText().toString())
                .addParam("City", cityEdit.getText().toString())
                .addParam("Address", addressEdit.getText().toString())
                .addParam("BuMen", departmentEdit.getText().toString())
                .addParam("Office", officeEdit.getText().toString())
                .addParam("ZhiWei", jobNameEdit.getText().toString())
                .addParam("FullName", fullNameEdit.getText().toString())
                .addParam("Mobile", mobileEdit.getText().toString())
                .addParam("Phone", phoneEdit.getText().toString())
                .addParam("PhoneFen", phoneExtEdit.getText().toString())
                .addParam("Fax", faxEdit.getText().toString())
                .addParam("Email", emailEdit.getText().toString())
                .addParam("Make", noteEdit.getText().toString());
        // Only onLocationResult sets this tag, so coordinates are sent only after a location was
        // picked on this screen. Longitude goes as cityMapX and latitude as cityMapY.
        LatLng latLng = (LatLng) addressEdit.getTag();
        if (latLng != null) {
            builder.addParam("cityMapX", ""+latLng.longitude);
            builder.addParam("cityMapY", ""+latLng.latitude);
        }
        AppRequest request = builder.create();
        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {

                    @Override
                    public void onStart(AgnettyResult agnettyResult) {
                        showLoading();
                    }

                    @Override
                    public void onComplete(AgnettyResult agnettyResult) {
                        dismissLoading();
                        AppResponse resp = (AppResponse) agnettyResult.getAttach();
                        // Status 0 sets RESULT_OK for the caller and closes the screen. Any other
                        // status shows the server's message, if it has one, and keeps the edits.
                        if (resp.Status == 0) {
                            setResult(RESULT_OK);
                            AppUtils.showToast(PublicContacterEditActivity.this, R.string.submit_success);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(resp.Message)) {
                                AppUtils.showToast(PublicContacterEditActivity.this, resp.Message);
                            }
                        }
                    }

                    @Override
                    public void onException(AgnettyResult agnettyResult) {
                        dismissLoading();
                    }
                }).execute();
    }
    void onProvinceClick(View v) {
        // Nothing opens until provinces has been loaded by initViews.
        if (provinces == null) {
            return;
        }

        new SingleChoiceDialog(this, "请选择省/直辖市", provinces, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The selected DiQu is stored as the tag and its text is shown. The city is then
                // reset from that province's children.
                provinceEdit.setTag(provinces[index]);
                provinceEdit.setText(provinces[index].toString());
                updateCities(provinces[index].children);
            }
        }).show();
    }
    void onCityClick(View v) {
        if (cities == null) {
            return;
        }
        new SingleChoiceDialog(this, "请选择地级市", cities, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                cityEdit.setTag(cities[index]);
                cityEdit.setText(cities[index].toString());
            }
        }).show();
    }
    /**
     * Replaces the city list and preselects index 0, so after a province change the city field no
     * longer shows a city from the previous province.
     */
    private void updateCities(DiQu[] cities) {
        this.cities = cities;
        cityEdit.setText(cities[0].toString());
        cityEdit.setTag(this.cities[0]);
    }

    /**
     * With a contact, passes the current city and address text and a coordinate: the one picked
     * earlier, taken from the tag, or else contact.getLatLng(). Without a contact, the picker
     * opens with no targets. Either way request code 2 is used.
     */
    void onLocationClick(View v) {
        SelectLocationActivity_.IntentBuilder builder;
        if (contact != null) {
            String targetCity = cityEdit.getText().toString();
            String targetAddress = addressEdit.getText().toString();
            LatLng targetLatLng = (LatLng) addressEdit.getTag();
            if (targetLatLng == null) {
                targetLatLng = contact.getLatLng();
            }
            // 传三个参数
            builder = SelectLocationActivity_.builder(this)
                    .targetCity(targetCity)
                    .targetAddress(targetAddress)
                    .targetLatLng(targetLatLng);
        } else {
            builder = SelectLocationActivity_.builder(this);
        }
        builder.startForResult(2);
    }

    /**
     * Reads the "address" and "coordinate" extras. The coordinate is kept as addressEdit's tag for
     * commit and for the next onLocationClick.
     */
    void onLocationResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");
            LatLng coordinate = data.getParcelableExtra("coordinate");
            addressEdit.setText(address);
            addressEdit.setTag(coordinate);
        }
    }

    /**
     * Fetches the text for key "2" into noticeView. Non-zero statuses and failures leave it
     * unchanged.
     */
    void loadNotice() {
        AppRequest request = new AppRequest.Build(this, "pub/GetTest.ashx")
                .addParam("key", "2")
                .create();
        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult agnettyResult) {
                        AppResponse resp = (AppResponse) agnettyResult.getAttach();
                        if (resp.Status == 0) {
                            noticeView.setText(resp.Results);
                        }
                    }
                }).execute();
    }
}
