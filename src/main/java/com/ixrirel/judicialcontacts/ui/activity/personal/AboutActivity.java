package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.application.AppApplication;
import com.ixrirel.judicialcontacts.pojo.NewVersionInfo;
import com.ixrirel.judicialcontacts.pojo.event.NewVersionEvent;
import com.ixrirel.judicialcontacts.pojo.event.RequestCheckVersion;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.activity.common.WebActivity_;

import app.common.AppUtils;
import permission.PermissionRequest;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AboutActivity extends BaseActivity {

    View rootLayout;

    View backView;

    TextView titleText;

    ImageView rightButton;

    TextView rightText;

    ImageView logoImage;

    TextView version;

    TextView user_agreement;

    TextView copyright;

    private Handler handler;
    private int clickCount = 0;
    private Runnable resetCountTask = () -> {
        clickCount = 0;
    };

    /**
     * The loading indicator stays up until onEvent receives the NewVersionEvent answer, which is
     * where it is dismissed.
     */
    void onCheckVersionClick(View view) {
        showLoading();
        EventBus.getDefault().post(new RequestCheckVersion());
    }

    void onRateClick(View view) {
        try {
            // Opens the store listing for this app's own package. If no installed app handles the
            // market scheme, the ActivityNotFoundException is caught and the tap has no visible
            // effect.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    void onUserAgreementClick(View view) {
        startActivity(new Intent(this, UserAgreementActivity_.class));
    }

    /**
     * The granted result is passed on. Errors are only printed, so the user sees nothing.
     */
    void onCallClick(View view) {
        new PermissionRequest(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(granted -> handleCallPermissionResult(granted), error -> error.printStackTrace());
    }

    /**
     * Reached only from the update dialog's confirm button. The version info is carried through
     * the permission callback so the download can start with it.
     */
    void requestStoragePermission(NewVersionInfo info) {
        new PermissionRequest(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> handleStoragePermissionResult(info, granted), error -> error.printStackTrace());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is matched by the unregister in onDestroy. Without it, onEvent would
        // never receive the version-check answer.
        EventBus.getDefault().register(this);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Priority 1000 makes this subscriber run before lower-priority subscribers of
     * NewVersionEvent. cancelEventDelivery at the end then stops the event from reaching them
     * while this screen is registered.
     */
    @Subscribe(priority = 1000)
    public void onEvent(NewVersionEvent event) {
        dismissLoading();
        // Status 0 shows the event's message as a toast. Any other status opens the update dialog
        // with the event's version info.
        if (event.status == 0) {
            AppUtils.showToast(this, event.message);
        } else {
            showUpdateDialog(this, event.versionInfo);
        }
        EventBus.getDefault().cancelEventDelivery(event);
    }

    void initViews() {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this::onBackClick);

        titleText.setText("关于我们");

        // The version name gets a V prefix, so a version name of 2.1 shows as V2.1.
        version.setText("V" + AppUtils.getVersionName(this));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        copyright.setText(getString(R.string.elvshi_copyright, year));

        // Route the agreement text's links to the in-app web page
        user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = user_agreement.getText();
        // Setting the movement method just above makes the TextView store its text as a Spannable,
        // which this cast relies on.
        Spannable spannable = (Spannable) user_agreement.getText();
        URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // All spans are removed from the copy, including any styling, and only the link ranges get
        // new spans below. Offsets are read from the original text, which the copy matches
        // character for character.
        ssb.clearSpans();
        for (URLSpan span : spans) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Each span keeps its own URL, so every link in the agreement opens its own
                    // address in WebActivity_.
                    WebActivity_.builder(AboutActivity.this)
                            .setUrl(span.getURL())
                            .start();
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        user_agreement.setText(ssb);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * With cancelable false and no cancel on outside touch, the dialog can only be closed through
     * its two buttons. The title appends the version number.
     */
    private void showUpdateDialog(Context context, NewVersionInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本" + info.Number);
        builder.setMessage(info.Mark);
        builder.setPositiveButton("下载更新", (dialog, which) -> onUpdateConfirmed(info, dialog, which));
        builder.setNegativeButton("以后再说", (dialog, which) -> onUpdateLater(dialog, which));
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The later button only closes the dialog, without asking for permission or starting a
     * download.
     */
    private static void onUpdateLater(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onUpdateConfirmed(NewVersionInfo info, DialogInterface dialog, int which) {
        requestStoragePermission(info);
    }

    private void handleCallPermissionResult(Boolean granted) {
        // A denied permission only shows a toast. The call is placed only after a grant.
        if(granted) {
            callPhone();
        }else {
            showToast("播打电话需要开启播号权限。");
        }
    }

    private void callPhone() {
        try {
            // ACTION_CALL dials straight away without a confirmation screen, which is why the
            // CALL_PHONE grant is checked first. A SecurityException is still caught and only
            // printed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void handleStoragePermissionResult(NewVersionInfo info, Boolean granted) {
        // The cast requires the running application object to be an AppApplication, which then
        // runs the download with this activity and the version info.
        if(granted) {
            ((AppApplication)getApplication()).downloadNewVersion(this, info);
        }else {
            showToast("需要获取文件存储的权限，用于存储下载最新版本的安装文件。");
        }
    }
}
