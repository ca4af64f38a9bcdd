/*
 * Holds the settings for one request (URL, key/value properties, upload fields, two timeouts and a
 * retry count) and runs it through a handler on the Agnetty future framework. The nested Builder
 * gathers both the base scheduling fields and these request fields. Its create() copies them into
 * a new future, and its execute() also starts that future. When the future runs, it builds its
 * handler once, passes it a MessageEvent carrying the data, and then commits completion or the
 * exception unless the handler already finished the future.
 */
package com.ixrirel.judicialcontacts.future;

import android.content.Context;

import com.android.agnetty.core.AgnettyFuture;
import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyHandler;
import com.android.agnetty.core.event.ExceptionEvent;
import com.android.agnetty.core.event.MessageEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 处理业务逻辑的Future
 */

public class HttpRestFuture extends AgnettyFuture {
    /**
     * Created lazily by the first run and reused afterwards, so repeated runs share one handler
     * instance.
     */
    private HttpRestHandler mHandler;
    /**
     * Only stored and returned here; what a retry means is left to the handler that reads it.
     */
    private int mRetry;
    private String mUrl;
    private HashMap<String, String> mProperties = new HashMap<>();
    private HashMap<String, String> mUploadFields = new HashMap<>();
    private int mConnectionTimeout = 10000;
    private int mReadTimeout = 10000;

