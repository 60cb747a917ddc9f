/*
 * Checks the share screen for an exported GIF: Save copies it into the app folder under a name
 * carrying the stored frame index, sharing goes to one messaging package through a FileProvider
 * URI, and leaving by home or back cleans up. setUp writes a fresh temp.gif and stores frame index
 * 3 before each screen is built, so every test starts from the same files and preferences. gif()
 * is also used by WallpaperCreationsTest to create saved GIFs.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;
import com.velradex.wild.animal.photoframes.imaging.GifEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * The export's fixed temporary GIF under appTitle/.temp; the share screen is given its path.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(),
            AppConstants.appTitle + "/.temp/temp.gif");
    private ActivityController<Share_Image_Activity> controller;
    private Share_Image_Activity share;

    /**
     * Writes a one-frame GIF, as the editor's export does.
     */
    static void gif(File file) throws Exception {
        // Creates the parent folders first, since a test's fresh storage has none.
        file.getParentFile().mkdirs();
        // A 40x40 solid green frame, the only one, written through the app's GifEncoder in the
        // order start, addFrame, finish.
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            encoder.addFrame(frame);
            encoder.finish();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test has its own external storage folder; FileProvider caches the last one's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        AdManager.reset();
        AdManager.initAds(RuntimeEnvironment.getApplication());
        gif(temp);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(SecondActivity.framePosKey, 3).commit();
        controller = Robolectric.buildActivity(Share_Image_Activity.class,
                new Intent().putExtra("path_2", temp.getPath())).setup();
        share = controller.get();
    }

    private void click(int id) {
        share.findViewById(id).performClick();
        // One second of looper time runs any delayed work the click posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void saveThenShareAndTheTempGifGoesWithTheScreen() {
        // The GIF is shown as an animated GifDrawable.
        assertTrue(((ImageView) share.findViewById(R.id.share_imageview)).getDrawable() instanceof GifDrawable);
        click(R.id.whatsapp);
        // Sharing before saving only shows a toast.
        assertEquals("Please save the image first", ShadowToast.getTextOfLatestToast());

        click(R.id.save);
        assertEquals("Animation saved successfully", ShadowToast.getTextOfLatestToast());
        // Saved files land in the app folder, the parent of .temp, named wildanimal_ followed by
        // the frame index 3 and an underscore.
        File[] saved = temp.getParentFile().getParentFile().listFiles((dir, name) -> name.startsWith("wildanimal_3_"));
        assertEquals(1, saved.length);
        // The same byte length as temp.gif, a straight copy.
        assertEquals(temp.length(), saved[0].length());
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        click(R.id.save);
        // A second save is refused.
        assertEquals("Already saved..!", ShadowToast.getTextOfLatestToast());

        click(R.id.whatsapp);
        // Until the package is installed, the share button only shows a toast.
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Robolectric's package manager now reports the package, so the check before sharing
        // passes.
        shadowOf(share.getPackageManager()).installPackage(whatsApp);
        click(R.id.whatsapp);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose authority is the provider string resource; this is why
        // setUp clears FileProvider's cache.
        assertEquals(share.getString(R.string.provider), stream.getAuthority());

        click(R.id.home);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to the launcher with CLEAR_TOP, dropping the screens above it, and closes
        // the share screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
        controller.destroy();
        // Destroying the screen deletes the temporary GIF.
        assertFalse(temp.exists());
    }

    @Test
    public void withoutAPathTheScreenStillGoesCleanly() {
        // No path_2 extra, and isfrom false.
        Robolectric.buildActivity(Share_Image_Activity.class, new Intent().putExtra("isfrom", false))
                .setup().destroy();
        // With no path given, destroying leaves the temp file from setUp in place.
        assertTrue(temp.exists());
    }

    @Test
    public void backShowsTheInterstitialAndCloses() {
        // Set so the test can see that back clears it.
        MainActivity.isShareOpen = true;
        share.onBackPressed();
        // Back first shows the interstitial, so the screen is not closed yet.
        assertFalse(share.isFinishing());
        shadowOf(getMainLooper()).idle();
        // After idling, the screen has closed and the flag is cleared.
        assertTrue(share.isFinishing());
        assertFalse(MainActivity.isShareOpen);
    }
}
