/*
 * Shows up to 30 most recently updated saved contacts in a searchable list, dials a contact after
 * the call permission is granted, and opens the linked public-contact screen when a row is tapped.
 * loadContacts fills allContacts from the database, filterContacts copies the matching entries
 * into displayedContacts, and refreshList tells the adapter, which reads displayedContacts
 * directly. initViews must run before loadContacts, because it creates displayedContacts and the
 * adapter. Dialing a contact stamps its updateTime, so that contact sorts first on the next load.
 * The right-hand text clears the table after a confirmation dialog.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ImageLoader;
import app.common.ViewHolder;
import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.LetterDrawable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人
 */
public class CommonContacterActivity extends BaseActivity implements TextWatcher {

    View rootLayout;
    View backBtn;
    TextView titleView;
    TextView rightTxt;

    IconCenterEditText searchEdit;

    ListView listView;
    View emptyView;


    private CommonContactsRepository dbHelper;
    private PublicContactsRepository publicDbHelper;
    private ContactsAdapter adapter;

    /**
     * Last query result; stays null until a load succeeds, and filterContacts does nothing while
     * it is null.
     */
    private List allContacts;
    /**
     * Subset the adapter shows; it is cleared and refilled in place, so the adapter keeps the same
     * list reference.
     */
    private List displayedContacts;

