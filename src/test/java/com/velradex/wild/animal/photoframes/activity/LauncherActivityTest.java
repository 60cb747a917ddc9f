/*
 * Robolectric tests of the home screen. The first test resolves the launcher activity from the
 * manifest, checks its buttons, spinner animation and permission request, and renders the window
 * to a PNG. The others drive LauncherActivity directly: the more-apps button opens the developer's
 * store page, and the ad popup is cycled through two loads, checking how each ad kind is shown and
 * closed.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.velradex.wild.animal.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * The start, as Android does it: the manifest's launcher activity; writes its window to
     * target/launcher.png.
     */
    @Test
    public void startShowsHomeAndAsksForCameraAndStorage() throws Exception {
        // Restricting the intent to this package keeps other installed launchers out of the query.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // The class comes from the manifest entry, so renaming or moving the launcher does not
        // need a test change.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, main).setup().get();
        shadowOf(getMainLooper()).idle();

        // Each of the four home buttons must be on screen and carry a label.
        for (int id : new int[]{R.id.n_erase, R.id.n_creations_img, R.id.n_settings, R.id.n_moreapps}) {
            Button button = (Button) home.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
        assertTrue(home.findViewById(R.id.spin).getBackground() instanceof AnimationDrawable);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Order matters: assertArrayEquals expects camera first, then read storage.
        assertEquals(34, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE"}, request.requestedPermissions);

        View window = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.n_moreapps).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Only the developer-page path is checked, not the host or the id.
        assertTrue(next.getData().toString().contains("/store/apps/developer"));
    }

    /**
     * Each loaded ad fills the popup button; a tap opens it, and closing it, by its button or the
     * backdrop, loads the next one, install and content ads in turn.
     */
    @Test
    public void adPopupShowsTheLoadedAdAndClosingLoadsAnother() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View button = home.findViewById(R.id.popupButton);
        View container = home.findViewById(R.id.layoutContainer);
        FrameLayout holder = (FrameLayout) home.findViewById(R.id.popup_adplaceholder);
        ImageView icon = (ImageView) home.findViewById(R.id.popUpImageView);
        Set<Class<?>> kinds = new HashSet<>();
        for (int round = 0; round < 2; round++) {
            // Draining the looper delivers the pending ad load, which is what makes the popup
            // button visible.
            shadowOf(getMainLooper()).idle();
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertEquals(View.VISIBLE, container.getVisibility());
            View ad = holder.findViewById(R.id.ad);
            kinds.add(ad.getClass());
            // An install ad shows the hint and is closed with its own close button; a content ad,
            // in the else branch, keeps the animated icon, hides its logo and is closed by tapping
            // the backdrop.
            if (ad instanceof NativeAppInstallAdView) {
                assertEquals(View.VISIBLE, home.findViewById(R.id.ad_hint).getVisibility());
                assertEquals("Test install ad", ((TextView) ((NativeAppInstallAdView) ad)
                        .getHeadlineView()).getText().toString());
                ad.findViewById(R.id.close_ad_popup).performClick();
            } else {
                assertTrue(icon.getDrawable() instanceof AnimationDrawable);
                assertEquals(View.GONE, ((NativeContentAdView) ad).getLogoView().getVisibility());
                container.performClick();
            }
            // After either way of closing, the popup is hidden and its holder emptied, ready for
            // the next ad.
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0, holder.getChildCount());
        }
        // Two rounds yielding two classes means an install ad and a content ad were both shown,
        // one per round.
        assertEquals(2, kinds.size());
    }
}
