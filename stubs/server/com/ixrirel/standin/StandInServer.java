/*
 * Stand-in for the app's web server (the real one cannot be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver, written from the app's requests. Its state
 * lives in memory, seeded from standin-data.json beside this file.
 *
 * Every API path is a form POST (urlencoded or multipart), matched ignoring case with duplicate
 * slashes collapsed, and carries the common params Uid, DBType, SignKey (when logged in), timestamp
 * and Sign. The reply is always HTTP 200 with {"Status":int,"Message":string,"Results":...}; a wrong
 * Sign, or a Uid/DBType/SignKey that does not match a logged-in user, answers Status -1.
 *
 *   Login.ashx                    LoginUname, LoginUpwd, Model, IsKey      Results [User]
 *   Register.ashx                 Phone, Code, UPwd
 *   pub/MobileServices.ashx       Phone, [Type=1 for registration]         issues an SMS code
 *   pub/MobileEditPass.ashx       Phone, Code, NewPass
 *   pub/GetTest.ashx              key                                       notice text
 *   pub/Analysis.ashx             Text                                      words split by spaces
 *   pub/GetMapCoder.ashx          Address                                   {"lat","lon"}
 *   Pub/Seach.ashx                Text, [Cols]
 *   Pub/TopSeach.ashx             [Cols]                                    [keyword, ...]
 *   Pub/Version.ashx              Number, Type, AppCode                     Status 1 + [NewVersionInfo]
 *   PhoneBook/PColsList.ashx      Time                                      categories newer than Time
 *   PhoneBook/NewPublicList.ashx  Time                                      a page of contacts, Message the total
 *   PhoneBook/BuyList.ashx                                                  "dbId,dbId,..."
 *   PhoneBook/GetPrice.ashx       ids                                       {"UserPrice","Price","IsShow"}
 *   PhoneBook/PhoneDetail.ashx    ids                                       [PublicContacts], Status 3 short of points
 *   PhoneBook/FxPhoneDetail.ashx  ids                                       ContacterShareInfo
 *   PhoneBook/PhoneBookUser.ashx  Eid, ComName, Province, City, Address, BuMen, Office, ZhiWei, FullName,
 *                                 Mobile, Phone, PhoneFen, Fax, Email, Make, [cityMapX, cityMapY]
 *   PhoneBook/PhoneBookAdd.ashx   Make, files file0..file4
 *   User/Des.ashx                                                           [Profile]
 *   User/NewInfo.ashx, User/UserStat.ashx                                   [AuthInfo]
 *   User/NewEditInfo.ashx         WebName, Sexs, UserCode, UserCodePic (base64), UType, [ids]
 *   User/TypeList.ashx                                                      [AuthType], Message the notice
 *   User/FxIndex.ashx                                                       [AppShareInfo]
 *   User/FxGet.ashx               Type (0 friend, 1 moments)                reward notice text
 *   Finance/Get.ashx                                                        [TaskInfo]
 *   Push/UserChannel.ashx         ChannelID
 * Two endpoints for the screens whose requests are not in the code (logged in):
 *   User/EditPass.ashx            OldPass, NewPass        change password; Status 1 "原密码错误" etc.
 *   User/Attestation.ashx         Name, IdCard            real-name verification with an 18-character ID
 *                                                         number; sets Attestation=1, Results [User]
 * Files: html/UsageRules.html, html/Invite.html, img/*.png|jpg (uploaded pictures, else a solid
 * placeholder), apk/*.apk (the download of the latest version).
 *
 * Run alone: java -cp target/test-classes:<gson jar> com.ixrirel.standin.StandInServer [port]
 * (default 8089). Tests: StandInServer.start(0), then baseUrl(), smsCode(phone), pushChannel(uid), stop().
 */
