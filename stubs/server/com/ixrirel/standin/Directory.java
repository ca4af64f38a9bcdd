/*
 * Stand-in web server (part): the directory. Categories and contacts (units, departments, people),
 * their sync by update time, prices and purchases, share info, corrections, added contact info,
 * the search log, word splitting, geocoding and notice texts.
 */
package com.ixrirel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrirel.standin.StandInServer.Call;
import com.ixrirel.standin.StandInServer.Reply;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps an in-memory directory built from the seed: the constructor stamps the categories and
 * flattens the seed's unit tree into contacts keyed by dbId, giving each an update time one second
 * after the last. Categories and contacts return the records whose update time is later than the
 * sent Time, with contacts capped at 20 in time order. Correct moves the update times forward so
 * that the edited record and the records below it come back in the next sync. Detail takes the
 * price from YPrice1 once and adds the id to bought, and json then keeps mobile and email for
 * those records. Geocode uses only the seed's coordinates.
 */
final class Directory {

    /** A record as the app's PublicContacts; children only in the seed file. */
    static final class Contact {
        int dbId, groupId, orderId, comId, categoryId, isDelete;
        String fullName, jobName, department, office, address, province, city, area, type, zipCode, comName,
                pinyin, phone, mobile, fax, email, fenji, make, updateTime, cityMapX, cityMapY, imageUrl;
        List<Contact> children;
    }

    /** Contact info a user sent in (PhoneBook/PhoneBookAdd.ashx). */
    static final class Addition {
        final int uid;
        final String make, time;
        final List<StandInServer.Upload> files;

        Addition(int uid, String make, List<StandInServer.Upload> files) {
            this.uid = uid;
            this.make = make;
            this.time = Accounts.now();
            this.files = files;
        }
    }

    /** Fields the list leaves out until the user has bought the record. */
    private static final String[] PRIVATE = {"mobile", "email"};
    /** Correction params and the fields they set. */
    private static final String[][] FIELDS = {{"ComName", "comName"}, {"Province", "province"}, {"City", "city"},
            {"Address", "address"}, {"BuMen", "department"}, {"Office", "office"}, {"ZhiWei", "jobName"},
            {"FullName", "fullName"}, {"Mobile", "mobile"}, {"Phone", "phone"}, {"PhoneFen", "fenji"},
            {"Fax", "fax"}, {"Email", "email"}, {"Make", "make"}, {"cityMapX", "cityMapX"}, {"cityMapY", "cityMapY"}};
    private static final int PAGE = 20;

    private final StandInServer server;
    private final StandInServer.Seed seed;
    private final List<Contact> categories;
    private final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    final List<Addition> additions = new ArrayList<>();
    /** Search counts per category id ("" for all). */
    private final Map<String, Map<String, Integer>> searches = new HashMap<>();
    private LocalDateTime last = LocalDateTime.of(2024, 1, 1, 8, 0);

    Directory(StandInServer server, StandInServer.Seed seed) {
        this.server = server;
        this.seed = seed;
        categories = seed.categories;
        for (Contact c : categories) {
            c.updateTime = nextTime(false);
            c.imageUrl = c.imageUrl != null ? c.imageUrl : "img/cat" + c.dbId + ".png";
        }
        for (Contact unit : seed.units) {
            add(unit, null, null);
        }
    }