    public HttpRestFuture(Context context) {
        super(context);
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    @Override
    public String getName() {
        // Falls back to the default handler class exactly as run() does, so the name matches the
        // handler that will run; with no class set it is HttpRestDefaultHandler's full name.
        Class<? extends AgnettyHandler> handlerCls = (mHandlerCls == null) ? HttpRestDefaultHandler.class : mHandlerCls;
        return handlerCls.getName();
    }

    public HashMap<String, String> getProperties() {
        // Returns the live map, so callers' edits change what the handler later sees.
        return mProperties;
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }


    public int getRetry() {
        return mRetry;
    }

    public HashMap<String, String> getUploadFields() {
        return mUploadFields;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void run() {
        // The handler is built only once; later runs reuse it even if mHandlerCls changes.
        if (mHandler == null) {
            if (mHandlerCls == null) {
                // HttpRestDefaultHandler为默认实现
                mHandler = new HttpRestDefaultHandler(mContext);
            } else {
                try {
                    // 生成Handle实例
                    Constructor<?> constructor = mHandlerCls.getConstructor(Context.class);
                    // Builder.setHandler only accepts HttpRestHandler subclasses; a different
                    // class would fail this cast, and the failure is wrapped like the one above.
                    mHandler = (HttpRestHandler) constructor.newInstance(mContext);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // 将future对象和listener捆绑字段给listener
        if (mListener != null) {
            // Links the listener back to this future before the handler can report any result.
            mListener.setFuture(this);
        }

        try {
            // onExecute为请求过程
            MessageEvent event = new MessageEvent();
            event.setFuture(this);
            event.setData(mData);

            mHandler.onExecute(event);
            // The handler may commit its own result; a null completion is committed only if
            // mFinished shows it has not.
            if (!mFinished) {
                commitComplete(null, false);
            }
        } catch (Exception e) {
            ExceptionEvent event = new ExceptionEvent();
            event.setFuture(this);
            event.setException(e);
            // The handler sees the exception first; the future then commits it unless the handler
            // already finished it.
            mHandler.onException(event);
            if (!mFinished) {
                commitException(null, e, false);
            }
        } finally {
            // Runs after success or failure, including when onException itself throws.
            mHandler.onDispose();
        }
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setProperty(String key, String value) {
        mProperties.put(key, value);
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public void setRetry(int retry) {
        mRetry = retry;
    }

    public void setUploadFields(HashMap<String, String> uploadFields) {
        mUploadFields = uploadFields;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Mirrors the base future's fields plus the request fields. The constructor sets both timeouts
     * to 10000 and the pool to 1; everything else starts at zero, false or null.
     */
    public static class Builder {
        private Object mData;
        private AgnettyFutureListener mListener;
        private Object mTag;
        private int mPool;
        private int mDelayType;
        private int mDelayTime;
        private boolean mIsDelay;
        private int mScheduleType;
        private int mScheduleTrigger;
        private int mScheduleInterval;
        private int mScheduleTimes;
        private boolean mIsSchedule;
        private Class<? extends AgnettyHandler> mHandlerCls;
        private HashMap<String, String> mUploadFields = new HashMap<String, String>();
        private HashMap<String, String> mProperties = new HashMap<String, String>();
        private String mUrl;
        private int mConnectionTimeout;
        private int mReadTimeout;
        private int mRetry;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
            mConnectionTimeout = 10000;
            mReadTimeout = 10000;
            mPool = 1;
        }

        /**
         * 创建
         */
        public HttpRestFuture create() {
            HttpRestFuture future = new HttpRestFuture(mContext);
            future.mHandlerCls = mHandlerCls;
            future.mData = mData;
            future.mListener = mListener;
            future.mTag = mTag;

            future.mPool = mPool;
            future.mDelayType = mDelayType;
            future.mDelayTime = mDelayTime;
            future.mIsDelay = mIsDelay;
            future.mScheduleType = mScheduleType;
            future.mScheduleTrigger = mScheduleTrigger;
            future.mScheduleInterval = mScheduleInterval;
            future.mScheduleTimes = mScheduleTimes;
            future.mIsSchedule = mIsSchedule;

            // 下面字段为该子类独有
            future.mUrl = mUrl;
            future.mConnectionTimeout = mConnectionTimeout;
            future.mReadTimeout = mReadTimeout;
            // The maps are handed over by reference, not copied, so two futures created from one
            // builder share the same properties and upload fields.
            future.mUploadFields = mUploadFields;

            future.mProperties = mProperties;
            future.mRetry = mRetry;
            return future;
        }

        public HttpRestFuture execute() {
            HttpRestFuture future = create();
            future.execute();
            return future;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            mConnectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setData(Object data) {
            mData = data;
            return this;
        }

        public Builder setDelay(int second) {
            // Uses delay type 0.
            setDelay(0, second);
            return this;
        }

        public Builder setDelay(int delayType, int second) {
            mIsSchedule = false;
            // Scheduling is cleared first so delay and schedule never both stay on. Only types 0
            // to 3 with non-negative seconds enable the delay; for example setDelay(5, 10) sets
            // mIsDelay false and keeps the earlier type and time.
            if (second >= 0 && (delayType == 0 || delayType == 1
                    || delayType == 2 || delayType == 3)) {
                mDelayType = delayType;
                mDelayTime = second;
                mIsDelay = true;
            } else {
                mIsDelay = false;
            }
            return this;
        }

        public Builder setHandler(Class<? extends HttpRestHandler> handlerCls) {
            mHandlerCls = handlerCls;
            return this;
        }

        public Builder setListener(AgnettyFutureListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setPool(int pool) {
            mPool = pool;
            return this;
        }

        public Builder setProperty(String key, String value) {
            // Adds to the builder's own map, which create() later hands to the future.
            mProperties.put(key, value);
            return this;
        }

        /**
         * 设置定时任务
         *
         * @param trigger   第一次触发的时间
         * @param interval  每次触发的间隔
         * @param scheduled 触发次数
         */
        public Builder setSchedule(int trigger, int interval, int scheduled) {
            // Uses schedule type 0.
            setSchedule(0, trigger, interval, scheduled);
            return this;
        }

        public Builder setSchedule(int scheduleType, int trigger, int interval, int scheduled) {
            mIsDelay = false;
            // The delay is cleared first; the arguments must then pass these checks. For example
            // setSchedule(0, 0, 0, 3) fails on interval 0, leaving both delay and schedule off.
            // The trigger count is not checked.
            if (trigger >= 0 && interval > 0 && (scheduleType == 0 || scheduleType == 1
                    || scheduleType == 2 || scheduleType == 3)) {
                mScheduleType = scheduleType;
                mScheduleTrigger = trigger;
                mScheduleInterval = interval;
                mScheduleTimes = scheduled;
                mIsSchedule = true;
            } else {
                mIsSchedule = false;
            }
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }


        public Builder setRetry(int retry) {
            mRetry = retry;
            return this;
        }

        public Builder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder setUploadFields(HashMap<String, String> uploadFields) {
            // Replaces the whole map, dropping any fields set before on the builder.
            mUploadFields = uploadFields;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }
    }
}
