/*
 * Sends an AppRequest as a JSON body and hands back the raw reply text. onEncode sets the URL to
 * the request path unchanged, copies each header entry to the future as a property, and replaces
 * the event data with the request's JSON encoded as UTF-8. onHandle wraps the decoded reply in an
 * AppResponse without parsing it.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;
import android.text.TextUtils;

import com.android.agnetty.core.event.ExceptionEvent;
import com.android.agnetty.core.event.MessageEvent;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;

public class HttpRestDefaultHandler extends HttpRestHandler {

    public HttpRestDefaultHandler(Context context) {
        super(context);
    }

    @Override
    public void onDispose() {

    }

    @Override
    public boolean onStart(MessageEvent _messageEvent) throws Exception {
        return false;
    }

    @Override
    public boolean onEncode(MessageEvent _messageEvent) throws Exception {
        AppRequest request = _messageEvent.getData();
        HttpRestFuture httpFuture = _messageEvent.getFuture();
        // Unlike the form handler, no base URL is prepended, so the request path must already be a
        // full URL.
        httpFuture.setUrl(request.getUrlPath());
        LogUtil.d("HttpRestHandler url: " + httpFuture.getUrl() +" \nparam:"+request.getJsonObject().toString());
        request.getHeader().forEach((key, value) -> {
            httpFuture.setProperty(key, value);
        });
        // From here on the message data is the encoded body bytes rather than the AppRequest.
        _messageEvent.setData(request.getJsonObject().toString().getBytes("UTF-8"));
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
        _exceptionEvent.getFuture().commitException(null, _exceptionEvent.getException());
    }

    @Override
    public void onHandle(MessageEvent _messageEvent) throws Exception {
        byte[] responsedBuf = _messageEvent.getData();
        String str = new String(responsedBuf, "utf-8");
        HttpRestFuture httpFuture = _messageEvent.getFuture();
        LogUtil.d("URL:" + httpFuture.getUrl());
        LogUtil.d("HttpRestHandler" + str);

        // Only the response field is set; Message, Status and Results stay unset, and an empty
        // reply commits nothing.
        if (!TextUtils.isEmpty(str)) {
            AppResponse response = new AppResponse();
            response.response = str;
            _messageEvent.getFuture().commitComplete(response);
        }
    }
}