    /**
     * Update times strictly increase, so paging by "newer than the last one seen" loses nothing. The
     * seed's are fixed, one second apart; later ones follow the clock.
     */
    private String nextTime(boolean live) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        last = live && now.isAfter(last) ? now : last.plusSeconds(1);
        return last.format(Accounts.TIME);
    }

    /** Flattens the seed tree: children take their unit, department, place and coordinates from above. */
    private void add(Contact c, Contact unit, Contact department) {
        c.updateTime = nextTime(false);
        if (unit == null) {
            c.type = "gs";
            c.comName = c.fullName;
        } else {
            c.categoryId = unit.categoryId;
            c.comId = unit.dbId;
            c.comName = unit.fullName;
            c.province = c.province != null ? c.province : unit.province;
            c.city = c.city != null ? c.city : unit.city;
            c.area = c.area != null ? c.area : unit.area;
            c.address = c.address != null ? c.address : unit.address;
            c.zipCode = c.zipCode != null ? c.zipCode : unit.zipCode;
            c.cityMapX = c.cityMapX != null ? c.cityMapX : unit.cityMapX;
            c.cityMapY = c.cityMapY != null ? c.cityMapY : unit.cityMapY;
            if (department != null) {
                c.groupId = department.dbId;
                c.department = department.fullName;
            } else if (c.children != null) {
                c.type = "bm";
                c.department = c.fullName;
            }
        }
        contacts.put(c.dbId, c);
        List<Contact> children = c.children;
        c.children = null;
        if (children != null) {
            for (Contact child : children) {
                add(child, unit == null ? c : unit, unit == null ? null : c);
            }
        }
    }

    private JsonObject json(Contact c, Call call, boolean full) {
        JsonObject o = StandInServer.GSON.toJsonTree(c).getAsJsonObject();
        if (call.user.bought.contains(c.dbId)) {
            o.addProperty("bought", 1);
        } else if (!full) {
            for (String key : PRIVATE) {
                o.remove(key);
            }
        }
        if (c.imageUrl != null) {
            o.addProperty("imageUrl", call.url(c.imageUrl));
        }
        return o;
    }

    private Contact contact(Call c, String key) {
        Contact contact = contacts.get(c.get(key).matches("[0-9]{1,9}") ? Integer.parseInt(c.get(key)) : -1);
        return contact == null || contact.isDelete != 0 ? null : contact;
    }

    private static boolean unitOrDepartment(Contact c) {
        return "gs".equals(c.type) || "bm".equals(c.type);
    }

    private static int price(Contact c) {
        return unitOrDepartment(c) ? 2 : 5;
    }

    Reply categories(Call c) {
        JsonArray list = new JsonArray();
        for (Contact category : categories) {
            if (category.updateTime.compareTo(c.get("Time")) > 0) {
                list.add(json(category, c, true));
            }
        }
        return Reply.ok(list, list.size() + "");
    }

    Reply contacts(Call c) {
        JsonArray list = new JsonArray();
        contacts.values().stream().filter(k -> k.updateTime.compareTo(c.get("Time")) > 0)
                .sorted(Comparator.comparing((Contact k) -> k.updateTime)).limit(PAGE)
                .forEach(k -> list.add(json(k, c, false)));
        return Reply.ok(list, contacts.size() + "");
    }

    Reply boughtList(Call c) {
        return Reply.ok(c.user.bought.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    Reply price(Call c) {
        Contact contact = contact(c, "ids");
        if (contact == null) {
            return Reply.fail(1, "该联系人不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("UserPrice", c.user.YPrice1);
        o.addProperty("Price", price(contact));
        o.addProperty("IsShow", c.user.bought.contains(contact.dbId) ? 0 : 1);
        return Reply.ok(o);
    }

    /** Charges the price the first time only. */
    Reply detail(Call c) {
        Contact contact = contact(c, "ids");
        if (contact == null) {
            return Reply.fail(1, "该联系人不存在");
        }
        if (!c.user.bought.contains(contact.dbId)) {
            if (c.user.YPrice1 < price(contact)) {
                return Reply.fail(3, "积分不足");
            }
            c.user.YPrice1 -= price(contact);
            c.user.bought.add(contact.dbId);
        }
        return Reply.ok(Accounts.one(json(contact, c, true)));
    }

    Reply shareInfo(Call c) {
        Contact contact = contact(c, "ids");
        if (contact == null) {
            return Reply.fail(1, "该联系人不存在");
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{contact.comName, contact.department, contact.jobName}) {
            if (part != null && !part.isEmpty() && !part.equals(contact.fullName) && !parts.contains(part)) {
                parts.add(part);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Title", contact.fullName);
        o.addProperty("Mark", String.join(" ", parts));
        o.addProperty("Image", c.base + "img/c" + contact.dbId + ".png");
        o.addProperty("Url", c.base + "html/Invite.html?u=" + c.user.WUid);
        return Reply.ok(o);
    }

    /**
     * Applies the sent fields (names stay when sent empty) and moves the update time, so the next
     * sync brings the record, and the records below it when a unit or department name changed.
     */
    Reply correct(Call c) throws Exception {
        Contact contact = contact(c, "Eid");
        if (contact == null) {
            return Reply.fail(1, "该联系人不存在");
        }
        for (String[] field : FIELDS) {
            String value = c.params.get(field[0]);
            if (value != null && !(value.isEmpty() && field[1].matches("comName|department|fullName"))) {
                Contact.class.getDeclaredField(field[1]).set(contact, value);
            }
        }
        if ("gs".equals(contact.type)) {
            contact.fullName = contact.comName;
        } else if ("bm".equals(contact.type)) {
            contact.fullName = contact.department;
        }
        contact.updateTime = nextTime(true);
        for (Contact k : contacts.values()) {
            if (k.comId == contact.dbId && "gs".equals(contact.type) && !contact.fullName.equals(k.comName)) {
                k.comName = contact.fullName;
                k.updateTime = nextTime(true);
            } else if (k.groupId == contact.dbId && !contact.fullName.equals(k.department)) {
                k.department = contact.fullName;
                k.updateTime = nextTime(true);
            }
        }
        return Reply.ok("", "提交成功");
    }

    Reply add(Call c) {
        if (c.get("Make").trim().isEmpty() && c.files.isEmpty()) {
            return Reply.fail(1, "请填写联系人信息或上传图片");
        }
        additions.add(new Addition(c.user.WUid, c.get("Make"), c.files));
        int points = server.accounts.complete(c.user, 1001);
        return Reply.ok("", points > 0 ? "提交成功，获得" + points + "积分" : "提交成功");
    }

    Reply notice(Call c) {
        String text = seed.notices.get(c.get("key"));
        return text == null ? Reply.fail(1, "暂无内容") : Reply.ok(text);
    }

    Reply logSearch(Call c) {
        String text = c.get("Text").trim();
        if (text.isEmpty()) {
            return Reply.fail(1, "请输入搜索内容");
        }
        searches.computeIfAbsent("", k -> new LinkedHashMap<>()).merge(text, 1, Integer::sum);
        if (!c.get("Cols").isEmpty()) {
            searches.computeIfAbsent(c.get("Cols"), k -> new LinkedHashMap<>()).merge(text, 1, Integer::sum);
        }
        return Reply.ok("");
    }

    Reply topSearches(Call c) {
        JsonArray list = new JsonArray();
        searches.getOrDefault(c.get("Cols"), new HashMap<>()).entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10)
                .forEach(e -> list.add(e.getKey()));
        return Reply.ok(list);
    }

    /** Splits the text, longest first, into pieces that occur in the directory's names. */
    Reply analyse(Call c) {
        StringBuilder names = new StringBuilder();
        for (Contact k : contacts.values()) {
            names.append(k.fullName).append('\n').append(k.comName).append('\n').append(k.department).append('\n');
        }
        String text = c.get("Text").replaceAll("\\s+", ""), corpus = names.toString();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            int j = text.length();
            while (j > i + 1 && !corpus.contains(text.substring(i, j))) {
                j--;
            }
            if (corpus.contains(text.substring(i, j))) {
                words.add(text.substring(i, j));
            }
            i = j;
        }
        return Reply.ok(words.isEmpty() ? text : String.join(" ", words));
    }

    /**
     * A place the address names exactly (its street part will do), else the middle of the known places in
     * the city the address begins with (after an optional province).
     */
    Reply geocode(Call c) {
        String address = c.get("Address");
        double lat = 0, lon = 0;
        int count = 0;
        for (Contact k : contacts.values()) {
            if (k.cityMapX == null || k.city == null || !beginsWithCity(address, k)) {
                continue;
            }
            if (k.address != null && address.contains(k.address.replace(k.city, "")) || address.contains(k.fullName)) {
                return Reply.ok(point(Double.parseDouble(k.cityMapY), Double.parseDouble(k.cityMapX)));
            }
            lat += Double.parseDouble(k.cityMapY);
            lon += Double.parseDouble(k.cityMapX);
            count++;
        }
        return count == 0 ? Reply.fail(1, "未找到该地址") : Reply.ok(point(lat / count, lon / count));
    }

    /** The address begins with the place's city, with or without 市, after an optional province. */
    private static boolean beginsWithCity(String address, Contact k) {
        String city = k.city.replaceAll("市$", "");
        return address.startsWith(city) || k.province != null && address.startsWith(k.province + city);
    }

    private static JsonObject point(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        return o;
    }
}
