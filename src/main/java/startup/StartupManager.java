/*
 * Holds one shared instance whose init hands the context to AppStorage. A repeated call only
 * stores the same application context again.
 */
package startup;

import android.content.Context;

import storage.AppStorage;

/**
 * Startup work for every process of the app: cheap and safe to repeat.
 */
public class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AppStorage.init(context);
    }
}
