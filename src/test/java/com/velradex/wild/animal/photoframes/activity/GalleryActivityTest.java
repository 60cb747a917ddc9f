/*
 * Robolectric tests of GalleryActivity's two ways into the editor. setUp builds a fresh activity
 * with camera and storage permissions and makes AsyncTask work run inline on the calling thread.
 * One test answers a gallery pick through a local provider; the other answers a camera capture
 * before and after a file exists at the requested output. Each test checks the editor intent's
 * class, extras and origin code.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * The host's media store: answers a picked image's file path, and no row for image 0.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().endsWith("/0")) cursor.addRow(new Object[]{"/storage/photos" + uri.getPath() + ".jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private GalleryActivity gallery;

    @Before
    public void setUp() {
        // Each test has its own external storage folder; FileProvider caches the last one's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Background work of AsyncTasks now runs immediately on the submitting thread, while
        // results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdManager.reset();
        AdManager.initAds(RuntimeEnvironment.getApplication());
        // The camera feature and both storage permissions are granted up front so that neither
        // button stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Runs main-thread tasks posted for up to one second after start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns null when the click started nothing for a result.
     */
    private ShadowActivity.IntentForResult click(int id) {
        gallery.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(gallery).getNextStartedActivityForResult();
    }

    @Test
    public void aPickedImageOpensTheEditorWithItsPath() {
        // Registers the fake provider under the authority used by the URIs below, so the
        // activity's query reaches MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "test.media");
        ShadowActivity.IntentForResult pick = click(R.id.images);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.media/images/7")));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());

        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/storage/photos/images/7.jpg", editor.getStringExtra("path"));
        // The pick is tagged with origin 1, and the camera path later with 2.
        assertEquals(1, editor.getIntExtra("isfrom", 0));

        // Image 0 gets an empty cursor; the test only requires the progress dialog to close.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.media/images/0")));
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCameraShotOpensTheEditorWithTheSavedPhoto() throws Exception {
        ShadowActivity.IntentForResult capture = click(R.id.images1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // Without the shot the user stays here.
        shadowOf(gallery).clearNextStartedActivities();
        // No file exists yet at the output location, and the result carries no data, so the
        // activity is expected to start nothing.
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The camera writes the shot where it was asked to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is served by the app's FileProvider named in R.string.provider.
        assertEquals(gallery.getString(R.string.provider), output.getAuthority());
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        File shot = new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle + "/temp.jpg");
        // Three bytes written through the URI show up in appTitle/temp.jpg, which proves the URI
        // maps to that file.
        assertEquals(3, shot.length());

        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The camera path passes "imagePath", a different key from the pick's "path".
        assertEquals(shot.getAbsolutePath(), editor.getStringExtra("imagePath"));
        assertEquals(2, editor.getIntExtra("isfrom", 0));
    }
}
