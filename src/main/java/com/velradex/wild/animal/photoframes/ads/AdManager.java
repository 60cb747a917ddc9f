/*
 * Gates interstitial ads behind a count of closed ads and a one-minute cooldown timer, all kept in
 * static state shared by every caller. initAds must run first: it builds the timer, the request
 * and the interstitial, and starts the first load. showAd lets one ad through before any has been
 * closed, and after that only once the timer has run a full minute. When no ad is shown, a
 * non-null callback still runs, so callers can carry on either way. After a close or a failed
 * load, the listener reloads the same request if the network is up, and reset returns everything
 * to the starting state.
 */
package com.velradex.wild.animal.photoframes.ads;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.wild.animal.photoframes.R;

public class AdManager {

    /**
     * Counts closed interstitials; zero means the first ad has not been closed yet, which is the
     * only state where showAd ignores the cooldown.
     */
    private static int shownCount = 0;
    private static boolean cooledDown = false;
    private static CountDownTimer timer;
    private static InterstitialAd interstitial;
    private static AdRequest adRequest;

    public interface Callback{
        void onAdFinished();
    }


    public static void initAds(Context context){

        // Ticks every 50 ms for 60 s. cooledDown stays false while it runs and becomes true only
        // once the full minute ends.
        timer = new CountDownTimer(60000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                cooledDown = false;
            }

            @Override
            public void onFinish() {
                cooledDown = true;
            }
        };

        adRequest = new AdRequest.Builder()
                .addTestDevice(context.getString(R.string.test_device))
                .build();
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.wall_id));
        interstitial.loadAd(adRequest);


    }

    public static void showAd(final Context context, final Callback callback){

        // Example: at start shownCount is 0 and cooledDown is false, so the first test passes.
        // After a close, shownCount is 1 and the timer restarts, so both tests fail until onFinish
        // sets cooledDown a minute later.
        if((!cooledDown && shownCount==0) || (cooledDown && shownCount>0)) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.setAdListener(new AdListener() {
                    // The reload uses this listener too: once the ad has closed, a failed reload
                    // must not call back a second time.
                    boolean closed;

                    @Override
                    public void onAdClosed() {
                        closed = true;
                        shownCount++;
                        // Restarting clears cooledDown on the next tick, which blocks shows for
                        // another minute.
                        timer.start();
                        // With no network the ad stays unloaded, and later showAd calls take the
                        // not-loaded branch and run the callback straight away.
                        if (NetworkUtils.isNetworkConnected(context))
                            interstitial.loadAd(adRequest);
                        if (callback != null)
                            callback.onAdFinished();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Each failed load issues another load while connected, and the same
                        // applies to failures of the reload started in onAdClosed.
                        if (NetworkUtils.isNetworkConnected(context))
                            interstitial.loadAd(adRequest);
                        if (callback != null && !closed)
                            callback.onAdFinished();
                    }
                });
                interstitial.show();
            } else {
                // The callback runs on a newly started thread rather than the caller's, so a
                // callback that touches views must move to the UI thread itself.
                if (callback != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdFinished();
                        }
                    }).start();
                }
            }
        }else{
            if (callback != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFinished();
                    }
                }).start();
            }
        }
    }

    /**
     * Cancelling keeps a running countdown from later setting cooledDown. With interstitial null,
     * showAd goes straight to the callback until initAds builds a new one.
     */
    public static void reset(){
        if(timer!=null) {
            timer.cancel();
        }
        interstitial = null;
        cooledDown = false;
        shownCount = 0;
    }

}
