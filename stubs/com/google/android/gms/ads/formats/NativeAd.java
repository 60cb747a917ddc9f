/*
 * Images here wrap a given bitmap in a BitmapDrawable, whereas the real Image is abstract and
 * supplied by the SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Stand-in for the ad service's native ad: the text and image assets that both formats share.
 */
public abstract class NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<Image> images;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return images;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Context context, Bitmap bitmap) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
