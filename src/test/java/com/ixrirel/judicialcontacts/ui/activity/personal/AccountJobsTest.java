/*
 * Covers login and its session: field validation, server and network errors, restoring a saved
 * user, an expired session, logout, the settings rows and the profile screen. Each test signs in
 * through the base class or the login form. Most results arrive asynchronously, so tests wait on
 * AppGlobal.mUser, the newest toast or a screen's text instead of asserting at once. The session
 * lives in two places, AppGlobal.mUser in memory and the saved user string in PreferenceUtil. The
 * tests check that login fills both and that an expired key or a logout clears both, and that both
 * then send the user to login in a fresh task.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.event.PrivacyAuthorizationEvent;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;
import com.ixrirel.judicialcontacts.ui.activity.task.TaskListActivity_;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceUtil;
import app.contacts.CommonContactsRepository;
import app.contacts.PublicContactsRepository;

/** Login, the session around it, the settings hub and the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTest {

    /**
     * The application context that the preference and repository calls share.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static LoginActivity_ submit(LoginActivity_ login, String phone, String password) {
        ((EditText) login.findViewById(R.id.inputPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.submitBtn).performClick();
        return login;
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into the text "null", so a wrong case fails the
        // comparison instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text cannot satisfy a
        // later wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void assertStartsLoginClearingTheTask(Activity from) {
        Intent intent = nextStarted(from);
        assertEquals(LoginActivity_.class.getName(), screen(intent));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks just these two flags and lets the intent carry others.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void loginStartsTheSession() throws Exception {
        LoginActivity_ login = start(LoginActivity_.class, null);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        submit(login, "13800000001", "123456");
        // Login is asynchronous, so the user appears only after the server answers.
        waitFor(() -> AppGlobal.mUser != null);
        assertEquals(PublicContactsCategoryActivity_.class.getName(), screen(nextStarted(login)));
        assertTrue(login.isFinishing());
        // The saved user is a JSON string holding the session's SignKey.
        assertTrue(PreferenceUtil.getSavedUser(context).contains("\"SignKey\":\"" + AppGlobal.mUser.SignKey));
        // LoginEvent: the role, the push channel sent to the server, the directory sync.
        assertNotNull(AppGlobal.mUser.mRole);
        // The push channel stored locally must match the one the server received for user 1.
        waitFor(() -> AppGlobal.mBaiDuChannelId != null && AppGlobal.mBaiDuChannelId.equals(server.pushChannel(1)));
        PublicContactsRepository directory = new PublicContactsRepository(context);
        waitFor(() -> directory.countCategorizedContacts() > 0);
        // The remembered phone is filled in next time.
        assertEquals("13800000001", text(start(LoginActivity_.class, null), R.id.inputPhone));
    }

    @Test
    public void loginShowsWhatWentWrong() {
        LoginActivity_ login = submit(start(LoginActivity_.class, null), "1380000", "123456");
        // A malformed phone number is reported on its own field, not as a toast.
        assertEquals("手机号格式错误", error(login, R.id.inputPhone));
        submit(login, "13800000001", "123");
        assertEquals("密码格式错误", error(login, R.id.inputPassword));
        submit(login, "13800000001", "654321");
        // A well-formed but wrong password gets its error from the server, as a toast.
        toast("手机号或密码错误");
        server.stop();
        submit(login, "13800000001", "123456");
        toast("网络异常");
        // After any of these failures no user is set and the login screen stays open.
        assertNull(AppGlobal.mUser);
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedUserIsRestoredAndItsStateRefreshed() {
        loginMember();
        settle();
        // A start after consent restores the saved login; User/UserStat.ashx then brings its state up to date.
        PreferenceUtil.saveUser(context, PreferenceUtil.getSavedUser(context).replace("\"Stat\":1", "\"Stat\":0"));
        // Clearing memory means only the restore can fill the user.
        AppGlobal.mUser = null;
        EventBus.getDefault().post(new PrivacyAuthorizationEvent());
        // The check right after post shows that the restore runs during post itself; only the
        // state refresh comes later.
        assertEquals("13800000001", AppGlobal.mUser.Mobile);
        waitFor(() -> AppGlobal.mUser.Stat == 1);
        assertTrue(PreferenceUtil.getSavedUser(context).contains("\"Stat\":1"));
    }

    /** The relogin dialog, once a screen shows it. */
    private AlertDialog reloginDialog() {
        // This scans every shown dialog, not just the latest, and matches by message;
        // contentEquals compares the CharSequence message without converting it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && context.getString(R.string.relogin_message).contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        loginMember();
        settle();
        ModifyPasswordActivity_ screen = start(ModifyPasswordActivity_.class, null);
        // A changed sign key makes the server reject the password change as an expired session.
        AppGlobal.mUser.SignKey = "expired";
        PasswordJobsTest.fill(screen, "123456", "654321", "654321");
        screen.findViewById(R.id.button1).performClick();
        waitFor(() -> reloginDialog() != null);
        // Both the in-memory user and the saved copy are cleared before the dialog is answered.
        assertNull(AppGlobal.mUser);
        assertEquals("", PreferenceUtil.getSavedUser(context));
        // Emptying the queue makes the next started intent the one the dialog's button causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        reloginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartsLoginClearingTheTask(screen);
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        loginMember();
        CommonContactsRepository common = new CommonContactsRepository(context);
        CommonContacts contact = new CommonContacts();
        contact.name = "李四";
        // A saved common contact shows that logout also empties that table.
        common.commonContactsDao.create(contact);
        SettingActivity_ settings = start(SettingActivity_.class, null);
        // Logging out clears the session at once, without a confirmation dialog.
        settings.findViewById(R.id.tcdl).performClick();
        assertNull(AppGlobal.mUser);
        assertEquals("", PreferenceUtil.getSavedUser(context));
        assertEquals(0, common.commonContactsDao.countOf());
        assertStartsLoginClearingTheTask(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        loginMember();
        SettingActivity_ settings = start(SettingActivity_.class, null);
        int[] rows = {R.id.grxx, R.id.wdrz, R.id.xgmm, R.id.jfgz, R.id.sygz, R.id.yqhy, R.id.gywm};
        // The two arrays pair by index: each row must start the screen at the same index.
        Class<?>[] screens = {ProfileActivity_.class, PersonalAuthInfoActivity_.class, ModifyPasswordActivity_.class,
                TaskListActivity_.class, UseRuleActivity_.class, TuiguangActivity_.class, AboutActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), screen(nextStarted(settings)));
        }
        settings.findViewById(R.id.xzels).performClick();
        // The rating row opens the store page as a market data URI.
        assertEquals("market://details?id=com.example.lawapp", nextStarted(settings).getDataString());
    }

    @Test
    public void authenticationRowFollowsTheUsersState() {
        // This account is not real-name verified.
        login("13800000002", "123456");
        SettingActivity_ settings = start(SettingActivity_.class, null);
        // Not verified: real-name verification first, then the authentication form.
        settings.findViewById(R.id.wdrz).performClick();
        Intent intent = nextStarted(settings);
        assertEquals(ZmxyActivity_.class.getName(), screen(intent));
        assertEquals("PersonalAuthEditActivity", intent.getStringExtra("target"));
        // Verified but never applied (Stat -1): the form itself.
        AppGlobal.mUser.Attestation = 1;
        settings.findViewById(R.id.wdrz).performClick();
        assertEquals(PersonalAuthEditActivity_.class.getName(), screen(nextStarted(settings)));
    }

    @Test
    public void profileShowsTheUsersFields() {
        loginMember();
        ProfileActivity_ profile = start(ProfileActivity_.class, null);
        // The profile fills asynchronously, so the test waits for the name before reading any
        // field.
        waitFor(() -> !text(profile, R.id.name).isEmpty());
        assertEquals("张明", text(profile, R.id.name));
        assertEquals("13800000001", text(profile, R.id.mobile));
        assertEquals("北京明理律师事务所", text(profile, R.id.webName));
        assertEquals("律师执业证：", text(profile, R.id.codeName));
        assertEquals("11010519491231002X", text(profile, R.id.userCode));
        assertEquals("100", text(profile, R.id.score));
    }

    @Test
    public void profileHidesEmptyRowsAndClosesOnFailure() {
        login("13800000002", "123456");
        ProfileActivity_ profile = start(ProfileActivity_.class, null);
        waitFor(() -> !text(profile, R.id.mobile).isEmpty());
        // An empty field hides its whole row (the parent view), not just the text.
        assertEquals(View.GONE, ((View) profile.findViewById(R.id.webName).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) profile.findViewById(R.id.codeName).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) profile.findViewById(R.id.mobile).getParent()).getVisibility());
        settle();
        server.stop();
        ProfileActivity_ failed = start(ProfileActivity_.class, null);
        // When loading fails, the profile shows the load-failure toast and closes itself.
        waitFor(failed::isFinishing);
        assertEquals(context.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
    }
}
