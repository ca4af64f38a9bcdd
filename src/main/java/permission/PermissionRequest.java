/*
 * Checks every requested permission first and only asks the system when one is missing. The ask
 * registers a one-shot result callback under a unique key, launches the multi-permission request
 * and returns a subject for the caller. The callback unregisters itself, emits the combined answer
 * and completes, so each call holds a registry entry only until its answer comes. Because
 * registration happens at call time rather than at creation, the launch relies on the registry
 * accepting late registrations.
 */
package permission;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import rx.subject.PublishSubject;

/**
 * Asks the user for runtime permissions. The Observable emits once, on the main thread, whether
 * all of them are granted, and completes; permissions already held are not asked again.
 */
public class PermissionRequest {

    /**
     * Shared by all instances, so every registration key is unique and two pending requests never
     * share a callback.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final ComponentActivity activity;

    public PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // Starts true and ANDs in each check. With no permissions passed it stays true, and no
        // request is shown.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        // The one-element array lets the callback, written before the launcher exists, reach it
        // once it is assigned below.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                "PermissionRequest#" + SEQUENCE.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> results) -> {
                    launcher[0].unregister();
                    // An empty result map counts as not granted. Otherwise a single false value
                    // makes the whole answer false.
                    subject.onNext(!results.isEmpty() && !results.containsValue(false));
                    subject.onComplete();
                });
        launcher[0] = request;
        request.launch(permissions);
        return subject;
    }
}
