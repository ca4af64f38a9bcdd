/*
 * Stand-in for the agnetty library's listener: every callback runs on the main thread and does
 * nothing by default except log a failure.
 */
package com.android.agnetty.core;

import com.android.agnetty.utils.LogUtil;

public class AgnettyFutureListener {
    private AgnettyFuture mFuture;

    public void setFuture(AgnettyFuture future) {
        mFuture = future;
    }

    public void onStart(AgnettyResult result) {
    }

    public void onComplete(AgnettyResult result) {
    }

    public void onException(AgnettyResult result) {
        LogUtil.e((mFuture == null ? "" : mFuture.getName()) + " failed: " + result.getException());
    }

    public void onProgress(AgnettyResult result) {
    }
}
