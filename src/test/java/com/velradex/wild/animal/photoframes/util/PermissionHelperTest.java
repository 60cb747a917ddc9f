/*
 * Tests PermissionHelper against Robolectric's permission shadows. rationale() sets the answer to
 * shouldShowRequestPermissionRationale, grantPermissions marks permissions as held, and the
 * activity's last request shows what the helper asked for. Results are fed back by calling
 * onRequestPermissionsResult by hand, with request code 34 for initialize's batch or 33 for
 * storage, and grant codes 0 (granted) or -1 (denied). The callback records which method ran in
 * calls. Dialog and toast shadows check the prompts shown to the user.
 */
package com.velradex.wild.animal.photoframes.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh activity and an
     * empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Each method appends a tag, so calls.toString() shows which ran and in what order, e.g.
     * "[batch [READ]]".
     */
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onStorageGranted() {
            calls.add("storage");
        }

        @Override
        public void onCameraGranted() {
            calls.add("camera");
        }

        @Override
        public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> granted) {
            calls.add("batch " + granted);
        }
    };

    private void rationale(String permission, boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    @Test
    public void afterTheFirstRunOnlyPermissionsWithARationaleAreAskedAgain() {
        // First run with nothing granted: the batch holds CAMERA and READ, but not WRITE.
        PermissionHelper.initialize(activity, "Frames");
        assertArrayEquals(new String[]{CAMERA, READ},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Second run: only READ now has a rationale, so it is the only one asked again.
        rationale(READ, true);
        PermissionHelper.initialize(activity, "Frames");
        assertArrayEquals(new String[]{READ},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // READ and WRITE are now held and CAMERA has no rationale; the last request is still just
        // READ, so CAMERA was not asked for.
        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        rationale(CAMERA, false);
        PermissionHelper.initialize(activity, "Frames");
        assertArrayEquals(new String[]{READ},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theBatchResultReportsTheGrantedPermissions() {
        PermissionHelper.initialize(activity, "Frames");
        // Empty arrays, as Android sends when a request is cancelled, give false and call no
        // callback method.
        assertFalse(PermissionHelper.onRequestPermissionsResult(activity, 34,
                new String[0], new int[0], callback));
        // CAMERA is denied (-1) and READ granted (0), so the method returns true and the batch
        // lists only READ.
        assertTrue(PermissionHelper.onRequestPermissionsResult(activity, 34,
                new String[]{CAMERA, READ}, new int[]{-1, 0}, callback));
        assertEquals("[batch [READ]]", calls.toString());
    }

    @Test
    public void storageAlreadyGrantedNeedsNoRequest() {
        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        PermissionHelper.checkStoragePermission(activity, new PermissionHelper.NoPermissionListener() {
            @Override
            public void onNoPermissionNeeded() {
                calls.add("none needed");
            }
        });
        assertEquals("[none needed]", calls.toString());
        // No request was recorded, so the listener fired without asking.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Storage not granted: a rationale dialog whose Continue asks for it; granted calls back.
     */
    @Test
    public void theRationaleDialogAsksForStorage() {
        rationale(WRITE, true);
        PermissionHelper.checkStoragePermission(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button is found by position: the content's first child, then its second child, then
        // that view's second child. Reordering the dialog layout breaks this lookup.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
        // 200 ms of looper time lets work the click posts run before the request is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new String[]{WRITE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 33 is the storage request code, apart from the 34 of initialize's batch.
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionHelper.onRequestPermissionsResult(activity, 33, new String[]{WRITE},
                new int[]{0}, callback);
        assertEquals("[storage]", calls.toString());
    }

    @Test
    public void aDenialWithARationaleOnlyToasts() {
        // No rationale when asking, but one when the denial arrives: the user may still be asked
        // again, so only a toast shows and no settings dialog.
        rationale(WRITE, false);
        PermissionHelper.checkStoragePermission(activity, null);
        rationale(WRITE, true);
        PermissionHelper.onRequestPermissionsResult(activity, 33, new String[]{WRITE},
                new int[]{-1}, callback);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("allow storage permission"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Permanently denied: no rationale, so the request goes straight out and the denial leads to
     * a dialog that opens the app's settings.
     */
    @Test
    public void aPermanentDenialOffersTheAppSettings() {
        // Without a rationale no dialog comes first. A denial that still has no rationale is
        // treated as permanent.
        rationale(WRITE, false);
        PermissionHelper.checkStoragePermission(activity, null);
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionHelper.onRequestPermissionsResult(activity, 33, new String[]{WRITE},
                new int[]{-1}, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clears earlier started activities, so the next one read is the one the button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // App details settings take a "package:" URI with the app's own package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Neither the storage callback nor the batch callback ran on the denial.
        assertTrue(calls.isEmpty());
    }
}
