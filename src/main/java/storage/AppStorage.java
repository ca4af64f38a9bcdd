/*
 * Stores the application context in a static field so later callers can get the files folder
 * without a Context. init must run before getDir, otherwise the context is null.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * The app's private files folder, reachable without a Context once StartupManager has run.
 */
public class AppStorage {

    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept rather than the given one, so a passed activity is not
        // held for the whole process.
        appContext = context.getApplicationContext();
    }

    public static File getDir() {
        return appContext.getFilesDir();
    }
}
