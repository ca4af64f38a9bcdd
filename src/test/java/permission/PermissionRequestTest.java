/*
 * Drives PermissionRequest in a Robolectric FragmentActivity. The first request is answered
 * through onRequestPermissionsResult with one permission denied, and the subscriber must get a
 * single false. Once the shadow application grants both permissions, a second request must emit
 * true with no new answer given.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestTest {

    /** The user's answer arrives once; a permission already held is not asked again. */
    @Test
    public void emitsOnceWhetherAllAreGranted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};

        new PermissionRequest(activity).request(both).subscribe(results::add);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Replies with the request code the shadow recorded, so the answer reaches the pending
        // request.
        activity.onRequestPermissionsResult(asked.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Runs whatever was posted to the main looper before the result is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), results);

        shadowOf(activity.getApplication()).grantPermissions(both);
        new PermissionRequest(activity).request(both).subscribe(results::add);
        assertEquals(Arrays.asList(false, true), results);
    }
}
