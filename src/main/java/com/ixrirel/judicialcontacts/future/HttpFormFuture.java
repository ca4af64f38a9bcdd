/*
 * Carries one form request for the agnetty framework. The Builder fills the data, listener and
 * upload files, and run starts HttpFormDefaultHandler. HttpFormHandler later reads the url,
 * fields, files and both timeouts through the getters. An empty file array selects a urlencoded
 * body; any file selects multipart.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;

import com.android.agnetty.core.AgnettyFuture;
import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.future.upload.form.FormUploadFile;

import java.util.HashMap;

/**
 * 表单提交的Future: HttpFormDefaultHandler sets the URL and the fields from the AppRequest in the
 * data; HttpFormHandler posts them, with the upload files as a multipart form.
 */
public class HttpFormFuture extends AgnettyFuture {
    private String mUrl;
    private HashMap<String, String> mUploadFields = new HashMap<>();
    private FormUploadFile[] mUploadFiles = new FormUploadFile[0];
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them, and nothing here changes
     * them.
     */
    private int mConnectionTimeout = 10000;
    private int mReadTimeout = 10000;

    public HttpFormFuture(Context context) {
        super(context);
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public HashMap<String, String> getUploadFields() {
        return mUploadFields;
    }

    public FormUploadFile[] getUploadFiles() {
        return mUploadFiles;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void run() {
        // The handler gets this future back from its MessageEvent and reads the request from it.
        runHandler(new HttpFormDefaultHandler(mContext));
    }

    public void setUploadFields(HashMap<String, String> uploadFields) {
        mUploadFields = uploadFields;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public static class Builder {
        private final HttpFormFuture mFuture;

        public Builder(Context context) {
            mFuture = new HttpFormFuture(context);
        }

        /**
         * Returns the future without starting it, for callers that execute it later.
         */
        public HttpFormFuture create() {
            return mFuture;
        }

        public HttpFormFuture execute() {
            HttpFormFuture future = create();
            future.execute();
            return future;
        }

        public Builder setData(Object data) {
            // mData and mListener are inherited from AgnettyFuture; the data is what the handler
            // turns into the url and fields.
            mFuture.mData = data;
            return this;
        }

        public Builder setListener(AgnettyFutureListener listener) {
            mFuture.mListener = listener;
            return this;
        }

        public Builder setUploadFiles(FormUploadFile... uploadFiles) {
            // Varargs, so a call with no files keeps the urlencoded path.
            mFuture.mUploadFiles = uploadFiles;
            return this;
        }
    }
}
