package com.ixrirel.judicialcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceUtil;

/** The splash: privacy agreement first, then the login screen or, with a saved user, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Answers the agreement dialog the splash shows on a first start. */
    private MainActivity answerAgreement(int button) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextScreen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutSavedUserGoesToLogin() {
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceUtil.isPrivacyAgreed(context));
        assertEquals(LoginActivity_.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSavedUserGoesHome() throws Exception {
        // The login screen saves the user; a new start of the app finds it after the agreement.
        loginMember();
        AppGlobal.mUser = null;
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PublicContactsCategoryActivity_.class.getName(), nextScreen(activity));
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        MainActivity activity = answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtil.isPrivacyAgreed(context));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