package com.ixrirel.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** The salt AppRequest.generateSign puts before and after the signed pairs. */
    static final String SALT = "SIGN_SALT_PLACEHOLDER";

    /** Who may call a path: anyone without a session check, anyone (a sent session is checked), users. */
    static final int ENTRY = 0, PUBLIC = 1, USER = 2;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A handler's answer; results is a JsonElement, a String or an object Gson writes. */
    static final class Reply {
        final int status;
        final String message;
        final Object results;

        Reply(int status, String message, Object results) {
            this.status = status;
            this.message = message == null ? "" : message;
            this.results = results;
        }

        static Reply ok(Object results) {
            return new Reply(0, "", results);
        }

        static Reply ok(Object results, String message) {
            return new Reply(0, message, results);
        }

        static Reply fail(int status, String message) {
            return new Reply(status, message, "");
        }
    }

    /** One uploaded file part. */
    static final class Upload {
        final String field, name;
        final byte[] data;

        Upload(String field, String name, byte[] data) {
            this.field = field;
            this.name = name;
            this.data = data;
        }
    }

    /** One API call as the handlers see it. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        final List<Upload> files = new ArrayList<>();
        /** This server as the client reached it, ending in "/". */
        String base;
        Accounts.Account user;

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        String url(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
        }
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final int access;
        final Handler handler;

        Route(int access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    /** The seed file, read with Gson. */
    static final class Seed {
        int newUserPoints;
        List<Directory.Contact> categories, units;
        List<Accounts.Account> users;
        com.google.gson.JsonArray authTypes, tasks;
        String authNotice;
        Map<String, String> notices, pages;
        JsonObject share, version;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Accounts accounts;
    final Directory directory;
    final Map<String, String> pages;
    /** Uploaded pictures served under img/, by file name. */
    final Map<String, byte[]> pictures = new HashMap<>();

    private StandInServer(int port) throws IOException {
        Seed seed;
        try (Reader in = Files.newBufferedReader(dataFile(), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        accounts = new Accounts(this, seed);
        directory = new Directory(this, seed);
        pages = seed.pages;
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
    }

    private void routes() {
        Accounts a = accounts;
        Directory d = directory;
        route("Login.ashx", ENTRY, a::login);
        route("Register.ashx", ENTRY, a::register);
        route("pub/MobileServices.ashx", ENTRY, a::sendCode);
        route("pub/MobileEditPass.ashx", ENTRY, a::resetPassword);
        route("pub/GetTest.ashx", PUBLIC, d::notice);
        route("pub/Analysis.ashx", PUBLIC, d::analyse);
        route("pub/GetMapCoder.ashx", PUBLIC, d::geocode);
        route("Pub/Seach.ashx", PUBLIC, d::logSearch);
        route("Pub/TopSeach.ashx", PUBLIC, d::topSearches);
        route("Pub/Version.ashx", PUBLIC, a::version);
        route("PhoneBook/PColsList.ashx", USER, d::categories);
        route("PhoneBook/NewPublicList.ashx", USER, d::contacts);
        route("PhoneBook/BuyList.ashx", USER, d::boughtList);
        route("PhoneBook/GetPrice.ashx", USER, d::price);
        route("PhoneBook/PhoneDetail.ashx", USER, d::detail);
        route("PhoneBook/FxPhoneDetail.ashx", USER, d::shareInfo);
        route("PhoneBook/PhoneBookUser.ashx", USER, d::correct);
        route("PhoneBook/PhoneBookAdd.ashx", USER, d::add);
        route("User/Des.ashx", USER, a::profile);
        route("User/NewInfo.ashx", USER, a::authInfo);
        route("User/UserStat.ashx", USER, a::authInfo);
        route("User/NewEditInfo.ashx", USER, a::submitAuth);
        route("User/TypeList.ashx", USER, a::authTypes);
        route("User/FxIndex.ashx", USER, a::inviteInfo);
        route("User/FxGet.ashx", USER, a::shareReward);
        route("User/EditPass.ashx", USER, a::changePassword);
        route("User/Attestation.ashx", USER, a::attest);
        route("Finance/Get.ashx", USER, a::tasks);
        route("Push/UserChannel.ashx", USER, a::pushChannel);
    }

    private void route(String path, int access, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(access, handler));
    }

    /** The seed file beside this source, found from the working directory or from the classes folder. */
    private static Path dataFile() {
        Path file = Path.of("stubs/server/com/ixrirel/standin/standin-data.json");
        if (Files.exists(file)) {
            return file;
        }
        try {
            Path classes = Path.of(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getParent().getParent().resolve(file);
        } catch (Exception e) {
            return file;
        }
    }

    /** Starts a server on the port (0 takes a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for the phone, or null. */
    public String smsCode(String phone) {
        return accounts.issued.get(phone);
    }

    /** The push channel the user last uploaded ("" before any). */
    public synchronized String pushChannel(int uid) {
        return accounts.byId(uid + "").channel;
    }

    /** Publishes a new latest version, which Pub/Version.ashx then offers to older apps. */
    public synchronized void release(String number, String mark, int levels) {
        accounts.release(number, mark, levels);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // The raw text: a path starting "//" would otherwise parse as a host name.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/")
                    .replaceFirst("^/", "").toLowerCase(Locale.ROOT);
            if (path.endsWith(".ashx")) {
                Call call = new Call();
                call.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                read(ex, call);
                send(ex, 200, "application/json; charset=utf-8", json(api(path, call)).getBytes(StandardCharsets.UTF_8));
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    json(Reply.fail(1, "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Reply api(String path, Call call) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            return Reply.fail(1, "接口不存在");
        }
        if (!signed(call.params)) {
            return Reply.fail(-1, "签名错误");
        }
        String uid = call.get("Uid");
        if (route.access != ENTRY && !uid.isEmpty()) {
            Accounts.Account user = accounts.byId(uid);
            if (user == null || !call.get("DBType").equals(user.Wid + "") || user.SignKey == null
                    || !user.SignKey.equals(call.get("SignKey"))) {
                return Reply.fail(-1, "登录已失效，请重新登录");
            }
            call.user = user;
        }
        if (route.access == USER && call.user == null) {
            return Reply.fail(-1, "请先登录");
        }
        return route.handler.handle(call);
    }

    /** AppRequest's rule: salt, then key+value of each all-digit value in keys sorted ignoring case, then salt. */
    static boolean signed(Map<String, String> params) throws Exception {
        String sign = params.get("Sign");
        if (sign == null) {
            return false;
        }
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("Sign");
        keys.sort(String::compareToIgnoreCase);
        StringBuilder text = new StringBuilder(SALT);
        for (String key : keys) {
            if (params.get(key).matches("[0-9]+")) {
                text.append(key).append(params.get(key));
            }
        }
        text.append(SALT);
        return sign.equalsIgnoreCase(md5(text.toString()));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** An escaped backslash goes out as a unicode escape, read the same whether or not the client folds "\\" into "\". */
    static String json(Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", reply.status);
        o.addProperty("Message", reply.message);
        Object results = reply.results;
        o.add("Results", results == null ? new JsonPrimitive("")
                : results instanceof JsonElement ? (JsonElement) results
                : results instanceof String ? new JsonPrimitive((String) results) : GSON.toJsonTree(results));
        return GSON.toJson(o).replace("\\\\", "\\u005c");
    }

    private static void read(HttpExchange ex, Call call) throws IOException {
        form(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), call);
        } else {
            form(new String(body, StandardCharsets.ISO_8859_1), call.params);
        }
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            if (name != null && file == null) {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                call.files.add(new Upload(name, file, content));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("html/") && pages.containsKey(name.replace(".html", ""))) {
            send(ex, 200, "text/html; charset=utf-8", pages.get(name.replace(".html", "")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("img/")) {
            byte[] picture;
            synchronized (this) {
                picture = pictures.get(name);
            }
            send(ex, 200, picture != null ? "image/jpeg" : "image/png", picture != null ? picture : placeholder(name));
        } else if (path.startsWith("apk/") && path.endsWith(".apk")) {
            byte[] apk = new byte[32 * 1024];
            Arrays.fill(apk, (byte) 'A');
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain square in a colour taken from the name, so different pictures tell apart. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
