/*
 * onExecute runs one request as a fixed pipeline over the MessageEvent. It commits the start, lets
 * the subclass prepare and encode, then reads fields and files back from the HttpFormFuture. It
 * builds either a urlencoded or a multipart body and hands the reply bytes to the decoding hooks.
 * post does the HTTP work for any body given as a Body callback, repeating whole attempts on
 * failure. Subclasses must fill the future's url and fields in onEncode, since they are read only
 * after it.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;

import com.android.agnetty.core.AgnettyException;
import com.android.agnetty.core.AgnettyHandler;
import com.android.agnetty.core.event.MessageEvent;
import com.android.agnetty.future.upload.form.FormUploadFile;
import com.android.agnetty.utils.StreamUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 表单提交: onStart and onEncode (which sets the URL and fields), then a POST of the fields
 * (urlencoded, or multipart with the upload files), then onDecompress, onDecode and onHandle with
 * the reply bytes as the data. A hook returning true ends the request there.
 */
public abstract class HttpFormHandler extends AgnettyHandler {

    public HttpFormHandler(Context context) {
        super(context);
    }

    /**
     * Each boolean hook returns true to stop the pipeline right after it.
     */
    public abstract boolean onStart(MessageEvent evt) throws Exception;

    public abstract boolean onEncode(MessageEvent evt) throws Exception;

    public abstract boolean onDecompress(MessageEvent evt) throws Exception;

    public abstract boolean onDecode(MessageEvent evt) throws Exception;

    public abstract void onHandle(MessageEvent evt) throws Exception;

    @Override
    public void onExecute(MessageEvent evt) throws Exception {
        HttpFormFuture future = evt.getFuture();
        // Reports the start with the incoming data before any hook runs.
        future.commitStart(evt.getData());
        // The || short-circuits, so onEncode never runs when onStart returns true.
        if (onStart(evt) || onEncode(evt)) {
            return;
        }
        // Read only after onEncode, which is where the url and fields are set.
        final Map<String, String> fields = future.getUploadFields();
        final FormUploadFile[] files = future.getUploadFiles();
        byte[] reply;
        if (files.length == 0) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each key and value is URL-encoded as UTF-8, and pairs are joined by &. For
                // example, a = "1 2" and b = "x" give "a=1+2&b=x", in the map's iteration order.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            // Passes no extra headers and retry 0, so only one attempt is made.
            reply = post(future.getUrl(), "application/x-www-form-urlencoded; charset=UTF-8", null,
                    future.getConnectionTimeout(), future.getReadTimeout(), 0,
                    out -> out.write(body.toString().getBytes(StandardCharsets.UTF_8)));
        } else {
            // nanoTime makes the boundary differ between requests; it must not occur inside any
            // field or file content.
            final String boundary = "----HttpFormBoundary" + System.nanoTime();
            reply = post(future.getUrl(), "multipart/form-data; boundary=" + boundary, null,
                    future.getConnectionTimeout(), future.getReadTimeout(), 0, out -> {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    // Writes one part per field with its name and raw value, using the CRLF line
                    // ends multipart requires.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
                for (FormUploadFile file : files) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getField()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n");
                    // Each file is read whole into memory before it is written, and its stream
                    // closes even if reading fails.
                    try (InputStream in = new FileInputStream(file.getPath())) {
                        out.write(StreamUtil.toByteArray(in));
                    }
                    write(out, "\r\n");
                }
                // The closing boundary ends with -- to mark the last part.
                write(out, "--" + boundary + "--\r\n");
            });
        }
        // The reply replaces the request data, so the later hooks see the reply bytes.
        evt.setData(reply);
        if (onDecompress(evt) || onDecode(evt)) {
            return;
        }
        onHandle(evt);
    }

    private static void write(OutputStream out, String text) throws Exception {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The body is written once per attempt, so a repeated attempt rebuilds it and reopens any
     * files.
     */
    interface Body {
        void write(OutputStream out) throws Exception;
    }

    /**
     * POSTs the body and returns the reply (gzip undone). Any failure to get an HTTP 200 reply, after
     * the retries, is an AgnettyException.
     */
    static byte[] post(String url, String contentType, Map<String, String> properties, int connectionTimeout,
                       int readTimeout, int retry, Body body) throws AgnettyException {
        // retry counts extra attempts: with retry 2 the loop makes up to three attempts, i = 0, 1,
        // 2.
        for (int i = 0; ; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connectionTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                if (properties != null) {
                    for (Map.Entry<String, String> property : properties.entrySet()) {
                        conn.setRequestProperty(property.getKey(), property.getValue());
                    }
                }
                try (OutputStream out = conn.getOutputStream()) {
                    body.write(out);
                }
                // A non-200 code is thrown inside the try, so it is repeated like any other
                // failure.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new AgnettyException("HTTP " + conn.getResponseCode() + " " + url, null);
                }
                try (InputStream in = conn.getInputStream()) {
                    return StreamUtil.toHttpByteArray(in);
                }
            } catch (Exception e) {
                if (i >= retry) {
                    // On the last attempt an AgnettyException passes through as is; any other
                    // exception is wrapped with the url.
                    throw e instanceof AgnettyException ? (AgnettyException) e : new AgnettyException(url + ": " + e, e);
                }
            } finally {
                if (conn != null) {
                    // Each attempt closes its own connection, whether it returned, threw or will
                    // be repeated.
                    conn.disconnect();
                }
            }
        }
    }
}
