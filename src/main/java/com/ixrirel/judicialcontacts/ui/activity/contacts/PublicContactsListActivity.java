/*
 * Shows one node of the public directory: the node's own entry as a clickable header row, its name
 * as title, its address, and its child entries loaded from the local database and sorted by
 * pinyin. Tapping a row opens that entry's detail screen for a result, or, when the repository
 * does not report it as unreferenced, opens another list screen for it, so the directory is walked
 * one level per screen. A row's call button asks for CALL_PHONE, dials the number and records the
 * entry in the common-contacts table. A successful detail result sets the opened entry's bought
 * flag to 1, which reveals its phone and call button in the list. The subclass
 * PublicContactsListActivity_ must set contact and the views, and onCreate must build the
 * repository, before initViews runs.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.view.LetterDrawable;

import app.common.AppUtils;
import app.common.ImageLoader;
import app.common.ViewHolder;
import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;
import permission.PermissionRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublicContactsListActivity extends BaseActivity {

    /**
     * Request codes that the subclass's onActivityResult routes to handleBoughtResult and
     * handleContacterResult; REQUEST_CONTACT is the one used when this screen opens the detail
     * screen.
     */
    static final int REQUEST_BOUGH_CONTACT = 1;
    static final int REQUEST_CONTACT      = 2;

    /**
     * View fields are bound by the subclass when the layout is set and stay null before that.
     */
    View rootLayout;

    View backButton;

    TextView titleText;

    ImageView rightButton;

    TextView rightText;

    TextView companyName;

    ListView listView;

    /**
     * The node this screen shows, read from the "publicContacterItem" extra; it is both the header
     * row and the parent whose children loadContacts selects.
     */
    PublicContacts contact;
    /**
     * Built in onCreate; loadContacts and onListItemClick both go through it.
     */
    private PublicContactsRepository contactsHelper;
    private View headerView;
    /**
     * Set only by loadContacts; it stays empty when the node has a groupId, or when neither comId
     * nor categoryId is positive.
     */
    private List contacts = new ArrayList();
    private ContactsAdapter adapter;
    /**
     * Entry last opened in the detail screen, so a returned result updates the same object the
     * adapter draws.
     */
    private PublicContacts pendingContact;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the add screen with no extras and no result.
     */
    private void onAddClick(View view) {
        PublicContacterAddActivity_.intentBuilder(this).start();
    }

    /**
     * The header's call button carries the node as its tag.
     */
    private void onCallClick(View view) {
        PublicContacts contacts = (PublicContacts) view.getTag();
        requestCallPermission(contacts);
    }

    private void onCallPermissionResult(PublicContacts contacts, Boolean granted) {
        // On a grant the number is dialled, then the entry is saved as a common contact; on a
        // denial only a toast is shown.
        if (granted) {
            callPhone(contacts.phone);
            saveCommonContact(contacts);
        } else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    /**
     * Matches the returned entry against the header node by dbId; on a match, sets the node's
     * bought flag and refreshes the adapter.
     */
    void handleBoughtResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PublicContacts contacts = (PublicContacts) data.getSerializableExtra("publicContacterItem");
            if (contact.dbId == contacts.dbId) {
                contact.bought = 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches against pendingContact; because the adapter holds that same object, setting bought
     * to 1 and notifying makes its phone and call button visible on the next getView.
     */
    void handleContacterResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PublicContacts contacts = (PublicContacts) data.getSerializableExtra("publicContacterItem");
            if (null != pendingContact && pendingContact.dbId == contacts.dbId) {
                pendingContact.bought = 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repository must exist here, because the subclass calls setContentView after this
        // method, and that call leads to initViews and loadContacts.
        try {
            contactsHelper = new PublicContactsRepository(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the tapped entry whether to open its detail screen for a result or to descend
     * into it with a new list screen.
     */
    void onListItemClick(PublicContacts contacter) {
        // The list's wrapping adapter returns the header's data for the header row, and initViews
        // registers contact as that data, so this identity check detects a header tap; that path
        // skips the verification check below.
        if (contacter == contact) {
            pendingContact = contacter;

            Intent intent = new Intent(this, PublicContacterActivity_.class);
            intent.putExtra("publicContacterItem", contact);
            startActivityForResult(intent, REQUEST_CONTACT);
            return;
        }
        
        // Entries the repository reports as unreferenced open the detail screen, but a guest user
        // whose Attestation is 0 gets the verification prompt instead; any other entry opens a new
        // list screen without a result.
        if (contactsHelper.isUnreferenced(contacter)) {
            if (AppGlobal.mUser.isGuestUser() && AppGlobal.mUser.Attestation == 0) {
                showVerifyDialog();
                return;
            }

            pendingContact = contacter;

            Intent intent = new Intent(this, PublicContacterActivity_.class);
            intent.putExtra("publicContacterItem", contacter);
            startActivityForResult(intent, REQUEST_CONTACT);
        } else {
            Intent intent = new Intent(this, PublicContactsListActivity_.class);
            intent.putExtra("publicContacterItem", contacter);
            startActivity(intent);
        }
    }

    /**
     * Builds the header with the same row layout; unlike getView, it shows the phone and call
     * button whenever a phone exists, regardless of bought.
     */
    private View buildHeaderView(PublicContacts contact) {
        View view = View.inflate(this, R.layout.item_public_contacts_list, null);

        ImageView img = (ImageView) view.findViewById(R.id.image);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        ImageView callPhoneBtn = (ImageView) view.findViewById(R.id.callPhoneBtn);

        // With a jobName, the text is built as HTML: fullName, then jobName in small grey text
        // inside parentheses; without one, the plain name is shown.
        text1.setText(TextUtils.isEmpty(contact.jobName) ? contact.fullName
            : Html.fromHtml(
                contact.fullName + " <small><font color='#666666'>(" + contact.jobName + ")</font></small>"));
        // Without an image URL, a LetterDrawable built from the name is shown; otherwise the image
        // is loaded as a circle, with the default contacts icon passed along.
        if (TextUtils.isEmpty(contact.imageUrl)) {
            img.setImageDrawable(new LetterDrawable(contact.fullName));
        } else {
            ImageLoader.getInstance().loadCircleImage(img, contact.imageUrl, R.mipmap.contacts_default_icon);
        }

        if (TextUtils.isEmpty(contact.phone)) {
            text2.setVisibility(View.GONE);
            callPhoneBtn.setVisibility(View.GONE);
        } else {
            text2.setVisibility(View.VISIBLE);
            callPhoneBtn.setVisibility(View.VISIBLE);

            text2.setText(contact.phone);
            callPhoneBtn.setTag(contact);
            callPhoneBtn.setOnClickListener(v -> onCallClick(v));
        }

        return view;
    }

    private void callPhone(String phone) {
        Intent intent = null;
        try {
            // ACTION_CALL dials directly and needs CALL_PHONE; if that permission is missing, the
            // SecurityException is printed and nothing is dialled.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * contact must already be set, since the title, the address line, the query and the header all
     * read it.
     */
    void initViews() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackClick(view));

        titleText.setText(contact.fullName);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.add_btn);
        rightButton.setOnClickListener(v -> onAddClick(v));

        // companyName is only hidden or filled here; with an address it keeps the visibility given
        // by the layout.
        if (TextUtils.isEmpty(contact.address)) {
            companyName.setVisibility(View.GONE);
        } else {
            companyName.setText("地址：" + contact.address);
        }

        // Loading runs before the adapter is attached, so the first getCount already sees the
        // query result.
        loadContacts();

        headerView = buildHeaderView(contact);
        adapter = new ContactsAdapter();

        // Passing contact as the header's data makes the wrapped adapter return it for position 0;
        // isSelectable true lets the header receive taps.
        listView.addHeaderView(headerView, contact, true);
        listView.setHeaderDividersEnabled(true);
        listView.setAdapter(adapter);
    }

    /**
     * Chooses the children from the node's ids. With comId > 0, it takes rows whose group_id
     * equals the node's dbId. Otherwise, with categoryId > 0, it takes rows whose com_id equals
     * the node's dbId and whose group_id is 0. In both cases rows with is_delete other than 0 are
     * left out. For example, a node with groupId 0, comId 3 and dbId 12 lists the rows with
     * group_id 12.
     */
    private void loadContacts() {
        try {
            QueryBuilder queryBuilder = contactsHelper.publicContactsDao.queryBuilder();
            queryBuilder.orderBy("pinyin", true);
            Where where = queryBuilder.where();
            // Checked first, so a positive groupId wins even when comId or categoryId is also
            // positive.
            if (contact.groupId > 0) {
                return;
            }

            if (contact.comId > 0) {
                where.and(
                    where.eq("group_id", contact.dbId),
                    where.eq("is_delete", 0)
                );
                contacts = queryBuilder.query();
            } else if (contact.categoryId > 0) {
                // Entries of this unit that are not assigned to a group
                where.and(
                    where.eq("com_id", contact.dbId),
                    where.eq("group_id", 0),
                    where.eq("is_delete", 0)
                );
                contacts = queryBuilder.query();
            }
        } catch (SQLException e) {
            // empty
        }
    }

    /**
     * Used by the dialog's negative button; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * AlertDialog closes itself after a button click, so this only starts verification and passes
     * the "PublicContactsCategory" target.
     */
    private void openVerification(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, ZmxyActivity_.class);
        intent.putExtra("target", "PublicContactsCategory");
        startActivity(intent);
    }

    /**
     * OK leads to verification and Cancel just dismisses; the user stays on this list either way.
     */
    private void showVerifyDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.notice)
            .setMessage("司法通讯录只对实名用户开放，马上去认证")
            .setNegativeButton(R.string.cancel, PublicContactsListActivity::dismissDialog)
            .setPositiveButton(R.string.ok, (dialog, which) -> openVerification(dialog, which))
            .show();
    }

    /**
     * Keys the common contact on contactsType 1 and the entry's uuid, reusing any existing row, so
     * repeated calls refresh its fields and updateTime instead of adding rows.
     */
    private void saveCommonContact(PublicContacts contacts) {
        try {
            CommonContactsRepository repository = new CommonContactsRepository(this);
            QueryBuilder queryBuilder = repository.commonContactsDao.queryBuilder();
            queryBuilder.where()
                .eq("contactsType", 1)
                .and()
                .eq("contactsId", contacts.uuid);

            CommonContacts commonContact = (CommonContacts) queryBuilder.queryForFirst();

            if (commonContact == null) {
                commonContact = new CommonContacts();
            }
            commonContact.name = contacts.fullName;
            commonContact.pinyin = contacts.pinyin;
            commonContact.mobile = contacts.mobile;
            commonContact.phone = contacts.phone;
            commonContact.updateTime = AppUtils.getCurrentTime();
            commonContact.contactsId = contacts.uuid;
            commonContact.contactsType = 1;

            // Inserts the new object or updates the found one; an SQLException from the lookup or
            // the write is only printed.
            repository.commonContactsDao.createOrUpdate(commonContact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over contacts that the ListView wraps together with the header row; it also serves
     * as the click listener for every row's call button.
     */
    class ContactsAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the entries' uuid values.
            return ((PublicContacts) contacts.get(position)).uuid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PublicContacts contact = (PublicContacts) getItem(position);
            // Rows are reused, so every visibility below is set in both branches rather than only
            // when it changes.
            if (convertView == null) {
                convertView = View.inflate(PublicContactsListActivity.this, R.layout.item_public_contacts_list, null);
            }

            ImageView img = ViewHolder.get(convertView, R.id.image);
            TextView text1 = ViewHolder.get(convertView, R.id.text1);
            TextView text2 = ViewHolder.get(convertView, R.id.text2);
            ImageView callPhoneBtn = ViewHolder.get(convertView, R.id.callPhoneBtn);

            text1.setText(TextUtils.isEmpty(contact.jobName) ? contact.fullName
                : Html.fromHtml(
                    contact.fullName + " <small><font color='#666666'>(" + contact.jobName + ")</font></small>"));
            if (TextUtils.isEmpty(contact.imageUrl)) {
                img.setImageDrawable(new LetterDrawable(contact.fullName));
            } else {
                ImageLoader.getInstance().loadCircleImage(img, contact.imageUrl, R.mipmap.contacts_default_icon);
            }

            // A row hides its phone and call button when there is no phone or bought is 0; an
            // entry with a phone but bought 0 shows only its name and picture until a detail
            // result sets bought to 1.
            if (TextUtils.isEmpty(contact.phone) || contact.bought == 0) {
                text2.setVisibility(View.GONE);
                callPhoneBtn.setVisibility(View.GONE);
            } else {
                text2.setVisibility(View.VISIBLE);
                callPhoneBtn.setVisibility(View.VISIBLE);

                text2.setText(contact.phone);
                callPhoneBtn.setTag(contact);
                callPhoneBtn.setOnClickListener(this);
            }

            return convertView;
        }

        /**
         * The tapped button carries, as its tag, the entry set in getView.
         */
        @Override
        public void onClick(View v) {
            PublicContacts contacts = (PublicContacts) v.getTag();
            requestCallPermission(contacts);
        }
    }

    /**
     * The grant flag goes to onCallPermissionResult together with the same entry; errors are only
     * printed.
     */
    void requestCallPermission(PublicContacts contacts) {
        new PermissionRequest(this)
            .request(Manifest.permission.CALL_PHONE)
            .subscribe((granted) -> onCallPermissionResult(contacts, granted),
                (error) -> error.printStackTrace());
    }
}
