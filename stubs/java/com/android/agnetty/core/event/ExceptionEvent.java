/*
 * Stand-in for the agnetty library's exception event: the future and what its handler threw.
 */
package com.android.agnetty.core.event;

public class ExceptionEvent extends MessageEvent {
    private Exception mException;

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }
}
