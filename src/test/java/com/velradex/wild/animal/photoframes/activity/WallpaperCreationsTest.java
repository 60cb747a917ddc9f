/*
 * Checks the saved-creations gallery: it lists the GIFs in the app folder, shows an empty view and
 * a toast when there are none, and opens a chosen GIF in the share screen for a result. Deleting
 * there removes the file and returns RESULT_OK, after which the gallery rereads the folder. The
 * list must also be current in a gallery recreated while the share screen was open. Both storage
 * permissions are granted in setUp.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCreationsTest {

    /**
     * The app folder on external storage, where the gallery lists saved GIFs from.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle);

    @Before
    public void setUp() {
        AdManager.reset();
        // Grants both storage permissions up front so the gallery's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void withNoSavedGifsTheEmptyViewShows() {
        // No GIFs were written in this test, so the folder is empty.
        WallpaperCreations creations = Robolectric.buildActivity(WallpaperCreations.class).setup().get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.no_images).getVisibility());
        assertEquals("You have not saved any Images to show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSavedGifsAreListedAndDeleteDropsOne() throws Exception {
        // Two GIFs named as the share screen saves them: wildanimal_, a frame index, an underscore
        // and a number.
        ShareImageActivityTest.gif(new File(folder, "wildanimal_0_1.gif"));
        ShareImageActivityTest.gif(new File(folder, "wildanimal_2_7.gif"));
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.n_creations_img).performClick();
        // Lets the launcher's delayed work after the click, including starting the gallery, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(home).getNextStartedActivity();

        // The controller is kept so the gallery can be recreated later.
        ActivityController<WallpaperCreations> controller = Robolectric.buildActivity(WallpaperCreations.class, started).setup();
        WallpaperCreations creations = controller.get();
        GridView grid = (GridView) creations.findViewById(R.id.gif_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        AdView banner = (AdView) creations.findViewById(R.id.adView);
        // The banner's first child shows the test ad's text.
        assertEquals("Test ad", ((TextView) banner.getChildAt(0)).getText().toString());

        AdManager.reset();
        AdManager.initAds(creations);
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult open = shadowOf(creations).getNextStartedActivityForResult();
        // isfrom true marks the GIF as already saved, and the share screen then hides Save.
        assertTrue(open.intent.getBooleanExtra("isfrom", false));
        File shown = new File(open.intent.getStringExtra("path_2"));

        Share_Image_Activity share = Robolectric.buildActivity(Share_Image_Activity.class, open.intent).setup().get();
        assertEquals(View.GONE, share.findViewById(R.id.save).getVisibility());
        share.findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Delete asks for confirmation; Yes in the latest dialog removes the file, closes the
        // share screen and sets RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(shown.exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // RESULT_OK makes the gallery reread the folder, leaving one GIF.
        shadowOf(creations).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());

        // Created anew while the share screen deleted the other one: its list is read after that.
        for (File gif : folder.listFiles()) gif.delete();
        creations = controller.recreate().get();
        // The result goes to the recreated instance, which reads the now empty folder and shows
        // the empty view.
        shadowOf(creations).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.no_images).getVisibility());
    }
}
