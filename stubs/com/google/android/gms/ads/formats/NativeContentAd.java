package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for the ad service's content ad: shared assets plus an advertiser logo (may be null).
 */
public class NativeContentAd extends NativeAd {

    private final Image logo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           Image logo, List<Image> images) {
        super(headline, body, callToAction, images);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
