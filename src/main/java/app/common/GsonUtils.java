/*
 * Wraps one shared Gson instance for reading JSON into objects, lists and arrays and for writing
 * it back, plus two string checks.
 */
package app.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转换(Gson, 字段名即 JSON 键), 以及两个字符串判断
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /** 空串或 null 得到空列表 */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // TypeToken.getParameterized builds List of clazz at run time, since a generic T can't be
        // named in a literal type token.
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list == null ? new ArrayList<>() : list;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] fromJsonArray(String json, Class<T> clazz) {
        // An empty array of clazz yields its array class (City gives City[].class), which Gson can
        // read directly.
        return gson.fromJson(json, (Class<T[]>) Array.newInstance(clazz, 0).getClass());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** 非空且只含 0-9 */
    public static boolean isDigits(String s) {
        // matches tests the whole string, so "12a" and "" are both false.
        return s != null && s.matches("[0-9]+");
    }

    /** 两者都为 null 也算相等 */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
