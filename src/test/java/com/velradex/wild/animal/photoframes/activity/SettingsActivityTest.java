/*
 * Checks the settings screen reached from the launcher: its list holds the frame choice, with a
 * summary naming the stored frame, and linked apps that open a store page. The frame row starts
 * SecondActivity for a result; checking a box there stores its index under
 * SecondActivity.framePosKey and closes it, and the summary follows the stored value. Rows are
 * built straight from the list adapters, so no layout pass is needed.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        AdManager.reset();
    }

    /**
     * Reads the summary of the preference whose key is framePosKey.
     */
    private static String summary(SettingsActivity settings) {
        return settings.findPreference(SecondActivity.framePosKey).getSummary().toString();
    }

    /**
     * Asks the adapter for a fresh row view rather than a laid-out child, so any position can be
     * inspected without scrolling.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void settingsPicksTheFrameAndLinksTheRecommendedApps() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.n_settings).performClick();
        // One second of looper time lets any delayed work from the click, including starting the
        // settings screen, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();

        ListView list = settings.getListView();
        assertEquals("Frame Selection", ((TextView) row(list, 0).findViewById(R.id.recommend_text)).getText().toString());
        assertEquals("Recommended Apps", ((TextView) row(list, 2).findViewById(R.id.recommend_text)).getText().toString());
        // Nothing is stored yet, and the summary names the same frame as the first row of the
        // chooser.
        assertEquals("Default frame:Savanna", summary(settings));
        assertEquals(1, ((FrameLayout) settings.findViewById(R.id.popup_adplaceholder)).getChildCount());

        // Row 1 is the frame preference under the header in row 0.
        list.performItemClick(row(list, 1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        SecondActivity frames = Robolectric.buildActivity(SecondActivity.class, started.intent).setup().get();
        ListView options = (ListView) frames.findViewById(R.id.custom_list);
        ListAdapter adapter = options.getAdapter();
        assertEquals(14, adapter.getCount());
        View first = row(options, 0);
        // With nothing stored, the first row is the checked one.
        assertTrue(((CheckBox) first.findViewById(R.id.custom_chk)).isChecked());
        assertEquals("Savanna", ((TextView) first.findViewById(R.id.custom_txt)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.custom_img)).getDrawable());

        ((CheckBox) row(options, 4).findViewById(R.id.custom_chk)).setChecked(true);
        // Checking row 4's box alone saved index 4 and closed the chooser, with no confirm step.
        assertTrue(frames.isFinishing());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(frames).getInt(SecondActivity.framePosKey, 0));
        // The result code is RESULT_CANCELED, yet the summary changes to row 4's frame name, so it
        // follows the stored index.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Default frame:Meadow", summary(settings));

        // Row 3 is the first linked app under the header in row 2.
        View app = row(list, 3);
        assertEquals("Romantic Love Photo Frames", ((TextView) app.findViewById(R.id.preference_title)).getText().toString());
        assertNotNull(((ImageView) app.findViewById(R.id.preference_image)).getDrawable());
        list.performItemClick(app, 3, 3);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Clicking it views a store URL whose query ends with the linked app's package id.
        assertTrue(store.getDataString().endsWith("id=com.app2game.romantic.photo.frames"));
    }

    /**
     * The stored index 0..13 names frame_1..frame_14; anything else names none.
     */
    @Test
    public void theSummaryFollowsTheStoredFrame() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Written after the screen is up, with no call into it, yet the summary shows the
        // fourteenth frame's name.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putInt(SecondActivity.framePosKey, 13).commit();
        assertEquals("Default frame:Sunset", summary(settings));
        // 20 is outside 0 to 13, so no name follows the label.
        settings.updateFrameSummary(20);
        assertEquals("Default frame:", summary(settings));
    }
}
