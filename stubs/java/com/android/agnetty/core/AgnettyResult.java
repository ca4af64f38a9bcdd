/*
 * Stand-in for the agnetty library's result: what one callback carries.
 */
package com.android.agnetty.core;

public class AgnettyResult {
    private final Object mAttach;
    private final Exception mException;
    private final int mProgress;

    public AgnettyResult(Object attach, Exception exception, int progress) {
        mAttach = attach;
        mException = exception;
        mProgress = progress;
    }

    public Object getAttach() {
        return mAttach;
    }

    public Exception getException() {
        return mException;
    }

    /** 0 to 100 */
    public int getProgress() {
        return mProgress;
    }
}
