/*
 * Stand-in web server (part): accounts, the SMS gateway, passwords, real-name verification, the
 * authentication record, profile, tasks and points, invitations, push channels and app versions.
 */
package com.ixrirel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrirel.standin.StandInServer.Call;
import com.ixrirel.standin.StandInServer.Reply;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A user: the fields the app's User reads, plus what only the server keeps. */
    static final class Account {
        int WUid, Wid, Attestation, YPrice1;
        String FullName = "", Mobile, SignKey, LawyerName = "";
        String pwd, UserCode = "", Card = "", channel = "";
        Auth auth;
        Set<Integer> bought = new LinkedHashSet<>(), done = new HashSet<>();
    }

    /** The user's one authentication record, as the app's AuthInfo. */
    static final class Auth {
        int Uid, UType, Stat = -1;
        String UNums = "", UTypeName = "", StatWhy = "", StatName = "未认证", FullName = "", Sexs = "",
                UserCode = "", UNumsPic = "", UserCodePic = "", WebName = "", CodeName = "", Addtime = "";
    }

    private static final String[] SECRET = {"pwd", "UserCode", "Card", "channel", "auth", "bought", "done"};

    private final StandInServer server;
    private final StandInServer.Seed seed;
    private final Map<String, Account> byId = new HashMap<>(), byPhone = new HashMap<>();
    /** Every code the SMS gateway sent, the last one per phone (read by tests). */
    final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Codes not used yet. */
    private final Map<String, String> pending = new HashMap<>();
    private final Random random = new Random();
    private int lastId, pictureVersion;

    Accounts(StandInServer server, StandInServer.Seed seed) {
        this.server = server;
        this.seed = seed;
        for (Account a : seed.users) {
            add(a);
        }
    }

    private void add(Account a) {
        lastId = Math.max(lastId, a.WUid);
        byId.put(a.WUid + "", a);
        byPhone.put(a.Mobile, a);
    }

    Account byId(String uid) {
        return byId.get(uid);
    }

    private Auth auth(Account a) {
        if (a.auth == null) {
            a.auth = new Auth();
        }
        a.auth.Uid = a.WUid;
        return a.auth;
    }

    /** The User record the app keeps: no secrets, Stat from the authentication record. */
    private JsonArray user(Account a) {
        JsonObject o = StandInServer.GSON.toJsonTree(a).getAsJsonObject();
        for (String key : SECRET) {
            o.remove(key);
        }
        o.addProperty("Stat", auth(a).Stat);
        return one(o);
    }

    static JsonArray one(JsonElement e) {
        JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    Reply sendCode(Call c) {
        String phone = c.get("Phone");
        if (!phone.matches("1[0-9]{10}")) {
            return Reply.fail(1, "请输入正确的手机号");
        }
        boolean register = "1".equals(c.get("Type"));
        if (register && byPhone.containsKey(phone)) {
            return Reply.fail(1, "该手机号已注册");
        }
        if (!register && !byPhone.containsKey(phone)) {
            return Reply.fail(1, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        // Prints the code to standard output and never texts it to the phone; tests read it from
        // issued instead.
        System.out.println("[SMS " + phone + "] 您的验证码是 " + code);
        issued.put(phone, code);
        pending.put(phone, code);
        return Reply.ok("", "验证码已发送");
    }

    /** True once per code sent to the phone. */
    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(pending.get(phone))) {
            return false;
        }
        pending.remove(phone);
        return true;
    }

    Reply register(Call c) {
        String phone = c.get("Phone"), password = c.get("UPwd");
        if (byPhone.containsKey(phone)) {
            return Reply.fail(1, "该手机号已注册");
        }
        if (password.length() < 6) {
            return Reply.fail(1, "请输入6位以上密码");
        }
        if (!useCode(phone, c.get("Code"))) {
            return Reply.fail(1, "验证码错误");
        }
        Account a = new Account();
        a.WUid = lastId + 1;
        a.Wid = 999;
        a.Mobile = phone;
        a.pwd = password;
        a.YPrice1 = seed.newUserPoints;
        add(a);
        return Reply.ok("", "注册成功");
    }

    Reply login(Call c) {
        Account a = byPhone.get(c.get("LoginUname"));
        if (a == null || !a.pwd.equals(c.get("LoginUpwd"))) {
            return Reply.fail(1, "手机号或密码错误");
        }
        if (a.SignKey == null) {
            a.SignKey = UUID.randomUUID().toString().replace("-", "");
        }
        return Reply.ok(user(a), "登录成功");
    }

    Reply resetPassword(Call c) {
        Account a = byPhone.get(c.get("Phone"));
        if (a == null) {
            return Reply.fail(1, "该手机号未注册");
        }
        if (c.get("NewPass").length() < 6) {
            return Reply.fail(1, "请输入6位以上密码");
        }
        if (!useCode(a.Mobile, c.get("Code"))) {
            return Reply.fail(1, "验证码错误");
        }
        a.pwd = c.get("NewPass");
        return Reply.ok("", "密码修改成功");
    }

    Reply changePassword(Call c) {
        if (!c.user.pwd.equals(c.get("OldPass"))) {
            return Reply.fail(1, "原密码错误");
        }
        if (c.get("NewPass").length() < 6) {
            return Reply.fail(1, "请输入6位以上密码");
        }
        c.user.pwd = c.get("NewPass");
        return Reply.ok("", "密码修改成功");
    }

    Reply attest(Call c) {
        String name = c.get("Name").trim(), id = c.get("IdCard").trim().toUpperCase();
        if (name.isEmpty()) {
            return Reply.fail(1, "请输入真实姓名");
        }
        if (!idNumber(id)) {
            return Reply.fail(1, "请输入正确的18位身份证号码");
        }
        c.user.FullName = name;
        c.user.UserCode = id;
        c.user.Attestation = 1;
        return Reply.ok(user(c.user), "实名认证成功");
    }

    /** 17 digits and the GB 11643 check character. */
    static boolean idNumber(String id) {
        if (!id.matches("[0-9]{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    Reply authInfo(Call c) {
        JsonObject o = StandInServer.GSON.toJsonTree(auth(c.user)).getAsJsonObject();
        o.addProperty("UserCodePic", c.url(auth(c.user).UserCodePic));
        return Reply.ok(one(o));
    }

    Reply authTypes(Call c) {
        return Reply.ok(seed.authTypes, seed.authNotice);
    }

    Reply submitAuth(Call c) {
        JsonObject type = null;
        for (JsonElement e : seed.authTypes) {
            if (c.get("UType").equals(e.getAsJsonObject().get("ID").getAsString())) {
                type = e.getAsJsonObject();
            }
        }
        if (type == null) {
            return Reply.fail(1, "请选择认证类型");
        }
        if (c.get("UserCodePic").isEmpty()) {
            return Reply.fail(1, "请上传证件照片");
        }
        Auth auth = auth(c.user);
        String picture = "auth" + c.user.WUid + ".jpg";
        server.pictures.put(picture, Base64.getMimeDecoder().decode(c.get("UserCodePic")));
        auth.UserCodePic = "img/" + picture + "?v=" + ++pictureVersion;
        auth.UType = type.get("ID").getAsInt();
        auth.UTypeName = type.get("Name").getAsString();
        auth.CodeName = type.get("CodeName").getAsString();
        auth.WebName = c.get("WebName").isEmpty() ? auth.WebName : c.get("WebName");
        auth.Sexs = c.get("Sexs").isEmpty() ? auth.Sexs : c.get("Sexs");
        auth.UserCode = c.get("UserCode").isEmpty() ? auth.UserCode : c.get("UserCode");
        auth.FullName = c.user.FullName;
        auth.Stat = 0;
        auth.StatName = "待审核";
        auth.StatWhy = "";
        auth.Addtime = now();
        complete(c.user, 1003);
        return Reply.ok("", "提交成功");
    }

    Reply profile(Call c) {
        Account a = c.user;
        Auth auth = auth(a);
        JsonObject o = new JsonObject();
        o.addProperty("ID", a.WUid);
        o.addProperty("Name", a.FullName);
        o.addProperty("Sexs", auth.Sexs);
        o.addProperty("UserCode", a.UserCode.isEmpty() ? auth.UserCode : a.UserCode);
        o.addProperty("CodeName", auth.CodeName);
        o.addProperty("Card", a.Card);
        o.addProperty("Mobile", a.Mobile);
        o.addProperty("YPrice1", a.YPrice1);
        o.addProperty("UserCodePic", c.url(auth.UserCodePic));
        o.addProperty("WebName", auth.WebName.isEmpty() ? a.LawyerName : auth.WebName);
        return Reply.ok(one(o));
    }

    /** Marks a task done; the first time it adds the task's points, which it returns. */
    int complete(Account a, int task) {
        for (JsonElement e : seed.tasks) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("ID").getAsInt() == task && a.done.add(task)) {
                a.YPrice1 += t.get("points").getAsInt();
                return t.get("points").getAsInt();
            }
        }
        return 0;
    }

    Reply tasks(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.tasks) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("Stat", c.user.done.contains(t.get("ID").getAsInt()) ? 1 : 0);
            list.add(t);
        }
        return Reply.ok(list);
    }

    Reply inviteInfo(Call c) {
        JsonObject o = seed.share.deepCopy();
        o.addProperty("Ewm", c.base + "img/qr" + c.user.WUid + ".png");
        o.addProperty("FxUrl", c.base + "html/Invite.html?u=" + c.user.WUid);
        return Reply.ok(one(o));
    }

    Reply shareReward(Call c) {
        String type = c.get("Type");
        if (!type.equals("0") && !type.equals("1")) {
            return Reply.fail(1, "未知的分享方式");
        }
        int points = complete(c.user, type.equals("0") ? 1005 : 1006);
        return Reply.ok(points > 0 ? "分享成功，获得" + points + "积分" : "");
    }

    Reply pushChannel(Call c) {
        c.user.channel = c.get("ChannelID");
        return Reply.ok("");
    }

    Reply version(Call c) {
        JsonObject latest = seed.version.deepCopy();
        String number = latest.get("Number").getAsString();
        if (compare(c.get("Number"), number) >= 0) {
            return Reply.ok("", "当前已是最新版本");
        }
        latest.addProperty("Url", c.base + "apk/judicialcontacts-" + number + ".apk");
        return new Reply(1, "发现新版本 " + number, one(latest));
    }

    void release(String number, String mark, int levels) {
        seed.version.addProperty("Number", number);
        seed.version.addProperty("Mark", mark);
        seed.version.addProperty("Levels", levels);
        seed.version.addProperty("AddTime", now());
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
