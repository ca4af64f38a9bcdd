/*
 * Stand-in for the agnetty library's handler: the work a future runs on its worker thread.
 * Subclasses need a public (Context) constructor.
 */
package com.android.agnetty.core;

import android.content.Context;

import com.android.agnetty.core.event.ExceptionEvent;
import com.android.agnetty.core.event.MessageEvent;

public abstract class AgnettyHandler {
    protected Context mContext;

    public AgnettyHandler(Context context) {
        mContext = context;
    }

    public abstract void onExecute(MessageEvent evt) throws Exception;

    public abstract void onException(ExceptionEvent evt);

    public abstract void onDispose();
}
