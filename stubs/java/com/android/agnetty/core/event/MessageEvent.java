/*
 * Stand-in for the agnetty library's event: the future and the data a handler works on.
 */
package com.android.agnetty.core.event;

import com.android.agnetty.core.AgnettyFuture;

public class MessageEvent {
    private AgnettyFuture mFuture;
    private Object mData;

    @SuppressWarnings("unchecked")
    public <T extends AgnettyFuture> T getFuture() {
        return (T) mFuture;
    }

    public void setFuture(AgnettyFuture future) {
        mFuture = future;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
