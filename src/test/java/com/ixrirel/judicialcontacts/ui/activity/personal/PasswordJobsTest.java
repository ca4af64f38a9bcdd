/*
 * Exercises registration, password recovery and password change against the JobTest server. Each
 * screen uses the field ids text1 to text4; button1 submits and button2 requests an SMS code.
 * Field checks show as EditText errors and can be read at once, while server answers show as
 * toasts that toast polls for. A successful flow is confirmed by the screen finishing and then by
 * a login with the new password.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, find password (SMS code) and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends JobTest {

    /** Fills text1, text2, ... in turn. */
    static void fill(Activity screen, String... values) {
        // Only as many fields as values are set, so later fields keep what an earlier call typed;
        // callers pass at most four values.
        int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into the text null, so comparing against a message
        // also fails when no error was set.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static void toast(String text) {
        // Only the latest toast is compared, so each wait needs the message the step itself
        // produced.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for an SMS code; the button counts down from 60 seconds. Returns the code sent. */
    private String requestCode(Activity screen, String phone) {
        fill(screen, phone);
        TextView button = screen.findViewById(R.id.button2);
        button.performClick();
        // The label reading 60s, with the button disabled, shows the request was accepted and the
        // countdown began; server.smsCode then gives the code held for that phone.
        waitFor(() -> "60s".contentEquals(button.getText()));
        assertFalse(button.isEnabled());
        return server.smsCode(phone);
    }

    /** Submits the phone with the SMS code sent to it and a password, which then logs in. */
    private void submitWithCode(Activity screen, String phone, String done) {
        String code = requestCode(screen, phone);
        // The same password goes into both the password and the confirmation field, so every field
        // check passes.
        fill(screen, phone, code, "abcdef", "abcdef");
        screen.findViewById(R.id.button1).performClick();
        toast(done);
        assertTrue(screen.isFinishing());
        // Logging in with the new password shows the server stored it.
        login(phone, "abcdef");
    }

    @Test
    public void registerWithAnSmsCode() {
        submitWithCode(start(PersonalRegisterActivity_.class, null), "13900000009", "注册成功");
    }

    @Test
    public void registerRulesAndServerAnswers() {
        PersonalRegisterActivity_ screen = start(PersonalRegisterActivity_.class, null);
        View submit = screen.findViewById(R.id.button1);
        // Each rule is reached by correcting the fields before it. Because fill keeps later
        // fields, the two-value call still carries the passwords typed here.
        fill(screen, "1390000", "123456", "abcdef", "abcdef");
        submit.performClick();
        assertEquals("请输入正确的手机号", error(screen, R.id.text1));
        fill(screen, "13900000009", "12345");
        submit.performClick();
        assertEquals("请输入6位短信验证码", error(screen, R.id.text2));
        fill(screen, "13900000009", "123456", "abc", "abc");
        submit.performClick();
        assertEquals("请输入6位以上密码", error(screen, R.id.text3));
        fill(screen, "13900000009", "123456", "abcdef", "abcdeg");
        submit.performClick();
        assertEquals("请输入正确的确认密码", error(screen, R.id.text4));
        // The server's answers (Status 1 with its message), then no server at all.
        fill(screen, "13900000009", "123456", "abcdef", "abcdef");
        // All fields now pass on the screen, but 123456 was never sent to this phone, so the
        // server refuses it.
        submit.performClick();
        toast("验证码错误");
        fill(screen, "13800000001");
        screen.findViewById(R.id.button2).performClick();
        toast("该手机号已注册");
        // A refused code request leaves the button enabled, with no countdown.
        assertTrue(screen.findViewById(R.id.button2).isEnabled());
        server.stop();
        fill(screen, "13900000009");
        // With the server stopped the request fails outright, and the screen stays open for
        // another try.
        submit.performClick();
        toast("请检查网络");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void findPasswordWithAnSmsCode() {
        FindPasswordActivity_ screen = start(FindPasswordActivity_.class, null);
        fill(screen, "13900000009");
        screen.findViewById(R.id.button2).performClick();
        // Recovery refuses to send a code to an unregistered phone, the reverse of registration's
        // refusal for a registered one.
        toast("该手机号未注册");
        submitWithCode(screen, "13800000002", "密码修改成功");
    }

    @Test
    public void changePassword() {
        loginMember();
        ModifyPasswordActivity_ screen = start(ModifyPasswordActivity_.class, null);
        View submit = screen.findViewById(R.id.button1);
        // Submitting an empty form stops at the first field, the old password.
        submit.performClick();
        assertEquals("请输入原密码", error(screen, R.id.text1));
        fill(screen, "000000", "654321", "654321");
        submit.performClick();
        toast("原密码错误");
        fill(screen, "123456", "654321", "654321");
        submit.performClick();
        toast("密码修改成功");
        assertTrue(screen.isFinishing());
        settle();
        // Clearing the global user after settle means the login below starts with nobody logged
        // in, so it has to succeed with the new password.
        AppGlobal.mUser = null;
        login("13800000001", "654321");
    }
}
