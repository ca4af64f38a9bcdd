/*
 * Runs one JSON request as an Agnetty handler. The event's data slot carries the encoded body in
 * and the reply bytes out. The HttpRestFuture supplies the URL, headers, timeouts and retry count.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;

import com.android.agnetty.core.AgnettyHandler;
import com.android.agnetty.core.event.MessageEvent;

/**
 * JSON提交: onStart and onEncode (which sets the URL, the header properties and the body bytes as
 * the data), then a POST of the body with the future's properties, timeouts and retries, then
 * onDecompress, onDecode and onHandle with the reply bytes as the data. A hook returning true ends
 * the request there.
 */
public abstract class HttpRestHandler extends AgnettyHandler {

    public HttpRestHandler(Context context) {
        super(context);
    }

    public abstract boolean onStart(MessageEvent evt) throws Exception;

    public abstract boolean onEncode(MessageEvent evt) throws Exception;

    public abstract boolean onDecompress(MessageEvent evt) throws Exception;

    public abstract boolean onDecode(MessageEvent evt) throws Exception;

    public abstract void onHandle(MessageEvent evt) throws Exception;

    @Override
    public void onExecute(MessageEvent evt) throws Exception {
        HttpRestFuture future = evt.getFuture();
        // commitStart gets the data as it was before any hook changed it.
        future.commitStart(evt.getData());
        if (onStart(evt) || onEncode(evt)) {
            return;
        }
        // The body is copied into a final local before setData replaces it with the reply, so the
        // writer lambda still sends the encoded bytes.
        final byte[] body = evt.getData();
        evt.setData(HttpFormHandler.post(future.getUrl(), "application/json; charset=UTF-8", future.getProperties(),
                future.getConnectionTimeout(), future.getReadTimeout(), future.getRetry(), out -> out.write(body)));
        if (onDecompress(evt) || onDecode(evt)) {
            return;
        }
        onHandle(evt);
    }
}
