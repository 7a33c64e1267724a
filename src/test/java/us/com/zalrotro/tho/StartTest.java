/*
 * Tests of what MainActivity does at launch: the Unity player becomes its content, the screen is
 * kept on, and PushGmService is started. The activity also asks for both storage permissions.
 * Granting them keeps the activity running, and denying them finishes it.
 */
package us.com.zalrotro.tho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsUnityKeepsScreenOnAndStartsService() {
        // No service instance exists before this launch.
        PushGmService.Instance = null;
        MainActivity activity = Jobs.launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the UnityPlayer view.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(PushGmService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launchAsksForStorageAndHandlesBothAnswers() {
        MainActivity activity = Jobs.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // Both permissions granted: a toast is shown and the activity stays.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(" Permission Allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Both denied: a toast is shown and the activity finishes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(" Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
