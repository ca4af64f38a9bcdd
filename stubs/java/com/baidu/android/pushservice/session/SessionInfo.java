/*
 * Stand-in for the Baidu push SDK's session of a registered app: its token and its key.
 */
package com.baidu.android.pushservice.session;

public class SessionInfo {

    private final String token;
    private final String key;

    public SessionInfo(String token, String key) {
        this.token = token;
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }
}
