/*
 * Exercises push (binding, channel upload, notifications and the no-disturb setting), the handler
 * activity for the elvshi scheme and the in-app web activity, all against the JobTest fixture's
 * server. agreeOnSplash accepts the splash dialog and waits until the push bind has stored a
 * channel id, which the push tests need before they can check an upload or a notification.
 * Messages collects NewMessageEvents only while it is registered with EventBus. The web tests get
 * the WebView's clients through shadows and call their callbacks directly, as the engine would.
 */
package com.ixrirel.judicialcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.android.pushservice.PushManager;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.event.NewMessageEvent;
import com.ixrirel.judicialcontacts.ui.activity.ElvshiHandlerActivity;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.common.WebActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.NoDisturbActivity_;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Push (bind, channel upload, notifications), the elvshi://home deep link and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebPushLinkJobsTest extends JobTest {

    /** The seeded member's user id. */
    private static final int MEMBER = 1;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Counts the new-message events the push receiver posts. */
    public static class Messages {
        /**
         * Filled by EventBus deliveries while registered; the test polls its size with waitFor.
         */
        final List<NewMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(NewMessageEvent event) {
            events.add(event);
        }
    }

    /** Agreeing on the splash starts push before anyone is logged in. */
    private static void agreeOnSplash() {
        // setup() runs through resume, so the agreement dialog is already showing when it is
        // looked up.
        Robolectric.buildActivity(MainActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A non-null channel id shows that the bind has completed.
        waitFor(() -> AppGlobal.mBaiDuChannelId != null);
    }

    @Test
    public void bindBeforeLoginUploadsTheChannelOnlyOnceLoggedIn() {
        agreeOnSplash();
        // Right after the bind, with no one logged in, the server still holds an empty channel for
        // the member, so binding alone uploads nothing.
        assertEquals("", server.pushChannel(MEMBER));
        loginMember();
        // Polled until the server holds exactly the bound id for the member.
        waitFor(() -> AppGlobal.mBaiDuChannelId.equals(server.pushChannel(MEMBER)));
    }

    @Test
    public void notificationPostsNewMessageAndItsTapOpensTheApp() throws Exception {
        agreeOnSplash();
        Messages messages = new Messages();
        // Registered only around the one arrival and unregistered in finally, so no later test
        // sees this subscriber even if the wait fails.
        EventBus.getDefault().register(messages);
        try {
            PushManager.notifyArrival(context, "新消息", "有联系人更新", "{\"mykey\":\"1\"}");
            waitFor(() -> messages.events.size() == 1);
        } finally {
            EventBus.getDefault().unregister(messages);
        }
        // The splash's own start is cleared first, so the next started activity can only come from
        // the notification tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Sending the first notification's content PendingIntent is how the tap is made.
        shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver logs the tap under the tag "agnetty" with the title, description and custom
        // content, each quoted as they were sent.
        assertTrue(ShadowLog.getLogsForTag("agnetty").stream().anyMatch(log -> log.msg.equals(
                "MyPushMessageReceiver通知点击 title=\"新消息\" description=\"有联系人更新\" customContent={\"mykey\":\"1\"}")));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // 勿扰模式 on, over a period around now: a notification arrives silently; off: with the builder's defaults.
        loginMember();
        NoDisturbActivity_ noDisturb = start(NoDisturbActivity_.class, null);
        // The start hour is one hour before now and the end two hours after, both modulo 24: at
        // hour 0 that gives 23:00 to 02:00, a window across midnight that still contains the
        // present.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ((TextView) noDisturb.findViewById(R.id.kssj)).setText(String.format("%02d:00", (hour + 23) % 24));
        ((TextView) noDisturb.findViewById(R.id.jssj)).setText(String.format("%02d:00", (hour + 2) % 24));
        SwitchButton toggle = noDisturb.findViewById(R.id.kaiguan);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        toggle.setChecked(true);
        // Earlier notifications are cancelled, so get(0) below is the one just posted.
        manager.cancelAll();
        PushManager.notifyArrival(context, "新消息", "勿扰", "{}");
        // A defaults value of 0 means the notification carries no default sound, vibration or
        // lights, which is how the silent arrival shows.
        assertEquals(0, shadowOf(manager).getAllNotifications().get(0).defaults);
        toggle.setChecked(false);
        manager.cancelAll();
        PushManager.notifyArrival(context, "新消息", "提醒", "{}");
        // With the switch off, the arrival keeps Notification.DEFAULT_ALL.
        assertEquals(Notification.DEFAULT_ALL, shadowOf(manager).getAllNotifications().get(0).defaults);
    }

    private Activity openLink(Uri link) {
        // ACTION_VIEW with the link as data, the form in which a browser or another app delivers
        // it.
        return start(ElvshiHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link));
    }

    @Test
    public void deepLinkGoesToLoginWithoutUserAndToTheSplashWithOne() {
        Activity link = openLink(Uri.parse("elvshi://home"));
        assertEquals(LoginActivity_.class.getName(), nextStarted(link).getComponent().getClassName());
        // The handler only routes: it finishes once it has started the next screen.
        assertTrue(link.isFinishing());

        loginMember();
        // Starts from the login above are cleared, so the next lookup sees only the handler's own
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        link = openLink(Uri.parse("elvshi://home"));
        Intent splash = nextStarted(link);
        assertEquals(MainActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the splash begins in a fresh task rather than on top of
        // the existing screens.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With no data the handler starts nothing and still finishes.
        link = openLink(null);
        assertTrue(link.isFinishing());
        assertNull(nextStarted(link));
    }

    private WebActivity_ openPage(String path) {
        // The builder puts the fixture server's page address in the intent extra that WebActivity_
        // loads.
        return start(WebActivity_.class, WebActivity_.builder(context).setUrl(server.baseUrl() + path).get());
    }

    @Test
    public void webPageTakesItsTitleGoesBackThroughHistoryAndCloses() {
        WebActivity_ page = openPage("html/Invite.html");
        WebView web = page.findViewById(R.id.webView);
        TextView title = page.findViewById(R.id.base_id_title);
        assertEquals(server.baseUrl() + "html/Invite.html", shadowOf(web).getLastLoadedUrl());
        // The chrome client's title callback is called directly; the page title is copied into the
        // title bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "司法通讯录");
        assertEquals("司法通讯录", title.getText().toString());

        String link = server.baseUrl() + "html/UsageRules.html";
        // An http link in the page is loaded in the same view rather than handed out.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The host's WebView keeps no history of its own: record the two pages as the engine would.
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "html/Invite.html");
        shadowOf(web).pushEntryToHistory(link);
        page.findViewById(R.id.base_id_back).performClick();
        // The first back press, with a page behind it, goes back once instead of closing the
        // activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!page.isFinishing());
        // The second back press has no earlier page left, so it closes the activity.
        page.findViewById(R.id.base_id_back).performClick();
        assertTrue(page.isFinishing());

        WebActivity_ other = openPage("html/Invite.html");
        // The right-hand button closes the page at once, whatever history it has.
        other.findViewById(R.id.base_right_btn).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void webPageHandsOutAppLinksAndReturnsChosenFiles() {
        WebActivity_ page = openPage("html/Invite.html");
        WebView web = page.findViewById(R.id.webView);
        // A tel: link is not loaded; it is handed out as an intent carrying the same URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:01012345678");
        assertEquals(Uri.parse("tel:01012345678"), nextStarted(page).getData());
        // The app's own scheme is also handed out, so that it reaches the deep-link handler.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "elvshi://home");
        assertEquals(Uri.parse("elvshi://home"), nextStarted(page).getData());

        // A one-element array lets the lambda store the result it receives.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // With null chooser parameters the page still starts a picker intent; its result is fed
        // back below and reaches the callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent chooser = nextStarted(page);
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The looper is drained so the result handling has passed the chosen files to the callback
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file, chosen[0][0]);
    }
}
