package com.ixrirel.judicialcontacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.agnetty.core.AgnettyFuture;
import com.ixrirel.judicialcontacts.application.AppApplication;
import com.ixrirel.judicialcontacts.dao.DatabaseHelper;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.wxapi.WXEntryActivity;
import com.ixrirel.standin.StandInServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.common.LocationHelper;
import app.sync.SafePublicContactsSync;
import config.WebConfig;

/**
 * Base of the job tests: the stand-in server on a free port, the app as the manifest starts it,
 * and a real login through the login screen.
 */
public abstract class JobTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Singletons built on an earlier test's application would keep its (deleted) database.
        clearStatic(DatabaseHelper.class, "instance");
        clearStatic(SafePublicContactsSync.class, "instance");
        clearStatic(LocationHelper.class, "instance");
        // FileProvider keeps the roots of the first test's data directory (install of a download).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = StandInServer.start(0);
        // Set before any request so the app talks to this test's server and not to a stopped one.
        WebConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        // Requests still running would call back into the next test: let them end first.
        awaitWork();
        // Closing the screens can start more work, so the wait runs again before shared state is
        // reset.
        started.forEach(ActivityController::close);
        started.clear();
        awaitWork();
        // Cleared only after the work has ended, so no running request finds the user gone halfway
        // through.
        AppGlobal.mUser = null;
        // A new process binds push anew: no channel yet, SDKs not initialised.
        AppGlobal.mBaiDuChannelId = null;
        AppGlobal.mBaiDuUserId = null;
        Field initialized = AppApplication.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // A new process has a new EventBus. The old one keeps this test's subscribers, and when Robolectric
        // drops the main looper's queue at the test's end with a main-thread delivery in it, the bus waits
        // for that delivery for good: no later test would get a main-thread event.
        clearStatic(EventBus.class, "defaultInstance");
        // Stopped last, so the requests awaited above could still reach it.
        server.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // Reflection reaches private static fields. set(null, ...) works because the field is
        // static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is read right after the looper ran: running it once more could undo it (settle).
        for (int i = 0; ; i++) {
            // Each round runs every due main-looper task and then checks. With 200 sleeps of 50
            // ms, the limit is about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // At i == 200 the condition has just been checked one last time, so failing here loses
            // nothing.
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until no background or network work is left or due (at most ten seconds), e.g.
     * before a test drops the user that a login's follow-up requests (UserStat, directory sync) still read.
     */
    protected static void settle() {
        // Background tasks start requests and requests post to the main looper: checked in that order.
        SafePublicContactsSync sync = SafePublicContactsSync.getInstance(RuntimeEnvironment.getApplication());
        // All three must hold in the same round. A new looper task or a still-running sync sends
        // the loop round again.
        waitFor(() -> workDone() && shadowOf(Looper.getMainLooper()).isIdle() && !sync.isRunning());
    }

    /** Waits, without running the main looper, until no background or network work is left. */
    protected static void awaitWork() throws InterruptedException {
        // Unlike waitFor this never fails. After about ten seconds it returns whether or not work
        // remains.
        for (int i = 0; i < 200 && !workDone(); i++) {
            Thread.sleep(50);
        }
    }

    /** No background or network work is running or due. */
    private static boolean workDone() {
        ThreadPoolExecutor network;
        try {
            // The network pool is a private static field, so it is read through reflection on
            // every check.
            Field pool = AgnettyFuture.class.getDeclaredField("POOL");
            pool.setAccessible(true);
            network = (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return idle((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR) && idle(network);
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // A pool counts as idle when no thread is active and every queued task is still delayed.
        // Tasks scheduled for later do not count as pending.
        return pool.getActiveCount() == 0
                && pool.getQueue().stream().allMatch(task -> ((Delayed) task).getDelay(TimeUnit.MILLISECONDS) > 0);
    }

    /** Logs in through the login screen, as a person would. */
    protected static void login(String phone, String password) {
        // Fills the real input fields and clicks submit, so the app's own checks and login request
        // run.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.inputPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.submitBtn).performClick();
        // Returns once the app has stored the user. Follow-up requests may still be running (see
        // settle).
        waitFor(() -> AppGlobal.mUser != null);
    }

    /** The member account the stand-in server seeds (verified, 100 points). */
    protected static void loginMember() {
        login("13800000001", "123456");
    }

    /** Waits until the directory sync that login starts has saved its last page (bought records follow). */
    protected static void waitForSync() {
        SafePublicContactsSync sync = SafePublicContactsSync.getInstance(RuntimeEnvironment.getApplication());
        // Watches only the running flag. The progress events show what finished.
        waitFor(() -> !sync.isRunning());
    }

    /** A base URL where nothing listens, for requests that must fail as without a network. */
    protected static String unreachableUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes on return, so nothing listens on the port and a connection is
            // refused.
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Screens start() opened; closed after each test so none stays subscribed to the one EventBus. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Hands back the activity, while its controller stays recorded for teardown.
        return control(type, intent).get();
    }

    /** As start, giving the controller to tests that drive the screen's lifecycle (e.g. pause and resume). */
    protected static <T extends Activity> ActivityController<T> control(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume to visible. The controller is
        // recorded so stopServer can close it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    protected static Intent nextStarted(Activity activity) {
        // Pops the next intent the activity started, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** WeChat is not installed here: its API records the requests the app sends and hands replies back. */
    protected static List<BaseReq> fakeWeChat() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        // The dynamic proxy answers every IWXAPI call. sendReq is recorded, and handleIntent
        // answers the given handler at once with a response rebuilt from the intent's extras.
        // Methods returning boolean get true, and all others get null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    } else if (method.getName().equals("handleIntent")) {
                        ((IWXAPIEventHandler) args[1]).onResp(new SendMessageToWX.Resp(((Intent) args[0]).getExtras()));
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        Field field = WXEntryActivity.class.getDeclaredField("api");
        field.setAccessible(true);
        // Replaces the static api field so WXEntryActivity uses the fake. The returned list fills
        // as the app sends requests.
        field.set(null, api);
        return sent;
    }

    /** WeChat's answer to a share (0 done, -2 cancelled, ...), as WeChat sends it: to WXEntryActivity. */
    protected static void weChatReplies(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The response is written into extras the way WeChat's SDK writes it. Creating
        // WXEntryActivity with them hands the reply to the app as a real share would.
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).create();
    }
}
