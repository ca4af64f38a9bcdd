package com.ixrirel.judicialcontacts.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.agnetty.core.AgnettyException;
import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.future.download.DownloadFuture;
import com.android.agnetty.future.local.LocalFuture;
import com.android.agnetty.future.upload.form.FormUploadFile;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.User;
import com.ixrirel.judicialcontacts.pojo.event.LogoutEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import config.WebConfig;

/** The app's requests through HttpFormFuture / HttpRestFuture and the agnetty futures, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** What the server got: path, Content-Type, X-Token header and body of each request. */
    private final List<String[]> received = new ArrayList<>();
    private volatile byte[] reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
        assertEquals("", param.get("Uid"));
        assertEquals("", param.get("DBType"));
        assertFalse(param.containsKey("SignKey"));
        assertTrue(param.get("timestamp").matches("\\d{13} \\d{1,4}"));
        assertEquals(md5(SALT + "Phone13800000000" + SALT), param.get("Sign"));

        AppGlobal.mUser = user();
        param = new AppRequest.Build(context, "pub/GetTest.ashx").addParam("key", "2").create().getParam();
        assertEquals(Arrays.asList("5", "2", "abc"), Arrays.asList(param.get("Uid"), param.get("DBType"), param.get("SignKey")));
        assertEquals(md5(SALT + "DBType2key2Uid5" + SALT), param.get("Sign"));
    }

    @Test
    public void formRequestCompletesOnMainThreadAndStatusMinusOneLogsOut() throws Exception {
        AppGlobal.mUser = user();
        reply = "{\"Status\":0,\"Message\":\"ok\",\"Results\":[{\"Stat\":1}]}".getBytes(StandardCharsets.UTF_8);
        AppRequest request = new AppRequest.Build(context, "pub/GetTest.ashx").addParam("key", "2")
                .addParam("Text", "北京 a&b=c").create();
        Recorder recorder = new Recorder();
        new HttpFormFuture.Builder(context).setData(request).setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        assertEquals(Arrays.asList("start", "complete"), recorder.calls);
        assertEquals("/pub/GetTest.ashx", received.get(0)[0]);
        assertEquals(request.getParam(), parseForm(received.get(0)[3]));
        AppResponse response = (AppResponse) recorder.last.getAttach();
        assertEquals(0, response.Status);
        assertEquals("ok", response.Message);
        assertEquals(1, response.resultsToList(com.ixrirel.judicialcontacts.pojo.AuthInfo.class).get(0).Stat);

        LogoutCounter logouts = new LogoutCounter();
        EventBus.getDefault().register(logouts);
        reply = "{\"Status\":-1,\"Message\":\"relogin\",\"Results\":\"\"}".getBytes(StandardCharsets.UTF_8);
        Recorder second = new Recorder();
        new HttpFormFuture.Builder(context).setData(new AppRequest.Build(context, "User/Des.ashx").create())
                .setListener(second).execute();
        await(() -> second.calls.size() == 2);
        EventBus.getDefault().unregister(logouts);
        assertEquals(1, logouts.count.get());
        assertEquals(-1, ((AppResponse) second.last.getAttach()).Status);
    }

    @Test
    public void multipartUploadCarriesFileFields() throws Exception {
        reply = "{\"Status\":0,\"Message\":\"\",\"Results\":\"\"}".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        FormUploadFile upload = new FormUploadFile("", "照片.jpg", file.getAbsolutePath());
        upload.setFiled("file0");
        Recorder recorder = new Recorder();
        new HttpFormFuture.Builder(context)
                .setData(new AppRequest.Build(context, "PhoneBook/PhoneBookAdd.ashx").addParam("Make", "备注").create())
                .setUploadFiles(new FormUploadFile[]{upload}).setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        assertEquals(Arrays.asList("start", "complete"), recorder.calls);
        assertTrue(received.get(0)[1].startsWith("multipart/form-data; boundary="));
        String body = received.get(0)[3];
        assertTrue(body.contains("name=\"Make\"\r\n\r\n备注\r\n"));
        assertTrue(body.contains("name=\"file0\"; filename=\"照片.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEGDATA\r\n"));
    }

    @Test
    public void refusedConnectionGivesAgnettyException() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            WebConfig.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Recorder recorder = new Recorder();
        new HttpFormFuture.Builder(context).setData(new AppRequest.Build(context, "Login.ashx").create())
                .setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        assertEquals(Arrays.asList("start", "exception"), recorder.calls);
        assertTrue(recorder.last.getException() instanceof AgnettyException);
    }

    @Test
    public void restFuturePostsJsonWithHeadersAndReturnsRawText() throws Exception {
        reply = "plain reply".getBytes(StandardCharsets.UTF_8);
        AppRequest request = new AppRequest.Build(context, WebConfig.baseUrl + "api/echo")
                .addJsonParam("name", "张三").addHeader("X-Token", "t1").create();
        Recorder recorder = new Recorder();
        new HttpRestFuture.Builder(context).setData(request).setListener(recorder).execute();
        await(() -> recorder.calls.size() == 2);
        assertEquals(Arrays.asList("start", "complete"), recorder.calls);
        String[] got = received.get(0);
        assertEquals("/api/echo", got[0]);
        assertTrue(got[1].startsWith("application/json"));
        assertEquals("t1", got[2]);
        assertEquals("张三", new JSONObject(got[3]).getString("name"));
        assertEquals("plain reply", ((AppResponse) recorder.last.getAttach()).response);
    }

    @Test
    public void localFutureTicksUntilCancelled() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        LocalFuture future = new LocalFuture.Builder(context).setSchedule(0, 20, 61).create();
        future.setListener(new AgnettyFutureListener() {
            @Override
            public void onComplete(AgnettyResult result) {
                if (ticks.incrementAndGet() == 3) {
                    future.cancel();
                }
            }
        });
        future.execute();
        await(() -> ticks.get() == 3);
        long end = System.currentTimeMillis() + 200;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(3, ticks.get());
    }

    @Test
    public void downloadFutureWritesFileWithProgressTo100() throws Exception {
        reply = new byte[100000];
        Arrays.fill(reply, (byte) 7);
        File path = new File(Files.createTempDirectory("dl").toFile(), "apk/new.apk");
        Recorder recorder = new Recorder();
        new DownloadFuture.Builder(context).setUrl(WebConfig.baseUrl + "new.apk").setDownloadMode(0)
                .setPath(path.getPath()).setListener(recorder).create().execute();
        await(() -> recorder.calls.contains("complete") || recorder.calls.contains("exception"));
        assertEquals("complete", recorder.calls.get(recorder.calls.size() - 1));
        assertEquals(100, recorder.progress);
        assertTrue(Arrays.equals(reply, Files.readAllBytes(path.toPath())));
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
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Records the callbacks in order; a callback off the main thread is recorded as such. */
    static class Recorder extends AgnettyFutureListener {
        final List<String> calls = new ArrayList<>();
        AgnettyResult last;
        int progress = -1;

        private void record(String call, AgnettyResult result) {
            calls.add(Looper.getMainLooper().isCurrentThread() ? call : call + " off main");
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

        @Override
        public void onProgress(AgnettyResult result) {
            assertTrue(result.getProgress() >= progress);
            progress = result.getProgress();
        }
    }

    public static class LogoutCounter {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onEvent(LogoutEvent event) {
            count.incrementAndGet();
        }
    }
}
