/*
 * Stand-in for the agnetty library's download future: GETs the URL into the file at the path
 * (creating its folder), reporting progress 0-100, then completes with the path. Cancelling stops
 * the download.
 */
package com.android.agnetty.future.download;

import android.content.Context;

import com.android.agnetty.core.AgnettyException;
import com.android.agnetty.core.AgnettyFuture;
import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFuture extends AgnettyFuture {
    private String mUrl;
    private String mPath;

    public DownloadFuture(Context context) {
        super(context);
    }

    @Override
    public void run() {
        commitStart(mData);
        HttpURLConnection conn = null;
        try {
            File file = new File(mPath);
            FileUtil.makeFolders(file.getParent());
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + mUrl);
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            int reported = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    if (isCancelled()) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != reported) {
                        commitProgress(mData, reported = progress);
                    }
                }
            }
            if (reported != 100) {
                commitProgress(mData, 100);
            }
            commitComplete(mPath);
        } catch (IOException | RuntimeException e) {
            commitException(mData, new AgnettyException("download " + mUrl + ": " + e, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class Builder {
        private final DownloadFuture mFuture;

        public Builder(Context context) {
            mFuture = new DownloadFuture(context);
        }

        public Builder setUrl(String url) {
            mFuture.mUrl = url;
            return this;
        }

        /** Only mode 0 (the whole file, written anew) exists here. */
        public Builder setDownloadMode(int mode) {
            return this;
        }

        public Builder setPath(String path) {
            mFuture.mPath = path;
            return this;
        }

        public Builder setListener(AgnettyFutureListener listener) {
            mFuture.mListener = listener;
            return this;
        }

        public DownloadFuture create() {
            return mFuture;
        }
    }
}
