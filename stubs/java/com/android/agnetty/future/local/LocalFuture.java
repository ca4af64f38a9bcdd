/*
 * Stand-in for the agnetty library's local future: each run (each tick when scheduled) completes
 * with its data.
 */
package com.android.agnetty.future.local;

import android.content.Context;

import com.android.agnetty.core.AgnettyFuture;

public class LocalFuture extends AgnettyFuture {

    public LocalFuture(Context context) {
        super(context);
    }

    @Override
    public void run() {
        commitComplete(mData);
    }

    public static class Builder {
        private final LocalFuture mFuture;

        public Builder(Context context) {
            mFuture = new LocalFuture(context);
        }

        /**
         * @param trigger  第一次触发的时间(毫秒)
         * @param interval 每次触发的间隔(毫秒)
         * @param times    触发次数
         */
        public Builder setSchedule(int trigger, int interval, int times) {
            mFuture.mScheduleTrigger = trigger;
            mFuture.mScheduleInterval = interval;
            mFuture.mScheduleTimes = times;
            mFuture.mIsSchedule = true;
            return this;
        }

        public LocalFuture create() {
            return mFuture;
        }
    }
}
