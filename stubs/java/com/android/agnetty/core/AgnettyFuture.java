/*
 * Stand-in for the agnetty library's future (the library is not served by any registry): work runs
 * on a shared pool of daemon threads, once (after an optional delay) or on a schedule; the listener's
 * callbacks are always delivered on the main thread, in the order they were committed. Callers need
 * no Looper. Times are milliseconds.
 */
package com.android.agnetty.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.agnetty.core.event.ExceptionEvent;
import com.android.agnetty.core.event.MessageEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AgnettyFuture implements Runnable {
    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "agnetty");
        thread.setDaemon(true);
        return thread;
    });

    protected Context mContext;
    protected Class<? extends AgnettyHandler> mHandlerCls;
    protected Object mData;
    protected AgnettyFutureListener mListener;
    protected Object mTag;
    protected int mPool;
    protected int mDelayType;
    protected int mDelayTime;
    protected boolean mIsDelay;
    protected int mScheduleType;
    protected int mScheduleTrigger;
    protected int mScheduleInterval;
    protected int mScheduleTimes;
    protected boolean mIsSchedule;
    /** Set by the first final result (complete or exception). */
    protected volatile boolean mFinished;
    private volatile boolean mEnded;
    private volatile boolean mCancelled;

    public AgnettyFuture(Context context) {
        mContext = context;
    }

    public String getName() {
        return getClass().getName();
    }

    public void setListener(AgnettyFutureListener listener) {
        mListener = listener;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Runs once after the delay, or mScheduleTimes times (no limit if 0) on the schedule. */
    public void execute() {
        if (mIsSchedule) {
            runAt(mScheduleTrigger, mScheduleTimes);
        } else {
            runAt(mIsDelay ? mDelayTime : 0, 1);
        }
    }

    private void runAt(long delay, final int times) {
        POOL.schedule(() -> {
            if (mCancelled) {
                return;
            }
            try {
                run();
            } finally {
                if (mIsSchedule && times != 1) {
                    runAt(mScheduleInterval, times - 1);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /** No run starts and no callback is delivered after this. */
    public void cancel() {
        mCancelled = true;
    }

    /** Runs the handler's work the way every handler-driven future does, ending in one final callback. */
    protected void runHandler(AgnettyHandler handler) {
        if (mListener != null) {
            mListener.setFuture(this);
        }
        try {
            MessageEvent event = new MessageEvent();
            event.setFuture(this);
            event.setData(mData);
            handler.onExecute(event);
            if (!mFinished) {
                commitComplete(null, false);
            }
        } catch (Exception e) {
            ExceptionEvent event = new ExceptionEvent();
            event.setFuture(this);
            event.setException(e);
            handler.onException(event);
            if (!mFinished) {
                commitException(null, e, false);
            }
        } finally {
            handler.onDispose();
        }
    }

    public void commitStart(Object attach) {
        commit(0, attach, null, 0);
    }

    public void commitProgress(Object attach, int progress) {
        commit(3, attach, null, progress);
    }

    public void commitComplete(Object attach) {
        commitComplete(attach, true);
    }

    /** @param end true: no later result of this run is delivered (a scheduled future goes on ticking) */
    public void commitComplete(Object attach, boolean end) {
        mFinished = true;
        commit(1, attach, null, 0);
        mEnded = end && !mIsSchedule;
    }

    public void commitException(Object attach, Exception e) {
        commitException(attach, e, true);
    }

    public void commitException(Object attach, Exception e, boolean end) {
        mFinished = true;
        commit(2, attach, e, 0);
        mEnded = end && !mIsSchedule;
    }

    private void commit(final int type, Object attach, Exception e, int progress) {
        final AgnettyFutureListener listener = mListener;
        if (mCancelled || mEnded || listener == null) {
            return;
        }
        final AgnettyResult result = new AgnettyResult(attach, e, progress);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCancelled) {
                return;
            }
            switch (type) {
                case 0: listener.onStart(result); break;
                case 1: listener.onComplete(result); break;
                case 2: listener.onException(result); break;
                default: listener.onProgress(result);
            }
        });
    }
}