    /**
     * The dialog cannot be cancelled, so only its two buttons close it; the positive one runs
     * clearAllContacts.
     */
    private void showClearConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage("确定清空常用联系人");
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onClearConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onClearCancelled(dialog, which));
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * ACTION_CALL places the call directly, so it needs CALL_PHONE, which requestCallPermission
     * obtains first; a SecurityException is printed and no call is made.
     */
    private void callPhone(String phoneNum){
        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        try{
            startActivity(phoneIntent);
        }catch(SecurityException e){
            e.printStackTrace();
        }
    }

    /**
     * Removes rows whose contactsId column equals 0; onCreate calls it once, before the first
     * load.
     */
    private void deleteOrphanContacts(){
        try {
            DeleteBuilder deleteBuilder = dbHelper.commonContactsDao.deleteBuilder();
            deleteBuilder.where().eq("contactsId",0);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A DeleteBuilder with no where clause deletes every row; if the delete throws, the in-memory
     * lists are left unchanged.
     */
    private void clearAllContacts(){
        try {
            DeleteBuilder deleteBuilder = dbHelper.commonContactsDao.deleteBuilder();
            deleteBuilder.delete();
            // An empty list rather than null, so later filtering still runs and yields nothing.
            allContacts = new ArrayList();
            displayedContacts.clear();
            refreshList();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty keyword copies every entry; otherwise each contact's checkKeyword decides. For
     * example, 3 loaded contacts with 1 match leave displayedContacts at size 1. Callers must call
     * refreshList afterwards.
     */
    private void filterContacts(String keyword){
        if(allContacts == null){
            return;
        }

        displayedContacts.clear();
        if(TextUtils.isEmpty(keyword)){
            displayedContacts.addAll(allContacts);
        }else{
            // The cast is needed because the fields are raw Lists.
            for(CommonContacts contacts : (List<CommonContacts>)allContacts){
                if(contacts.checkKeyword(keyword)){
                    displayedContacts.add(contacts);
                }
            }
        }
    }

    private void onClearConfirmed(DialogInterface dialog, int which){
        clearAllContacts();
    }

    private static void onClearCancelled(DialogInterface dialog, int which){
        dialog.cancel();
    }

    private void onBackClick(View view){
        finish();
    }

    private static void onSearchClick(View view){

    }

    private void onSearchFocusChanged(View v, boolean hasFocus){
        if(hasFocus && !displayedContacts.isEmpty()){
            listView.setSelection(0);
        }
    }

    /**
     * Only on a grant does it dial and restamp the contact; a denial just shows a toast.
     */
    private void onCallPermissionResult(CommonContacts contacts, Boolean granted){
        if(granted){
            callPhone(contacts.phone);
            updateContactTime(contacts);
        }else{
            showToast("播打电话需要开启播号权限。");
        }
    }

    /**
     * createOrUpdate inserts the row if its id is absent and updates it otherwise, writing the new
     * time.
     */
    private void updateContactTime(CommonContacts contacts){
        try {
            contacts.updateTime = AppUtils.getCurrentTime();
            dbHelper.commonContactsDao.createOrUpdate(contacts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each keystroke refilters from the full loaded list, so deleting characters widens the
     * results again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterContacts(s.toString());
        refreshList();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            dbHelper = new CommonContactsRepository(this);
            publicDbHelper = new PublicContactsRepository(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Both repositories are built first because the delete uses dbHelper.
        deleteOrphanContacts();
    }

    /**
     * Reloads on every resume, so time stamps written by calls show up as a new order.
     */
    protected void onResume() {
        super.onResume();
        loadContacts();
    }

    void loadContacts(){
        try {
            // The false argument sorts update_time in descending order, newest first, and limit
            // caps the result at 30 rows. On failure it returns before filtering, so the list
            // keeps its earlier contents.
            allContacts = dbHelper.commonContactsDao.queryBuilder().orderBy("update_time", false).limit(30L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // Reapplies the current search text, so a reload keeps the active filter.
        filterContacts(searchEdit.getText().toString());
        refreshList();
    }

    void refreshList(){
        adapter.notifyDataSetChanged();
    }

    void requestCallPermission(CommonContacts contacts){
        permission.PermissionRequest request = new permission.PermissionRequest(this);
        // Granted results go to onCallPermissionResult; errors are only printed.
        request.request(Manifest.permission.CALL_PHONE).subscribe(granted -> onCallPermissionResult(contacts, granted), error -> error.printStackTrace());
    }

    /**
     * Looks up the PublicContacts row by contactsId. If isUnreferenced holds, the single-contact
     * screen opens; otherwise the list screen opens. Either screen receives the row under
     * "publicContacterItem".
     */
    void openContacterDetail(CommonContacts contacts){
        if(contacts == null){
            return;
        }

        try{
            PublicContacts publicContacts = dbHelper.publicContactsDao.queryForId(contacts.contactsId);
            Intent intent;
            if(publicDbHelper.isUnreferenced(publicContacts)){
                intent = new Intent(this, PublicContacterActivity_.class);
            }else{
                intent = new Intent(this, PublicContactsListActivity_.class);
            }
            intent.putExtra("publicContacterItem", publicContacts);
            startActivity(intent);
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    void onClearClick(View view){
        showClearConfirmDialog();
    }

    /**
     * setEmptyView makes the list show emptyView whenever the adapter count is zero.
     */
    void initViews() {
        displayedContacts = new ArrayList();
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(view -> onBackClick(view));
        titleView.setText("常用联系人");

        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setText("清空");

        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnSearchClickListener(view -> onSearchClick(view));
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v,hasFocus));
    }

    /**
     * Serves as the list data source and as the shared click listener for every row's call button.
     */
    class ContactsAdapter extends BaseAdapter implements View.OnClickListener{

        public int getCount() {
            return displayedContacts.size();
        }

        public Object getItem(int position) {
            return displayedContacts.get(position);
        }

        public long getItemId(int position) {
            // The row id is the contact's database id.
            return ((CommonContacts)displayedContacts.get(position)).id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CommonContacts item = (CommonContacts)this.getItem(position);
            View view = convertView;
            // A recycled convertView is reused, and only a missing one is inflated.
            if (convertView == null) {
                view = View.inflate(CommonContacterActivity.this, R.layout.item_common_contacts_list, null);
            }

            ImageView imageView = ViewHolder.get(view, R.id.image);
            TextView text1View = ViewHolder.get(view, R.id.text1);
            TextView text2View = ViewHolder.get(view, R.id.text2);
            ImageView callPhoneBtn = ViewHolder.get(view, R.id.callPhoneBtn);

            text1View.setText(item.name);
            // With no image URL, a letter drawable is built from the name; otherwise a circular
            // image loads, with the default icon as placeholder.
            if (TextUtils.isEmpty(item.imageUrl)) {
                imageView.setImageDrawable(new LetterDrawable(item.name));
            } else {
                ImageLoader.getInstance().loadCircleImage(imageView, item.imageUrl, R.mipmap.contacts_default_icon);
            }

            // Both branches set visibility explicitly because a recycled row may carry the
            // previous contact's state.
            if(TextUtils.isEmpty(item.phone)){
                text2View.setVisibility(View.GONE);
                callPhoneBtn.setVisibility(View.GONE);
            }else{
                text2View.setVisibility(View.VISIBLE);
                callPhoneBtn.setVisibility(View.VISIBLE);
                text2View.setText(item.phone);
                // The tag carries the contact, so the shared onClick knows which row was tapped.
                callPhoneBtn.setTag(item);
                callPhoneBtn.setOnClickListener(this);
            }
            return view;
        }

        public void onClick(View v) {
            CommonContacts item = (CommonContacts)v.getTag();
            requestCallPermission(item);
        }
    }
}
