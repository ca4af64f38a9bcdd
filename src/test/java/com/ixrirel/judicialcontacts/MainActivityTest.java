/*
 * Drives the splash activity under Robolectric and checks what follows each answer to its
 * agreement dialog. answerAgreement builds the activity, clicks one dialog button and drains the
 * main looper, and nextScreen reads which activity the splash started. The tests cover agreeing
 * with no saved user (login), agreeing after a member login (home), refusing (the splash finishes,
 * starts nothing and records no agreement), and the dialog's links together with the SDK start
 * that agreeing triggers. Static state that the outcome depends on, such as AppGlobal.mUser and
 * the sdkInitialized flag, is reset inside the tests that need it.
 */
package com.ixrirel.judicialcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.android.pushservice.PushManager;
import com.ixrirel.judicialcontacts.application.AppApplication;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.common.WebActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.common.PreferenceUtil;

/** The splash: privacy agreement first, then the login screen or, with a saved user, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Answers the agreement dialog the splash shows on a first start. */
    private MainActivity answerAgreement(int button) {
        // setup() takes the activity through create, start and resume, so the dialog shown during
        // creation is the latest dialog by the time the next line looks it up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Draining the main looper runs whatever the click posted to the main thread, so the
        // caller's assertions see the finished outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextScreen(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutSavedUserGoesToLogin() {
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceUtil.isPrivacyAgreed(context));
        assertEquals(LoginActivity_.class.getName(), nextScreen(activity));
        // The splash finishes itself, so back from the next screen does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSavedUserGoesHome() throws Exception {
        // The login screen saves the user; a new start of the app finds it after the agreement.
        loginMember();
        settle();
        // With the in-memory user cleared, only what the login persisted is left, so this test
        // passes only if the splash reads the stored user.
        AppGlobal.mUser = null;
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PublicContactsCategoryActivity_.class.getName(), nextScreen(activity));
    }

    @Test
    public void agreementLinksOpenTheWebPageAndAgreeingStartsTheSdks() throws Exception {
        // The private static flag is set back to false by reflection, with a null target because
        // it is static, so that an earlier test having started the SDKs does not make the splash
        // skip the start this test checks.
        Field initialized = AppApplication.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.text);
        // The dialog text carries clickable spans in text order; index 1 is the second link, which
        // must open the bundled privacy page in WebActivity_ through its "url" extra.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/Privacy.html", web.getStringExtra("url"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing is what enables push; before the positive click the flag was cleared above.
        assertTrue(PushManager.isPushEnabled(context));
        assertEquals("0S", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtil.isPrivacyAgreed(context));
        // Refusing starts no activity at all, so the queue of started intents is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
