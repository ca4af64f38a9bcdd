/*
 * Shows one public directory contact and unlocks its full details with points when they are not
 * yet bought. PublicContacterActivity_ sets the view fields and contacter, then calls initViews.
 * initViews either checks the price first (bought == 0) or loads the details at once. A price
 * reply either shows a buy dialog or goes straight to fetchContacterDetail. A successful detail
 * reply replaces contacter, returns it as the activity result, fills the views and writes it to
 * two local tables. Sharing fetches share info once and caches it in shareInfo; ShareImageTarget
 * then loads the image and hands it to WXEntryActivity.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.android.agnetty.utils.RefUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.ContacterShareInfo;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.CommonLocationActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.activity.task.TaskListActivity_;
import com.ixrirel.judicialcontacts.wxapi.WXEntryActivity;

import app.common.AppUtils;
import app.contacts.CommonContactsRepository;
import permission.PermissionRequest;
import dialog.ShareDialog;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are package-private because PublicContacterActivity_ assigns the views and contacter
 * directly from its own code in the same package.
 */
public class PublicContacterActivity extends BaseActivity
{

    View rootLayout;

    View backButton;

    /** 标题 */
    TextView titleView;

    ImageView rightButton;

    TextView rightTextView;

    TextView fullName;

    TextView mobile;

    TextView phone;

    TextView email;

    TextView address;

    /** 动态的其他信息展示控件 */
    LinearLayout contentLayout;

    /**
     * Its first four characters act as a link that opens the correction screen (see EditTextSpan).
     */
    TextView contacterEdit;

    /**
     * Read from the intent extra "publicContacterItem". It is replaced by the server copy after a
     * successful detail fetch, and a null value makes initViews close the screen.
     */
    PublicContacts contacter;

    /**
     * fillViews reads these PublicContacts fields by reflection; index i pairs with
     * fieldLabels[i], so both 10-entry arrays must keep the same length and order.
     */
    public static final String[] fieldKeys = new String[]{"fax", "comName", "department",
            "jobName", "zipCode", "province", "city", "area", "office", "make"};

    public static final String[] fieldLabels = new String[]{"传真：", "单位：", "部门：", "职称：", "邮编：",
            "省/直辖市：", "市：", "区：", "办公室：", "备注："};

    /**
     * Opened in initViews and used by markContacterBought and saveCommonContacter once details
     * arrive.
     */
    private CommonContactsRepository dbHelper;

    /**
     * Cached after the first successful fetchShareInfo so later share taps skip the request;
     * ShareImageTarget also reads it.
     */
    ContacterShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onViewChanged once the layout is set, so every view field and contacter are
     * already assigned here.
     */
    void initViews()
    {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClicked(v));

