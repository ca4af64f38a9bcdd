/*
 * Shows the public contact categories as a grid and routes taps to search, city picking, adding a
 * contact, settings, promotion, or a category's list. loadContacts reads undeleted top-level
 * categories in order_id order and appends a built-in "common contacts" entry marked by uuid and
 * dbId of -1, which onCategoryClick uses to pick the target screen. The view fields are filled by
 * the subclass, which then calls initView. EventBus events drive the rest: sync progress swaps the
 * loading and content layouts, a finished sync reloads the grid, and a new-version event leads
 * through a dialog and a storage permission request to the application's download.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.application.AppApplication;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.pojo.NewVersionInfo;
import com.ixrirel.judicialcontacts.pojo.event.NewVersionEvent;
import com.ixrirel.judicialcontacts.pojo.event.PublicContactsProgressEvent;
import com.ixrirel.judicialcontacts.pojo.event.PublicContactsSyncEvent;
import com.ixrirel.judicialcontacts.pojo.event.RequestCheckVersion;
import com.ixrirel.judicialcontacts.ui.activity.CityPickerActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.SettingActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.TuiguangActivity_;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.LetterDrawable;
import com.ixrirel.judicialcontacts.ui.view.avi.AVLoadingIndicatorView;

import app.common.AppUtils;
import app.common.DensityUtils;
import app.common.ImageLoader;
import app.common.ViewHolder;
import app.contacts.PublicContactsRepository;
import permission.PermissionRequest;
import app.sync.PublicContactsSync;
import app.sync.SafePublicContactsSync;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicContactsCategoryActivity extends FragmentActivity {

    /**
     * These view fields are never assigned here; PublicContactsCategoryActivity_ sets them in
     * onViewChanged once the layout is in place, before it calls initView.
     */
    View rootLayout;
    View backLayout;
    TextView titleText;
    ImageView rightButton;
    TextView rightTextView;

    IconCenterEditText searchEdit;
    TextView cityButton;
    GridView contactsGrid;

    View contentLayout;
    View loadingLayout;
    AVLoadingIndicatorView loadingIndicator;
    TextView progressText;

    /**
     * Stays null if the repository constructor throws; it is read only in loadContacts.
     */
    private PublicContactsRepository dbHelper;
    /**
     * Replaced by each successful query in loadContacts; the adapter reads this field directly, so
     * swapping it and notifying the adapter is enough to refresh the grid.
     */
    private List contactList;
    private ContactsAdapter adapter;

    void openContacterAdd() {
        Intent intent = new Intent(PublicContactsCategoryActivity.this, PublicContacterAddActivity_.class);
        startActivity(intent);
    }

    /**
     * Request code 1 matches the only case in the subclass's onActivityResult, which forwards the
     * result to onCityResult.
     */
    void openCityPicker(View view) {
        Intent intent = new Intent(PublicContactsCategoryActivity.this, CityPickerActivity_.class);
        startActivityForResult(intent, 1);
    }

    void openSettings(View view) {
        Intent intent = new Intent(PublicContactsCategoryActivity.this, SettingActivity_.class);
        startActivity(intent);
    }
    void onShareClick(View view) {
        openPromotion();
    }
    void openPromotion() {
        Intent intent = new Intent(PublicContactsCategoryActivity.this, TuiguangActivity_.class);
        startActivity(intent);
    }
    /**
     * The city passed on is whatever text the city button shows, as last set by onCityResult or
     * the layout.
     */
    void openSearch() {
        String city = cityButton.getText().toString();
        Intent intent = new Intent(PublicContactsCategoryActivity.this, ContactsSearchActivity_.class);
        intent.putExtra("city", city);
        startActivity(intent);
    }

    void onCategoryClick(PublicContacts category) {
        // Both ids at -1 match only the synthetic entry built in loadContacts; every other item is
        // a stored category, sent on with the current city text.
        if (category.uuid == -1 && category.dbId == -1) {
            // common contacter
            Intent intent = new Intent(PublicContactsCategoryActivity.this, CommonContacterActivity_.class);
            startActivity(intent);
        } else {
            String city = cityButton.getText().toString();
            Intent intent = new Intent(PublicContactsCategoryActivity.this, PublicContactsCategoryListActivity_.class);
            intent.putExtra("publicContacterItem", category);
            intent.putExtra("city", city);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy limits the @Subscribe handlers to the
        // activity's lifetime.
        EventBus.getDefault().register(this);//注册

        try {
            dbHelper = new PublicContactsRepository(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Priority 1 makes EventBus deliver this before default-priority subscribers of the same
     * event; statuses other than 1 are ignored.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(NewVersionEvent event) {
        if (event.status == 1) {// new version
            showNewVersionDialog(event.versionInfo);
        }
    }

    // -1 means the sync failed, 1000 that it has finished
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublicContactsProgressEvent event) {
        // progress -1 opens the retry dialog, values below 100 show a percentage, exactly 100
        // shows a fixed status text and 1000 reveals the content; values from 101 to 999 and above
        // 1000 change nothing.
        if (event.progress == -1) {
            showSyncErrorDialog();
        } else
        if (event.progress < 100) {
            // The cast truncates, and the full-width percent sign is one char, so for 42.7 the
            // text is "42％" of length 3: the large span covers [0,2) for "42" and the small one
            // [2,3) for the sign.
            String text = String.format("%d％", (int) event.progress);
            SpannableString ss = new SpannableString(text);
            AbsoluteSizeSpan large = new AbsoluteSizeSpan(DensityUtils.spToPx(35f));
            AbsoluteSizeSpan small = new AbsoluteSizeSpan(DensityUtils.spToPx(20f));
            ss.setSpan(large, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(small, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setText(ss);
        } else
        if (event.progress == 100) {
            progressText.setText("正在同步已购项");
        } else
        if (event.progress == 1000) {
            // 1000 is the finished marker: it stops the indicator and swaps the loading layout for
            // the grid.
            loadingIndicator.hide();
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublicContactsSyncEvent event) {
        // Reloads from the database so the grid shows what the sync wrote; the adapter must
        // already exist, which initView ensures.
        loadContacts();
        adapter.notifyDataSetChanged();
    }

    void loadContacts() {
        // Selects rows with is_delete = 0 and category_id = 0, ascending by order_id; on
        // SQLException contactList keeps its earlier value.
        try {
            contactList = dbHelper.publicContactsDao.queryBuilder()
                    .orderBy("order_id", true)
                    .where().eq("is_delete", 0).and().eq("category_id", 0)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The synthetic entry is appended after the query results, so it sits last in the grid;
        // its non-empty imageUrl sends it down the ImageLoader branch of getView rather than
        // LetterDrawable.
        PublicContacts commonContacter = new PublicContacts();
        commonContacter.uuid = -1;
        commonContacter.dbId = -1;
        commonContacter.fullName = "常用联系人";
        commonContacter.imageUrl = "drawable://" + R.drawable.common_contacts_icon;
        contactList.add(commonContacter);
    }

    /**
     * Only RESULT_OK updates the city; a cancelled picker leaves the current text.
     */
    protected void onCityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String city = data.getStringExtra("city");
            cityButton.setText(city);
        }
    }

    /**
     * Backs the grid with the outer contactList; the item id is just the position, and items are
     * cast to PublicContacts in getView.
     */
    class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PublicContacts contacter = (PublicContacts) getItem(position);
            // Recycled views are reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = View.inflate(PublicContactsCategoryActivity.this, R.layout.item_public_contacts_grid, null);
            }
            ImageView imageView = ViewHolder.get(convertView, R.id.image);
            TextView fullNameText = ViewHolder.get(convertView, R.id.text);

            fullNameText.setText(contacter.fullName);

            // An empty or null image URL draws a letter tile from the name; otherwise a circular
            // image loads with the default icon as fallback.
            if (TextUtils.isEmpty(contacter.imageUrl)) {
                imageView.setImageDrawable(new LetterDrawable(contacter.fullName));
            } else {
                ImageLoader.getInstance().loadCircleImage(imageView, contacter.imageUrl, R.mipmap.contacts_default_icon);
            }
            return convertView;
        }
    }

    void initView() {
        // An empty list is set first so the field is non-null even if the query in loadContacts
        // fails.
        contactList = new ArrayList();

        //base view
        backLayout.setVisibility(View.VISIBLE);
        int dp_10 = DensityUtils.dpToPx(10);
        // The back control is reused as a settings button: its first child TextView loses its text
        // and gets the settings icon, with a 10dp left margin; the cast to
        // RelativeLayout.LayoutParams requires a RelativeLayout parent.
        TextView backTxt = (TextView) ((ViewGroup) backLayout).getChildAt(0);
        backTxt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.profile_setting, 0, 0, 0);
        backTxt.setText(null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        lp.leftMargin = dp_10;
        backLayout.setLayoutParams(lp);
        backLayout.setOnClickListener(view -> openSettings(view));

        titleText.setText("司法通讯录");

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.fenxiang);
        rightButton.setOnClickListener(view -> onShareClick(view));

        loadContacts();
        adapter = new ContactsAdapter();
        contactsGrid.setAdapter(adapter);

        // If a sync is already running when the screen opens, the loading layout is shown and the
        // current progress is replayed through onEvent so the display does not wait for the next
        // event.
        PublicContactsSync sync = SafePublicContactsSync.getInstance(PublicContactsCategoryActivity.this);
        if (sync.isRunning()) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadingIndicator.show();
            this.onEvent(new PublicContactsProgressEvent(sync.getProgress()));
        }

        // A NewVersionEvent posted in reply reaches the priority-1 handler above.
        EventBus.getDefault().post(new RequestCheckVersion());
    }

    /**
     * Granting starts the download through the application; an error from the request is only
     * printed.
     */
    void requestStoragePermission(NewVersionInfo versionInfo) {
        new PermissionRequest(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        granted -> onStoragePermissionResult(versionInfo, granted),
                        throwable -> throwable.printStackTrace());
    }

    private void onStoragePermissionResult(NewVersionInfo info, Boolean granted) {
        if (granted) {
            AppApplication application = (AppApplication) getApplication();
            application.downloadNewVersion(this, info);
        } else {
            AppUtils.showToast(this, "需要获取文件存储的权限，" +
                    "用于存储下载最新版本的安装文件。");
        }
    }

    /**
     * The "later" button appears only when Levels is above 0; otherwise download is the only
     * choice, and back presses or outside touches never dismiss the dialog.
     */
    private void showNewVersionDialog(NewVersionInfo newVersionInfo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        String version_name = newVersionInfo.Number;
        String message = newVersionInfo.Mark;

        alert.setTitle("发现新版本" + version_name);
        alert.setMessage(message);
        alert.setPositiveButton("下载更新", (dialog, which) -> onDownloadUpdateConfirmed(newVersionInfo, dialog, which));
        if (newVersionInfo.Levels > 0) {
            alert.setNegativeButton("以后再说", (dialog, which) -> dismissDialog(dialog, which));
        }
        alert.setCancelable(false);

        Dialog downloadDialog = alert.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    private void onDownloadUpdateConfirmed(NewVersionInfo newVersionInfo, DialogInterface dialog, int which) {
        requestStoragePermission(newVersionInfo);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * OK restarts the category sync, whose progress events come back through onEvent; cancel
     * closes this screen.
     */
    private void showSyncErrorDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.notice);
        alert.setMessage("通讯录同步异常，是否重试");
        alert.setPositiveButton(R.string.ok, (dialog, which) -> onRetrySyncConfirmed(dialog, which));
        alert.setNegativeButton(R.string.cancel, (dialog, which) -> onSyncCancelled(dialog, which));
        alert.show();
    }

    private void onRetrySyncConfirmed(DialogInterface dialog, int which){
        PublicContactsSync sync = SafePublicContactsSync.getInstance(PublicContactsCategoryActivity.this);
        sync.syncContactCategories();
    }

    private void onSyncCancelled(DialogInterface dialog, int which){
        finish();
    }

    
}
