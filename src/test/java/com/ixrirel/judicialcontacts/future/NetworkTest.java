/*
 * Checks the common parameters and MD5 sign that AppRequest.Build adds, and runs HttpRestFuture
 * and HttpFormFuture against a JDK HttpServer on a free loopback port. startServer records the
 * path, Content-Type, X-Token and body of each request, replies with the bytes in reply and points
 * WebConfig.baseUrl at the server; stopServer stops it and clears AppGlobal.mUser, which the sign
 * test sets. A test sets reply before it runs a future, then await drives the main looper until
 * the Recorder has seen both callbacks. The plain Application config keeps the app's own
 * application class from running.
 */
package com.ixrirel.judicialcontacts.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.User;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import config.WebConfig;

/** The common request parameters and sign, and HttpRestFuture against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
    /**
     * Expected signs wrap the parameter pairs in this salt on both ends, so it has to be the one
     * AppRequest signs with.
     */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** What the server got: path, Content-Type, X-Token header and body of each request. */
    private final List<String[]> received = new ArrayList<>();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it; it must
     * be set before any request arrives.
     */
    private volatile byte[] reply;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Requests are handled on server threads while the test reads the list, so adds and
            // reads share a lock.
            synchronized (received) {
                received.add(new String[]{exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestHeaders().getFirst("X-Token"), body});
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The trailing slash lets relative paths such as "api/form" be joined directly onto it.
        WebConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppGlobal.mUser = null;
    }

    @Test
    public void createAddsCommonParamsAndSign() throws Exception {
        Map<String, String> param = new AppRequest.Build(context, "pub/MobileServices.ashx")
                .addParam("Uid", "0").addParam("Phone", "13800000000").addParam("Text", "12a").create().getParam();
        // With no user, the given Uid "0" is replaced by an empty string, DBType is empty and no
        // SignKey is added.
        assertEquals("", param.get("Uid"));
        assertEquals("", param.get("DBType"));
        assertFalse(param.containsKey("SignKey"));
        String time = param.get("timestamp");
        // The timestamp is all digits, 14 to 17 of them.
        assertTrue(time.matches("\\d{14,17}"));
        // The expected sign takes the pairs in case-insensitive name order (Phone before
        // timestamp) and leaves out the empty Uid and DBType and also Text, then upper-case MD5 of
        // the salted string.
        assertEquals(md5(SALT + "Phone13800000000timestamp" + time + SALT), param.get("Sign"));

        AppGlobal.mUser = user();
        param = new AppRequest.Build(context, "pub/GetTest.ashx").addParam("key", "2").create().getParam();
        // With a user, Uid comes from WUid 5, DBType from Wid 2 and SignKey from SignKey.
        assertEquals(Arrays.asList("5", "2", "abc"), Arrays.asList(param.get("Uid"), param.get("DBType"), param.get("SignKey")));
        // Case-insensitive order puts DBType, key, timestamp, Uid; in plain ASCII order Uid would
        // come before key, so this case shows the ordering rule. SignKey is not part of the signed
        // string.
        assertEquals(md5(SALT + "DBType2key2timestamp" + param.get("timestamp") + "Uid5" + SALT), param.get("Sign"));
    }

    @Test
    public void restFuturePostsJsonWithHeadersAndReturnsRawText() throws Exception {
        reply = "plain reply".getBytes(StandardCharsets.UTF_8);
        AppRequest request = new AppRequest.Build(context, WebConfig.baseUrl + "api/echo")
                .addJsonParam("name", "张三").addHeader("X-Token", "t1").create();
        Recorder recorder = new Recorder();
        // execute() returns before the request is done; the callbacks arrive later and are polled
        // for below.
        new HttpRestFuture.Builder(context).setData(request).setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        // Neither entry carries the "off main" suffix, so both callbacks came on the main thread,
        // start before complete.
        assertEquals(Arrays.asList("start", "complete"), recorder.calls);
        String[] got = received.get(0);
        assertEquals("/api/echo", got[0]);
        // startsWith, because a charset may follow the media type.
        assertTrue(got[1].startsWith("application/json"));
        assertEquals("t1", got[2]);
        assertEquals("张三", new JSONObject(got[3]).getString("name"));
        // The rest future hands back the body as raw text in response; "plain reply" is not JSON,
        // yet completion is still reported.
        assertEquals("plain reply", ((AppResponse) recorder.last.getAttach()).response);
    }

    @Test
    public void formFutureKeepsAnEscapedBackslash() throws Exception {
        // As JSON text the Message is C:\\dir\\ with escaped backslashes, which must decode to
        // C:\dir\; the trailing backslash sits right before the closing quote, so mishandled
        // escapes would show here.
        reply = "{\"Status\":0,\"Message\":\"C:\\\\dir\\\\\",\"Results\":\"\"}".getBytes(StandardCharsets.UTF_8);
        Recorder recorder = new Recorder();
        new HttpFormFuture.Builder(context).setData(new AppRequest.Build(context, "api/form").create())
                .setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        assertEquals("C:\\dir\\", ((AppResponse) recorder.last.getAttach()).Message);
    }

    private static User user() {
        User user = new User();
        user.WUid = 5;
        user.Wid = 2;
        user.SignKey = "abc";
        return user;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02X gives two upper-case hex digits per byte, 32 characters in all, the form the
            // Sign values are compared in.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; each round drains the main looper so callbacks
        // posted to the main thread can run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never held fails the test instead
        // of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Records the callbacks in order; a callback off the main thread is recorded as such. */
    static class Recorder extends AgnettyFutureListener {
        final List<String> calls = new ArrayList<>();
        AgnettyResult last;

        private void record(String call, AgnettyResult result) {
            // The suffix makes the order assertion also check which thread each callback came on.
            calls.add(Looper.getMainLooper().isCurrentThread() ? call : call + " off main");
            // Only the latest result is kept; after complete it holds the AppResponse attachment
            // the tests read.
            last = result;
        }

        @Override
        public void onStart(AgnettyResult result) {
            record("start", result);
        }

        @Override
        public void onComplete(AgnettyResult result) {
            record("complete", result);
        }

        @Override
        public void onException(AgnettyResult result) {
            record("exception", result);
        }
    }
}