        titleView.setText("联系人详情");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.fenxiang);
        rightButton.setOnClickListener((v -> onShareClicked(v)));

        // The header is set up first; the early return keeps a null contact from reaching any
        // request below.
        if (contacter == null) {
            AppUtils.showToast(this, "该联系人不存在");
            finish();
            return;
        }

        try {
            // Opened before any fetch because the detail success path writes through it.
            dbHelper = new CommonContactsRepository(getApplicationContext());
        } catch (Exception e) {
        }

        // An unbought contact goes through the price check and possible buy dialog; a bought one
        // loads details without asking.
        if ( contacter.bought == 0 ) {
            fetchPrice();
        }
        else {
            fetchContacterDetail();
        }

        SpannableString ss = new SpannableString("内容纠错请点击提交！\n信息来自网络，仅供参考如有侵权请告知！");
        // Offsets 0 to 4 (end exclusive) cover the first four characters, which become bold and
        // clickable.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new EditTextSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contacterEdit.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        contacterEdit.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onBackClicked(View view)
    {
        finish();
    }

    private void onShareClicked(View view)
    {
        onShareMenuItem();
    }

    /**
     * Called after each successful detail fetch, with contacter already replaced by the server
     * copy.
     */
    private void fillViews()
    {
        fullName.setText(contacter.fullName);
        // An empty value hides the row view two levels up, not just the TextView; the same pattern
        // repeats for phone, email and address.
        if ( TextUtils.isEmpty(contacter.mobile) ) {
            ((View)mobile.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            mobile.setText(contacter.mobile);
        }

        if ( TextUtils.isEmpty(contacter.phone) ) {
            ((View)phone.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            // An extension is joined with a hyphen: phone "12345" and fenji "67" display as
            // "12345-67".
            String phoneText = contacter.phone;
            if ( ! TextUtils.isEmpty(contacter.fenji) ) {
                phoneText += "-" + contacter.fenji;
            }
            phone.setText(phoneText);
        }

        if ( TextUtils.isEmpty(contacter.email) ) {
            ((View)email.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            email.setText(contacter.email);
        }

        if ( TextUtils.isEmpty(contacter.address) ) {
            ((View)address.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            address.setText(contacter.address);
        }

        try {

            // Each non-empty field gets one inflated label/value row, inserted just before the
            // last child of contentLayout. Starting from [F], A goes to index 0 giving [A,F], then
            // B to index 1 giving [A,B,F], so order is kept and F stays last.
            for (int i = 0; i < fieldKeys.length;  i++) {
                String key = fieldKeys[i];
                Object value = RefUtil.getField(contacter, key);
                // Both null and empty-string values are skipped, so rows appear only for filled
                // fields.
                if ( value == null || TextUtils.isEmpty(value.toString()) ) {
                    continue;
                }

                View item = View.inflate(this, R.layout.view_contacter_other, null);
                contentLayout.addView(item, contentLayout.getChildCount() - 1);
                TextView label = (TextView) item.findViewById(R.id.text1);
                TextView text = (TextView) item.findViewById(R.id.text2);

                label.setText(fieldLabels[i]);
                text.setText(value.toString());
            }
        }
        catch (Exception e) {
            // A reflection failure ends the loop; rows added before it stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a mobile number; otherwise opens a messaging app addressed to it with
     * an empty body.
     */
    void onSmsClicked(View view)
    {
        if ( TextUtils.isEmpty(contacter.mobile) ) {
            return;
        }

        Uri uri = Uri.parse("smsto:" + contacter.mobile);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    /**
     * Passes city, address and the contact's coordinates to the location screen; an empty address
     * only shows a toast.
     */
    void onAddressClicked(View view)
    {
        if ( TextUtils.isEmpty(contacter.address) ) {
            AppUtils.showToast(this, "无效地址");
            return;
        }

        CommonLocationActivity_.intentBuilder(this).targetCity(contacter.city)
                .targetAddress(contacter.address).targetLatLng(contacter.getLatLng())
                .start();
    }

    /**
     * Mobile is sent as the mobile phone, the landline as the work secondary phone, and make as
     * notes. The insert-or-edit action lets the user create a new contact or merge into an
     * existing one.
     */
    void onSaveContactClicked(View view)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contacter.fullName);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contacter.email);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contacter.mobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contacter.phone);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, contacter.make);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contacter.address);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contacter.comName);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contacter.jobName);
        startActivity(intent);
    }

    /**
     * Call permission is requested on every tap; the result reaches onCallMobilePermission, and
     * request errors are only printed.
     */
    void onMobileCallClicked(View view)
    {
        if ( TextUtils.isEmpty(contacter.mobile) ) {
            return;
        }

        PermissionRequest request = new PermissionRequest(this);
        request.request(Manifest.permission.CALL_PHONE).subscribe((granted) -> onCallMobilePermission(granted),
                (error) -> error.printStackTrace());
    }

    void onPhoneCallClicked(View view)
    {
        if ( TextUtils.isEmpty(contacter.phone) ) {
            return;
        }

        PermissionRequest request = new PermissionRequest(this);
        request.request(Manifest.permission.CALL_PHONE).subscribe((granted) -> onCallPhonePermission(granted),
                (error) -> error.printStackTrace());
    }

    void onEmailClicked(View view)
    {
        if ( TextUtils.isEmpty(contacter.email) ) {
            return;
        }

        // SENDTO with a mailto URI targets mail apps; when none is installed, startActivity throws
        // and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + contacter.email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, "手机上未找到邮件程序");
        }
    }

    /**
     * On the first tap the dialog opens from fetchShareInfo's callback; later taps reuse the
     * cached shareInfo.
     */
    private void onShareMenuItem()
    {
        if ( shareInfo == null ) {
            fetchShareInfo();
        }
        else {
            showShareDialog();
        }
    }

    /**
     * Both the already-bought path and a confirmed purchase end here, with a loading indicator
     * shown from start to completion.
     */
    private void fetchContacterDetail()
    {
        AppRequest request = new AppRequest.Build(this, "PhoneBook/PhoneDetail.ashx")
                .addParam("ids", contacter.dbId + "")
                .create();
        HttpFormFuture.Builder builder = new HttpFormFuture.Builder(this);
        builder.setData(request).setListener(new AgnettyFutureListener() {
            @Override public void onComplete(AgnettyResult result) {
                dismissLoading();
                AppResponse response = (AppResponse) result.getAttach();
                // Status 0 means success, 3 opens the insufficient-points dialog, and any other
                // status shows the server message and closes the screen.
                switch (response.Status) {
                    case 0:
                        LogUtil.d("bought record --- synchronize success.");
                        PublicContacts[] datas = response.resultsToArray(PublicContacts.class);
                        // The local uuid and pinyin are copied onto the server copy because the
                        // table writes below match rows by uuid.
                        datas[0].uuid = contacter.uuid;
                        datas[0].pinyin = contacter.pinyin;
                        contacter = datas[0];

                        // The updated contact is sent back to the caller under the same key it
                        // arrived with.
                        Intent data = new Intent();
                        data.putExtra("publicContacterItem", contacter);
                        setResult(RESULT_OK, data);

                        fillViews();
                        markContacterBought(contacter);
                        saveCommonContacter(contacter);
                        break;
                    case 3:
                        onPointsInsufficient();
                        break;
                    default:
                        AppUtils.showToast(PublicContacterActivity.this, response.Message);
                        finish();
                }
            }

            @Override public void onException(AgnettyResult result) {
                super.onException(result);
                dismissLoading();
                AppUtils.showToast(PublicContacterActivity.this, "数据加载错误");
                // Any transport failure closes the screen, since there is nothing to show.
                finish();
            }

            @Override public void onStart(AgnettyResult result) {
                super.onStart(result);
                showLoading();
            }
        }).execute();
    }

    /**
     * 获取系统所需积分。
     */
    private void fetchPrice()
    {
        AppRequest request = new AppRequest.Build(this, "PhoneBook/GetPrice.ashx")
                .addParam("ids", contacter.dbId + "")
                .create();
        HttpFormFuture.Builder builder = new HttpFormFuture.Builder(this);
        builder.setData(request).setListener(new AgnettyFutureListener() {
            @Override public void onComplete(AgnettyResult result) {
                dismissLoading();
                AppResponse response = (AppResponse) result.getAttach();
                switch (response.Status) {
                    case 0:
                        LogUtil.d("bought record --- synchronize success.");
                        try {
                            JSONObject json = new JSONObject(response.Results);
                            int userPoint = json.getInt("UserPrice");
                            int costPoint = json.getInt("Price");
                            final int isShow = json.getInt("IsShow");
                            if ( isShow == 1 ) {
                                showBuyDialog(userPoint, costPoint);
                            }
                            else {
                                fetchContacterDetail();
                            }
                            // Returning here skips the finish() below; a JSON error or a non-zero
                            // status falls through and closes the screen.
                            return;
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(PublicContacterActivity.this, "系统错误");
                        }
                        break;
                    default:
                        AppUtils.showToast(PublicContacterActivity.this, response.Message);
                }

                finish();
            }

            @Override public void onException(AgnettyResult result) {
                super.onException(result);
                dismissLoading();
                AppUtils.showToast(PublicContacterActivity.this, "数据加载错误");
                finish();
            }

            @Override public void onStart(AgnettyResult result) {
                super.onStart(result);
                showLoading();
            }
        }).execute();
    }

    private void showBuyDialog(int userPoint, int costPoint)
    {
        final PublicContacterActivity $this = this;
        // With costPoint 5 and userPoint 20 the message reads "...扣除积分5个,当前剩余积分20个".
        String message = String.format("查看联系人详细信息，将扣除积分%d个,当前剩余积分%d个", costPoint, userPoint);
        // The dialog cannot be cancelled, so the user must confirm (fetch details) or cancel
        // (close the screen).
        new AlertDialog.Builder(this).setTitle(R.string.notice)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dlg, position) -> $this.onBuyConfirm(dlg, position))
                .setNegativeButton(R.string.cancel, (dlg, position) -> $this.onBuyCancel(dlg, position))
                .setCancelable(false)
                .show();
    }

    private void onBuyConfirm(DialogInterface dialog, int position)
    {
        fetchContacterDetail();
    }

    private void onBuyCancel(DialogInterface dialog, int position)
    {
        finish();
    }

    private void showShareDialog()
    {
        // The dialog's chosen share type goes to loadShareImage; the index is passed along but not
        // used there.
        ShareDialog dialog = new ShareDialog(this, (index, shareType) -> loadShareImage(index, shareType));
        dialog.show();

        // The result listener is set again each time the dialog is shown, so outcomes come back to
        // this instance.
        WXEntryActivity.setResultListener((code, type) -> onShareResult(code, type));
    }

    private void loadShareImage(int pos, int shareType)
    {
        // The image comes from shareInfo.Image, and the target carries the chosen share type
        // through as the share scene.
        Glide.with(getBaseContext())
                .asBitmap()
                .load(shareInfo.Image)
                .into(new ShareImageTarget(this, shareType));
    }

    private void onShareResult(int code, int shareType)
    {
        // Results that arrive after the screen starts finishing are ignored, so no toast is shown
        // on a closing activity.
        if ( isFinishing() ) return;

        String txt;
        // result codes reported by the share callback
        switch (code) {
            case -5:
            case -4:
            case -2:
                txt = "分享失败";
                break;
            case 0:
                txt = "分享成功";
                break;
            default:
                txt = "未知错误 errorCode：" + code;
        }
        AppUtils.showToast(this, txt);
    }

    /**
     * Unlike the detail and price requests, a failure here only shows a toast and keeps the screen
     * open.
     */
    private void fetchShareInfo()
    {
        AppRequest request = new AppRequest.Build(this, "PhoneBook/FxPhoneDetail.ashx")
                .addParam("ids", contacter.dbId + "")
                .create();
        HttpFormFuture.Builder builder = new HttpFormFuture.Builder(this);
        builder.setData(request).setListener(new AgnettyFutureListener() {
            @Override public void onComplete(AgnettyResult result) {
                dismissLoading();
                AppResponse response = (AppResponse) result.getAttach();
                switch (response.Status) {
                    case 0:
                        shareInfo = response.resultsToObject(ContacterShareInfo.class);
                        showShareDialog();
                        break;
                    default:
                        AppUtils.showToast(PublicContacterActivity.this, response.Message);
                }
            }

            @Override public void onException(AgnettyResult result) {
                super.onException(result);
                dismissLoading();
                AppUtils.showToast(PublicContacterActivity.this, "数据加载错误");
            }

            @Override public void onStart(AgnettyResult result) {
                super.onStart(result);
                showLoading();
            }
        }).execute();
    }

    /**
     * Chooses the edit screen from contacter.type, ignoring case: "gs" and "bm" get their own
     * screens, and any other type, null included, gets the generic one. It passes the current,
     * possibly server-replaced, contact.
     */
    class EditTextSpan extends ClickableSpan
    {
        @Override
        public void onClick(View widget)
        {
            Class cls;
            PublicContacts contacter = PublicContacterActivity.this.contacter;
            if ( "gs".equalsIgnoreCase(contacter.type) ) {
                cls = PublicContacterEditGsActivity_.class;
            }
            else if ( "bm".equalsIgnoreCase(contacter.type) ) {
                cls = PublicContacterEditBmActivity_.class;
            }
            else {
                cls = PublicContacterEditActivity_.class;
            }

            Intent intent = new Intent(PublicContacterActivity.this, cls);
            intent.putExtra("publicContacterItem", contacter);
            startActivity(intent);
        }
    }

    /**
     * Dialing happens only after permission is granted; a refusal only shows a toast.
     */
    private void onCallMobilePermission(Boolean granted)
    {
        if ( granted ) {
            dialNumber(contacter.mobile);
        }
        else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    private void onCallPhonePermission(Boolean granted)
    {
        if ( granted ) {
            dialNumber(contacter.phone);
        }
        else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    /**
     * ACTION_CALL dials without a confirmation step; if the permission is missing at call time,
     * the SecurityException is caught and printed.
     */
    private void dialNumber(String number)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the contact into the common contacts table with contactsType 1 and contactsId set to
     * the uuid. Looking up an existing row by those two columns first makes repeat views update
     * the same row with a fresh updateTime instead of adding a new one.
     */
    private void saveCommonContacter(PublicContacts contacter)
    {
        final int contactsType = 1;
        try {
            QueryBuilder builder = dbHelper.commonContactsDao.queryBuilder();
            Where where = builder.where();
            where.eq("contactsType", contactsType).and().eq("contactsId", contacter.uuid);
            CommonContacts commonContact = (CommonContacts) builder.queryForFirst();
            if ( commonContact == null ) {
                commonContact = new CommonContacts();
            }

            commonContact.name = contacter.fullName;
            commonContact.pinyin = contacter.pinyin;
            commonContact.mobile = contacter.mobile;
            commonContact.phone = contacter.phone;
            commonContact.updateTime = AppUtils.getCurrentTime();
            commonContact.contactsId = contacter.uuid;
            commonContact.contactsType = contactsType;

            dbHelper.commonContactsDao.createOrUpdate(commonContact);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets bought = 1 on every public contacts row whose uuid matches, so the stored record shows
     * the contact as unlocked.
     */
    private void markContacterBought(PublicContacts contacter)
    {
        try {
            UpdateBuilder builder = dbHelper.publicContactsDao.updateBuilder();
            builder.updateColumnValue("bought", 1);
            builder.where().eq("uuid", contacter.uuid);
            builder.update();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming opens the task list and closes this screen; cancelling only closes it.
     */
    private void onPointsInsufficient()
    {
        final PublicContacterActivity $this = this;
        new AlertDialog.Builder(this).setTitle(R.string.notice)
                .setMessage("积分不足，马上去做任务，获得积分")
                .setPositiveButton(R.string.ok, (dlg, position) -> $this.onPointsDialogConfirm(dlg, position))
                .setNegativeButton(R.string.cancel, (dlg, position) -> $this.onPointsDialogCancel(dlg, position))
                .show();
    }

    private void onPointsDialogConfirm(DialogInterface dialog, int position)
    {
        TaskListActivity_.intentBuilder(this).start();
        finish();
    }

    private void onPointsDialogCancel(DialogInterface dialog, int position)
    {
        finish();
    }

    /**
     * A static class that keeps an explicit activity reference, so it reads shareInfo and the
     * share type from that activity and its own fields.
     */
    static class ShareImageTarget extends CustomTarget<Bitmap>
    {
        final PublicContacterActivity activity;

        final int scene;

        ShareImageTarget(PublicContacterActivity activity, int shareType)
        {
            this.activity = activity;
            this.scene = shareType;
        }

        /**
         * Nothing to release, because the bitmap is handed on at once and not kept in the target.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder)
        {

        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap>
                transition)
        {
            // The loaded bitmap goes with the share URL, title and mark text to WXEntryActivity,
            // using the scene picked in the dialog.
            WXEntryActivity.share(activity.shareInfo.Url, activity.shareInfo.Title, activity.shareInfo.Mark,
                    resource, scene);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable)
        {
            // The failing image URL is added to the toast text.
            AppUtils.showToast(activity, "图片资源加载失败" + activity.shareInfo.Image);
        }
    }
}
