/*
 * Tests the exit-ads flow. A local HTTP server on the port of R.string.exit_ads_url serves files
 * from the stubs/exitads folder. LauncherActivity downloads them into a config file on external
 * storage. ExitActivity then must show the downloaded title and icon, open market links on a
 * click, and hand a cancelled result back so the launcher finishes. A second test checks the
 * built-in appNames and marketLinks when no file exists. A third runs ExitAdLoader threads against
 * no server and against a server without icons, and expects neither run to create the config
 * folders.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    /**
     * The first test expects this file after the download; the last test expects its grandparent
     * folder never to be created.
     */
    private final File config = new File(Environment.getExternalStorageDirectory(),
            ".Visu/scripts/vs_exitAds.txt");

    /**
     * Serves stubs/exitads, the exit-ads server's stand-in, where R.string.exit_ads_url points.
     */
    private static HttpServer serve(final boolean withIcons) throws IOException {
        // Only the port is taken from the URL; the server always binds on localhost.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.exit_ads_url));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path maps onto the folder relative to the working directory, e.g. GET
            // /a/b.png reads stubs/exitads/a/b.png.
            File file = new File("stubs/exitads" + exchange.getRequestURI().getPath());
            // With withIcons false, every .png answers 404 while other files are still served.
            boolean found = file.isFile() && (withIcons || !file.getName().endsWith(".png"));
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpExchange that no body follows; 0 would instead mean a
            // chunked body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void homeFetchesTheExitAdsAndTheExitPageShowsThem() throws Exception {
        // Each test has its own external storage folder; FileProvider caches the last one's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        HttpServer server = serve(true);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Waits up to 100 × 100 ms, about ten seconds, for the background download; the loop
            // stops early once isAdReady is true.
            for (int i = 0; i < 100 && !LauncherActivity.isAdReady(); i++) Thread.sleep(100);
            assertTrue(config.exists());

            home.onBackPressed();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // The launcher opens the exit page for a result under code 40; receiveResult below
            // answers that same request.
            assertEquals(40, started.requestCode);
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
            // One second of looper time lets work the exit page posts to the main looper run
            // before its views are read.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Ocean Photo Frames",
                    ((TextView) exit.findViewById(R.id.app_title_1)).getText().toString());
            ImageView icon = (ImageView) exit.findViewById(R.id.app_image_1);
            // Pixel (1, 1) lies inside the icon, so the colour must be that of the downloaded
            // icon, not a built-in image.
            assertEquals(Color.parseColor("#e53935"),
                    ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));

            icon.performClick();
            assertEquals("market://details?id=com.example.frames.app1",
                    shadowOf(exit).getNextStartedActivity().getDataString());
            exit.findViewById(R.id.exit).performClick();
            assertTrue(exit.isFinishing());
            // A cancelled result with no data, as after the exit button, must make the launcher
            // finish too.
            shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertTrue(home.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutTheFileTheBuiltInListShows() {
        // No server runs and this test's storage has no config file, so the page must use its
        // built-in lists.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4,
                R.id.app_title_5, R.id.app_title_6};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(ExitActivity.appNames[i],
                    ((TextView) exit.findViewById(titles[i])).getText().toString());
        }
        exit.findViewById(R.id.app_image_4).performClick();
        // Index 3 goes with the fourth image, so links are ordered like the titles.
        assertEquals(ExitActivity.marketLinks[3], shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.rateus).performClick();
        assertEquals(exit.getString(R.string.app_url),
                shadowOf(exit).getNextStartedActivity().getDataString());
    }

    /**
     * No server, then a server whose icons are missing: neither writes anything.
     */
    @Test
    public void aFailedDownloadWritesNothing() throws Exception {
        // events keeps the listener calls in order, so its toString reads e.g. "[shown]".
        final List<String> events = new ArrayList<>();
        ExitAdListener listener = new ExitAdListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        };
        ExitAdLoader loader = new ExitAdLoader(RuntimeEnvironment.getApplication(), listener);
        // ExitAdLoader runs as a thread; join waits up to ten seconds. With no server the download
        // fails, and no callback may run.
        loader.start();
        loader.join(10000);
        assertTrue(events.isEmpty());

        HttpServer server = serve(false);
        try {
            loader = new ExitAdLoader(RuntimeEnvironment.getApplication(), listener);
            loader.start();
            // Second run: the text files are served but every icon answers 404.
            loader.join(10000);
        } finally {
            server.stop(0);
        }
        // onAdShown fires once over both runs and onAdDismissed never does.
        assertEquals("[shown]", events.toString());
        // The .Visu folder sits two levels above vs_exitAds.txt; its absence shows that neither
        // run created any folder.
        assertFalse(config.getParentFile().getParentFile().exists());
    }
}
