/*
 * Exercises the about screen, the rules and agreement web pages, the no-disturb setting and the
 * debug database backup under Robolectric. Most tests log in first and empty the started-activity
 * queue, so each nextStarted returns an intent their own clicks caused. The version check runs
 * against the test server: with no newer release it only toasts; after server.release it offers an
 * update. Accepting the update then either downloads and installs or asks for storage permission.
 * The debug test waits for the login's sync to end before comparing file sizes.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.ui.activity.DebugActivity_;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import app.common.PreferenceUtil;

/** About (version check and update), the usage rules and agreement pages, no-disturb, debug backup. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest extends JobTest {

    /** Logs in and forgets the home screen the login started. */
    private static void loggedIn() {
        loginMember();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private AboutActivity_ openAbout() {
        loggedIn();
        // A null intent starts the screen with no extras.
        return start(AboutActivity_.class, null);
    }

    /** Checks the version on the about screen and waits for the update offer. */
    private static AlertDialog offerUpdate(AboutActivity_ about) {
        about.findViewById(R.id.jcgx).performClick();
        // The version check shows a progress dialog first; waiting until the newest dialog is
        // something else finds the offer. If the check ends in a toast instead, the cast fails.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutShowsVersionAndYearAndSaysWhenCurrent() {
        AboutActivity_ about = openAbout();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.copyright)).getText().toString().contains(year));
        Spanned links = (Spanned) ((TextView) about.findViewById(R.id.user_agreement)).getText();
        // Calls the first link span's onClick directly, passing no view.
        links.getSpans(0, links.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals("file:///android_asset/UserAgreement.html", nextStarted(about).getStringExtra("url"));
        about.findViewById(R.id.jcgx).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no newer release on the server, the check ends in a toast rather than a dialog.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsAndInstalls() {
        server.release("1.1.0", "修复问题", 1);
        AboutActivity_ about = openAbout();
        AlertDialog offer = offerUpdate(about);
        // Granting storage beforehand lets the download go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent is started only after the download, and by then the progress dialog
        // reads 100.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        Intent install = nextStarted(about);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is named after the release version.
        assertTrue(install.getData().getPath().endsWith("judicialcontacts-1.1.0.apk"));
    }

    @Test
    public void updateFailuresAreShown() {
        // No permission is granted this time, so accepting the update asks for storage.
        server.release("1.1.0", "修复问题", 0);
        AboutActivity_ about = openAbout();
        offerUpdate(about).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen post its permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        // Robolectric records the request but never answers it, so the denial is fed back with the
        // same request code.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("需要获取文件存储的权限，用于存储下载最新版本的安装文件。", ShadowToast.getTextOfLatestToast());

        settle();
        // With the server stopped, the next version check fails with a network-error toast.
        server.stop();
        about.findViewById(R.id.jcgx).performClick();
        waitFor(() -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usageRulesComeFromTheServerAndTheAgreementFromTheAsset() throws Exception {
        loggedIn();
        WebView rules = (WebView) start(UseRuleActivity_.class, null).findViewById(R.id.webview);
        String url = shadowOf(rules).getLastLoadedUrl();
        // The usage rules load from the server's html path, not from an asset.
        assertEquals(server.baseUrl() + "html/UsageRules.html", url);
        AboutActivity_ about = start(AboutActivity_.class, null);
        about.findViewById(R.id.yhxy).performClick();
        UserAgreementActivity_ agreement = start(UserAgreementActivity_.class, nextStarted(about));
        String asset = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/UserAgreement.html", asset);
        // read() returns the first byte, or -1 for an empty file, so this proves the asset exists
        // and is not empty.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("UserAgreement.html").read() > 0);
    }

    @Test
    public void noDisturbIsSavedAndRestored() {
        loggedIn();
        NoDisturbActivity_ screen = start(NoDisturbActivity_.class, null);
        ((SwitchButton) screen.findViewById(R.id.kaiguan)).setChecked(true);
        assertEquals("1,23:00,07:00", PreferenceUtil.getNoDisturb(screen));
        screen.findViewById(R.id.kssjLayout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 5);
        // The time is saved only when the positive button is pressed, not by updateTime alone.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1,22:05,07:00", PreferenceUtil.getNoDisturb(screen));

        // A new screen reads the saved value back: the switch is on, the start time is shown and
        // the time rows are visible.
        NoDisturbActivity_ again = start(NoDisturbActivity_.class, null);
        assertTrue(((SwitchButton) again.findViewById(R.id.kaiguan)).isChecked());
        assertEquals("22:05", ((TextView) again.findViewById(R.id.kssj)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.timeLayout).getVisibility());

        // A value that is not "flag,start,end" falls back to the defaults: off, 23:00 to 07:00.
        PreferenceUtil.saveNoDisturb(screen, "1,22:05,");
        NoDisturbActivity_ reset = start(NoDisturbActivity_.class, null);
        assertTrue(!((SwitchButton) reset.findViewById(R.id.kaiguan)).isChecked());
        assertEquals("23:00", ((TextView) reset.findViewById(R.id.kssj)).getText().toString());
        assertEquals(View.GONE, reset.findViewById(R.id.timeLayout).getVisibility());
    }

    @Test
    public void debugBacksUpTheDatabase() {
        loggedIn();
        // The login's directory sync writes main.db until it ends: the copy is compared after that.
        settle();
        File database = RuntimeEnvironment.getApplication().getDatabasePath("main.db");
        DebugActivity_ debug = start(DebugActivity_.class, null);
        // button1 starts the backup.
        debug.findViewById(android.R.id.button1).performClick();
        File backup = new File(RuntimeEnvironment.getApplication().getFilesDir(), "main.db");
        // The backup goes to the app's files directory, not to external storage.
        assertTrue(database.length() > 0 && !new File(Environment.getExternalStorageDirectory(), "main.db").exists());
        // Equal lengths show the copy is complete.
        assertEquals(database.length(), backup.length());
    }
}
