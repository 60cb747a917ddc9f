/*
 * Checks when AdManager shows its interstitial and when it skips it. Each show() call registers a
 * callback that records the thread it ran on, drains the main looper, then waits up to five
 * seconds for that record. A main-thread record means the ad was shown and closed. Any other
 * thread means the call was skipped. The first test moves the looper clock forward to check the
 * one-minute gap between shows, and both tests call AdManager.reset() before anything else.
 */
package com.velradex.wild.animal.photoframes.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * The capacity is one, so a second callback before the queue is drained makes add throw
     * IllegalStateException, and a duplicate callback fails the test.
     */
    private final BlockingQueue<Thread> callbacks = new ArrayBlockingQueue<>(1);

    /**
     * Shows the ad if it's due and returns the thread its callback ran on: the main thread when
     * the ad was shown (it closes there), another one when it was skipped.
     */
    private Thread show(Context context) throws InterruptedException {
        AdManager.showAd(context, new AdManager.Callback() {
            @Override
            public void onAdFinished() {
                callbacks.add(Thread.currentThread());
            }
        });
        // Idling runs tasks already posted to the main looper, such as the ad's close callback,
        // before the poll starts waiting.
        shadowOf(getMainLooper()).idle();
        // poll gives null after five seconds with no callback, which the second test checks
        // against.
        return callbacks.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void theFirstCallShowsTheAdThenAtMostOnceAMinute() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.reset();
        AdManager.initAds(context);
        Thread main = getMainLooper().getThread();

        assertEquals(main, show(context));
        // The reload after the close fails: no second call back.
        InterstitialAd ad = ReflectionHelpers.getStaticField(AdManager.class, "interstitial");
        // The listener is invoked directly to fake the failed reload; the names "interstitial" and
        // "listener" must match the private fields, or reflection throws.
        ReflectionHelpers.<AdListener>getField(ad, "listener").onAdFailedToLoad(0);
        assertTrue(callbacks.isEmpty());
        // The clock has not moved since the first show, so this call must take the skip path.
        assertEquals("too soon", false, show(context) == main);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("too soon", false, show(context) == main);
        // 30 s plus 31 s makes 61 s since the first show, past the minute, while 30 s alone was
        // still too soon.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(main, show(context));
    }

    @Test
    public void withoutALoadedAdTheCallbackStillRuns() throws Exception {
        AdManager.reset();
        // No initAds here, so nothing is loaded, yet the callback must still arrive within the
        // poll's five seconds.
        assertEquals(false, show(RuntimeEnvironment.getApplication()) == null);
    }
}
