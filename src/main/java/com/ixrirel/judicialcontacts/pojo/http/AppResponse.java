/*
 * Response holder whose Results JSON string is parsed on demand by GsonUtils into an object, array
 * or list of the requested class; each call parses Results again.
 */
package com.ixrirel.judicialcontacts.pojo.http;

import java.util.List;

import app.common.GsonUtils;

public class AppResponse {
    public int Status;
    public String Message;
    public String Results;
    public Object data;
    public Object body;
    public String response;

    public <T> T[] resultsToArray(Class<T> clazz) {
        return GsonUtils.fromJsonArray(Results, clazz);
    }

    public <T> List<T> resultsToList(Class<T> clazz) {
        return GsonUtils.fromJsonList(Results, clazz);
    }

    public <T> T resultsToObject(Class<T> clazz) {
        return GsonUtils.fromJson(Results, clazz);
    }
}
