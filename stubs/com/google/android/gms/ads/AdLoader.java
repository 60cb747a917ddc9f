/*
 * Each load posts a fixed test ad to the main looper instead of requesting one, alternating
 * install and content ads through the static loads counter when both listeners are set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

/**
 * Stand-in for the ad service's native ad loader: each load delivers one test ad on the main
 * thread, install and content ads in turn. The install ad has an icon and a rating, the content
 * ad no logo, so both branches of the app's ad code run.
 */
public class AdLoader {

    private static int loads;

    private final Context context;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    AdLoader(Builder builder) {
        context = builder.context;
        installListener = builder.installListener;
        contentListener = builder.contentListener;
    }

    public void loadAd(AdRequest request) {
        final boolean install = contentListener == null
                || (installListener != null && loads++ % 2 == 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAd.Image image = new NativeAd.Image(context, solid(Color.rgb(255, 193, 7)));
                if (install) {
                    installListener.onAppInstallAdLoaded(new NativeAppInstallAd("Test install ad",
                            "An app to try", "Install",
                            new NativeAd.Image(context, solid(Color.rgb(33, 150, 243))),
                            Collections.singletonList(image), 4.5));
                } else {
                    contentListener.onContentAdLoaded(new NativeContentAd("Test content ad",
                            "Something to read", "Open", null, Collections.singletonList(image)));
                }
            }
        });
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static class Builder {
        private final Context context;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * The listener is dropped, so no load failure is ever reported, while the real builder
         * registers it.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
