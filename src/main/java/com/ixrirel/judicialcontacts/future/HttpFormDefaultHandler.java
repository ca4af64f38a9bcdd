/*
 * Sends an AppRequest as a form post and turns the JSON reply into an AppResponse. onEncode builds
 * the URL from WebConfig.baseUrl plus the request path and attaches the request parameters as
 * upload fields. onHandle decodes the UTF-8 reply, reads Message, Status and Results, and
 * completes the future. A Status of -1 also posts a LogoutEvent on the default EventBus, and
 * failures are passed to the future as exceptions.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;
import android.text.TextUtils;

import com.android.agnetty.core.event.ExceptionEvent;
import com.android.agnetty.core.event.MessageEvent;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.pojo.event.LogoutEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;

import config.WebConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpFormDefaultHandler extends HttpFormHandler {

    public HttpFormDefaultHandler(Context context) {
        super(context);
    }

    @Override
    public void onDispose() {

    }

    @Override
    public boolean onStart(MessageEvent _messageEvent) throws Exception {
        return false;
    }

    /**
     * The request path is appended to WebConfig.baseUrl, so it must be relative to that base.
     */
    @Override
    public boolean onEncode(MessageEvent _messageEvent) throws Exception {
        AppRequest request = _messageEvent.getData();
        HttpFormFuture httpFuture = _messageEvent.getFuture();
        httpFuture.setUrl(WebConfig.baseUrl + request.getUrlPath());
        LogUtil.d("CommonPostHandler url: " + httpFuture.getUrl() +" \nparam:"+request.paramToString());
        httpFuture.setUploadFields(request.getParam());
        return false;
    }

    @Override
    public boolean onDecompress(MessageEvent _messageEvent) throws Exception {
        return false;
    }

    @Override
    public boolean onDecode(MessageEvent _messageEvent) throws Exception {
        return false;
    }

    @Override
    public void onException(ExceptionEvent _exceptionEvent) {
        // Passes the caught exception to the future, with null as the first argument.
        _exceptionEvent.getFuture().commitException(null, _exceptionEvent.getException());
    }

    @Override
    public void onHandle(MessageEvent _messageEvent) throws Exception {
        byte[] responsedBuf = _messageEvent.getData();
        String str = new String(responsedBuf, "utf-8");
        HttpFormFuture httpFuture = _messageEvent.getFuture();
        LogUtil.d("URL:" + httpFuture.getUrl());
        LogUtil.d("CommonPostHandler" + str);

        // An empty body commits nothing, so the future gets no completion from this handler.
        if (!TextUtils.isEmpty(str)) {
            // A reply that is not valid JSON as it stands, such as one whose escapes carry a doubled
            // backslash (\\" in a string), is parsed again with each pair of backslashes in the raw
            // text turned into one. A valid reply keeps its escaped backslashes.
            JSONObject object;
            try {
                object = new JSONObject(str);
            } catch (JSONException e) {
                // In Java source this pattern is the regex for two literal backslashes, and the
                // replacement string yields a single backslash.
                str = str.replaceAll("\\\\\\\\", "\\\\");
                object = new JSONObject(str);
            }
            AppResponse response = new AppResponse();
            // getString and getInt throw JSONException when Message, Status or Results is missing,
            // so such a reply completes nothing here.
            response.Message = object.getString("Message");
            response.Status = object.getInt("Status");
            response.Results = object.getString("Results");
            response.response = str;
            // The logout event is posted before the response is committed.
            if(response.Status == -1){
                EventBus.getDefault().post(new LogoutEvent());
            }
            _messageEvent.getFuture().commitComplete(response);
        }
    }
}
