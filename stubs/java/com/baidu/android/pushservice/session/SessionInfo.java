/*
 * Stand-in for the Baidu push SDK's session of a registered app: its token and its key. Nothing here
 * creates one.
 */
package com.baidu.android.pushservice.session;

public class SessionInfo {

    private String token;
    private String key;

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }
}
