/*
 * Lets the user submit a correction to a contact's company name, department and phone. setupView
 * shows the back button and the title, copies the passed-in publicContact into the three fields
 * and fetches a notice text. doCommit posts the edited fields through HttpFormFuture and closes
 * the screen with RESULT_OK once the server reports Status 0. The view fields and publicContact
 * are assigned by the subclass, so setupView must run only after they are bound.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.AppUtils;

public class PublicContacterEditBmActivity extends BaseActivity {

    View backButton;

    TextView titleText;
    ImageView rightButton;
    TextView  rightText;


    EditText comNameEdit;

    EditText deptEdit;
    EditText phoneEdit;

    TextView noticeText;

    PublicContacts publicContact;


    void setupView() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> finish());
        titleText.setText("部门信息纠错");
        fillForm();
        loadNotice();
    }

    private void fillForm() {
        // Without a contact the three fields keep whatever text the layout supplies.
        if(publicContact == null)
            return;
        comNameEdit.setText(publicContact.comName);
        deptEdit.setText(publicContact.department);
        phoneEdit.setText(publicContact.phone);
    }
    /**
     * publicContact's dbId goes as Eid (empty without a contact, which the server refuses). The
     * three fields are sent exactly as typed, empty strings included.
     */
    void doCommit(View view) {
        LogUtil.d("+++++++++++doCommit+++");
        AppRequest request = new AppRequest.Build(this, "PhoneBook/PhoneBookUser.ashx")
            .addParam("Eid", publicContact == null ? "" : "" + publicContact.dbId)
            .addParam("ComName", comNameEdit.getText().toString())
            .addParam("BuMen", deptEdit.getText().toString())
            .addParam("Phone", phoneEdit.getText().toString())
            .create();
        new HttpFormFuture.Builder(this)
            .setData(request)
            .setListener(new AgnettyFutureListener() {
                @Override
                public void onStart(AgnettyResult future) {
                    showLoading();
                }

                @Override
                public void onComplete(AgnettyResult future) {
                    dismissLoading();
                    AppResponse response = (AppResponse) future.getAttach();
                    if (response.Status == 0) {
                        setResult(RESULT_OK);
                        AppUtils.showToast(PublicContacterEditBmActivity.this, R.string.submit_success);
                        finish();
                    } else if (!TextUtils.isEmpty(response.Message)) {
                        AppUtils.showToast(PublicContacterEditBmActivity.this, response.Message);
                    }
                }

                @Override
                public void onException(AgnettyResult future) {
                    dismissLoading();
                }
            }).execute();
    }
    /**
     * Requests the notice with key "2" and shows Results only when Status is 0. There is no
     * onStart or onException handler, so no loading indicator appears, and a failed request leaves
     * the notice as the layout set it.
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
