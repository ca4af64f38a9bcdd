/*
 * Builds a signed HTTP request description: Build collects a URL path, headers, string form params
 * and a JSON body, and create() adds the current user's common params and a timestamp. It then
 * signs the params with an MD5 digest before handing everything to an AppRequest. The signature
 * covers only params present when create() runs, so every param must be added before create(). The
 * AppRequest receives the builder's own map and JSON instances, so it is effectively read-only
 * once created.
 */
package com.ixrirel.judicialcontacts.pojo.http;

import android.content.Context;

import com.android.agnetty.utils.MD5Util;
import com.google.gson.annotations.Expose;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.GsonUtils;

public class AppRequest {

    @Expose(serialize = false)
    private HashMap<String, String> header;
    @Expose(serialize = false)
    private HashMap<String, String> param;
    @Expose(serialize = false)
    private String urlPath;
    private JSONObject jsonObject;

    /**
     * Shared by all builders; supplies the random suffix of each timestamp.
     */
    static final Random random = new Random();

    public HashMap<String, String> getHeader() {
        return header;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public HashMap<String, String> getParam() {
        return param;
    }

    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Once create() has run, the serialized map also contains Uid, DBType, timestamp and Sign.
     */
    public String paramToString() {
        return GsonUtils.toJson(param);
    }

    public static class Build {

        private String urlPath;
        private HashMap<String, String> header;
        private HashMap<String, String> param;
        private JSONObject jsonObject;

        /**
         * Uid and DBType default to an empty string, so create() still sends both keys when no
         * user is logged in; SignKey stays null in that case and is then left out.
         */
        private String uid = "";

        private String DBType = "";

        private String SignKey;

        /**
         * The user fields are read once here, so a login or logout after construction does not
         * change this builder's common params.
         */
        public Build(Context context, String path) {
            urlPath = path;
            header = new HashMap<>();
            param = new HashMap<>();
            jsonObject = new JSONObject();
            if (AppGlobal.mUser != null) {
                uid = AppGlobal.mUser.WUid + "";
                DBType = AppGlobal.mUser.Wid + "";
                SignKey = AppGlobal.mUser.SignKey;
            }
        }

        /**
         * Sorts the param keys case-insensitively, so "b" and "A" come out as A then b. It then
         * appends key and value for each entry whose value GsonUtils.isDigits accepts, giving salt
         * + "A" + valueA + "b" + valueB + salt. That string is MD5-hashed.
         */
        private String generateSign() {
            StringBuilder sign = new StringBuilder();
            sign.append("SIGN_SALT_PLACEHOLDER");
            String[] array = new String[param.size()];
            array = param.keySet().toArray(array);
            Arrays.sort(array, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });

            // Sign is not yet in the map when this runs, so it never becomes part of its own
            // input.
            for (String s : array) {
                if (GsonUtils.isDigits(param.get(s))) {
                    sign.append(s);
                    sign.append(param.get(s));
                }
            }
            sign.append("SIGN_SALT_PLACEHOLDER");
            return MD5Util.getMD5(sign.toString());
        }

        public Build addHeader(String key, String value) {
            header.put(key, value);
            return this;
        }

        /**
         * org.json putOpt does nothing when the key or value is null; a JSONException is
         * swallowed, so the entry is just dropped.
         */
        public Build addJsonParam(String key, Object value) {
            try {
                jsonObject.putOpt(key, value);
            } catch (JSONException e) {
            }
            return this;
        }

        /**
         * Null values become "", so the param map never holds null and the sign step always gets a
         * string.
         */
        public Build addParam(String key, String value) {
            value = value == null ? "" : value;
            param.put(key, value);
            return this;
        }

        /**
         * Order matters here: common params and timestamp must be in the map before generateSign,
         * and Sign is added only afterwards. A second call reuses the same maps and overwrites
         * timestamp and Sign.
         */
        public AppRequest create() {
            AppRequest appRequest = new AppRequest();
            appRequest.urlPath = this.urlPath;
            // 添加公共参数
            if (uid != null) {
                param.put("Uid", uid);
            }
            if (DBType != null) {
                param.put("DBType", DBType);
            }
            // Present only when a user existed at construction time.
            if (SignKey != null) {
                param.put("SignKey", SignKey);
            }

            // Milliseconds and a random 0–9999 are joined without padding: millis 1000 and random
            // 42 give "100042". The value differs on each call, so two otherwise identical
            // requests get different signs.
            String time = System.currentTimeMillis() + "" + random.nextInt(10000);
            param.put("timestamp", time);
            String sign = generateSign();

            param.put("Sign", sign);

            // The same map and JSON instances are shared with the builder, so later builder calls
            // also change this request.
            appRequest.header = this.header;
            appRequest.param = this.param;
            appRequest.jsonObject = this.jsonObject;
            return appRequest;
        }

        public Build setHeaders(Map<String, String> map) {
            header.putAll(map);
            return this;
        }

        public Build setParams(Map<String, String> map) {
            param.putAll(map);
            return this;
        }
    }
}
