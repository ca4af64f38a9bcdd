/*
 * Lazily created single instance of PublicContactsSync whose three save steps, reached from the
 * HTTP listeners, run as BackgroundExecutor tasks instead of on the calling thread. Each override
 * only wraps the inherited save in a task and routes any Throwable to the default uncaught
 * exception handler. Because the saves are only queued, the categories listener decrements
 * syncingCount before its save has finished.
 */
package app.sync;

import android.content.Context;

import com.ixrirel.judicialcontacts.pojo.http.AppResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton that runs the save steps of {@link PublicContactsSync} on a background executor.
 */
public final class SafePublicContactsSync extends PublicContactsSync {

    private static SafePublicContactsSync instance = null;

    private Context appContext;

    private SafePublicContactsSync(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Both this class and its superclass keep the application context, not the context passed in.
     */
    public static SafePublicContactsSync getInstance(Context context) {
        if (instance == null) {
            // The value returned by replaceNotifier is passed back after construction, so the notifier
            // in place before is restored.
            OnViewChangedNotifier rollback = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SafePublicContactsSync(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(rollback);
        }
        return instance;
    }

    private void initialize() {
    }

    @Override
    void saveBoughtRecords(final AppResponse response) {
        // A task with empty id and serial strings and zero delay. The inherited save runs inside
        // it on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SafePublicContactsSync.super.saveBoughtRecords(response);
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught exception handler, together with
                    // the thread that ran the task.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveContactCategories(final AppResponse response) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SafePublicContactsSync.super.saveContactCategories(response);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void savePublicContacts(final AppResponse response) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The inherited savePublicContacts calls syncPublicContacts, so the next page
                    // request is also sent from this background task.
                    SafePublicContactsSync.super.savePublicContacts(response);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
