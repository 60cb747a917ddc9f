/*
 * Runs the launcher screen. It sets up the ad and permission helpers, starts a spinner background
 * animation, and wires four buttons. Each button records a pending action code and plays a shared
 * scale animation, and the animation's end handler runs that action. When storage permission is
 * held and a network is connected, an exit-ad loader starts, and dismissing that ad sets a static
 * ready flag. A native ad is also requested for a popup: once one loads, a pulsing button appears,
 * tapping it fills and reveals the popup, and closing the popup requests a fresh ad.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;
import com.velradex.wild.animal.photoframes.util.PermissionHelper;
import com.velradex.wild.animal.photoframes.exitpage_new.ExitActivity;
import com.velradex.wild.animal.photoframes.exitpage_new.ExitAdListener;
import com.velradex.wild.animal.photoframes.exitpage_new.ExitAdLoader;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single instance in the process; it is set true only when the exit
     * ad is dismissed and is read through isAdReady().
     */
    static boolean adReady = false;

    RelativeLayout popupLayout;
    FrameLayout adPlaceholder;
    ImageView popUpImage;
    private TextView adHint;
    private LinearLayout popupButton;
    private Animation scaleAnimation;
    Animation adScaleAnimation;

    /**
     * Action code set by the button just clicked and read when scaleAnimation ends: 1 opens the
     * gallery, 2 opens creations after an ad, 3 opens the store page, and 4 opens settings after
     * an ad. All buttons share one animation, so a second click before the end overwrites the
     * code.
     */
    private int pendingAction;

    /**
     * Guards the popup button so a second tap while the popup is shown does not inflate the ad
     * again; every close path clears it.
     */
    private boolean popupOpen = false;
    /**
     * Set by whichever native ad type loaded last, and decides whether the popup renders
     * appInstallAd or contentAd; only the field matching this flag holds the current ad.
     */
    boolean isAppInstallAd;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    ExitAdLoader exitAdLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.initAds(this);
        PermissionHelper.initialize(this, getString(R.string.app_name));
        setContentView(R.layout.launcher_activity);
        // initPopup looks up views in the content layout, so it must run after setContentView; it
        // also sends the first native ad request.
        initPopup();
        // One animation instance serves all four buttons, and its end listener rather than the
        // click performs navigation, so the press animation finishes before the screen changes.
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Run the action of the button whose click animation just ended
                switch (pendingAction) {
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // Creations and settings open only inside AdManager's finished callback,
                        // so navigation happens after any ad it shows.
                        AdManager.showAd(LauncherActivity.this, new AdManager.Callback() {
                            @Override
                            public void onAdFinished() {
                                Intent intent = new Intent(getApplicationContext(), WallpaperCreations.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        // ACTION_VIEW with this URI lets the system pick an app to show the
                        // developer's store page.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(uri);
                        startActivity(intent1);
                        break;
                    case 4:
                        AdManager.showAd(LauncherActivity.this, new AdManager.Callback() {
                            @Override
                            public void onAdFinished() {
                                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                                startActivity(intent);

                            }
                        });
                        break;
                    case 5:
                        uri = Uri.parse(getString(R.string.app_url));
                        intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(uri);
                        startActivity(intent1);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.spin);
        // The spin_animation background is cast to AnimationDrawable and started, so that resource
        // must be an animation-list.
        linearLayout.setBackgroundResource(R.drawable.spin_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) linearLayout.getBackground();
        frameAnimation.start();

        final Button photos = (Button) findViewById(R.id.n_erase);
        Button settings = (Button) findViewById(R.id.n_settings);
        Button creations = (Button) findViewById(R.id.n_creations_img);
        final Button moreApps = (Button) findViewById(R.id.n_moreapps);

        photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 1;
                photos.startAnimation(scaleAnimation);
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 3;
                moreApps.startAnimation(scaleAnimation);

            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 4;
                settings.startAnimation(scaleAnimation);
            }
        });

        creations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 2;
                creations.startAnimation(scaleAnimation);
            }
        });
        // With storage permission already held, the exit ad loads now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (!PermissionHelper.isStoragePermissionMissing(this)) {
            loadAdIfConnected();
        }
    }

    /**
     * Set after the first permission-driven load, so the two storage callbacks below cannot start
     * the exit-ad loader twice.
     */
    boolean permissionHandled =false;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // PermissionHelper decides which callback runs; both storage paths lead to the same
        // guarded load.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> granted) {
                // storageGranted becomes true when READ or WRITE was granted.
                boolean storageGranted = false;
                for (PermissionHelper.PermissionType type : granted) {
                    if (type == PermissionHelper.PermissionType.READ || type == PermissionHelper.PermissionType.WRITE) {
                        storageGranted = true;
                    }
                }
                // A grant of either READ or WRITE is enough; e.g. granted = [WRITE] loads once,
                // and a later onStorageGranted sees the flag and does nothing.
                if (storageGranted && !permissionHandled) {
                    loadAdIfConnected();
                    permissionHandled = true;
                }
            }

            @Override
            public void onStorageGranted() {
                if (!permissionHandled) {
                    loadAdIfConnected();
                    permissionHandled = true;
                }
            }

            @Override
            public void onCameraGranted() {

            }
        });

    }

    /**
     * Returns false both when there is no active network (null info) and when one exists but is
     * not connected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Without a connection the exit ad is not requested and this class does not retry, so adReady
     * stays false.
     */
    private void loadAdIfConnected() {
        if (isNetworkConnected(getApplicationContext())) {
            startExitAdLoader();
        }
    }

    private void startExitAdLoader()
    {
        ExitAdListener loaderListener = new ExitAdListener() {
            @Override
            public void onAdShown() {
                LauncherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        },500);
                    }
                });
            }

            @Override
            public void onAdDismissed() {
                // The only place adReady becomes true: after the exit ad has been shown and then
                // dismissed.
                adReady = true;
            }
        };

        // Replaces any earlier loader held in exitAdLoader with a fresh one started at once.
        exitAdLoader = new ExitAdLoader(getApplicationContext(),loaderListener);
        exitAdLoader.start();

    }

    public static boolean isAdReady() {
        return LauncherActivity.adReady;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it opens the exit screen with request code 40, and
        // onActivityResult closes this activity.
        startActivityForResult(new Intent(LauncherActivity.this, ExitActivity.class), 40);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 40 finishes the launcher whatever the result code, including
        // RESULT_CANCELED when the exit screen is left without a result.
        if (requestCode == 40) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.reset();
    }


    /**
     * Looks up the popup views, hides the popup layout, wires its open and close handlers, then
     * requests the first native ad; the popup button becomes visible and enabled only when an ad
     * arrives.
     */
    private void initPopup() {
        popupButton = (LinearLayout) findViewById(R.id.popupButton);

        adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);

        popupLayout = (RelativeLayout) findViewById(R.id.layoutContainer);
        adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
        popUpImage = (ImageView) findViewById(R.id.popUpImageView);
        adHint = (TextView) findViewById(R.id.ad_hint);

        // Tapping the container closes the popup the same way as the close button: it empties the
        // placeholder, hides the layout, resets popupOpen and requests a new ad.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupLayout.setVisibility(View.GONE);
                popupOpen = false;
                loadNativeAds();
            }
        });
        // INVISIBLE hides the popup while keeping its layout space until the popup button is
        // tapped.
        popupLayout.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!popupOpen) {
                    // The repeating pulse is cancelled, reset and cleared before the button is
                    // hidden and disabled, so it stops running on a view that is gone.
                    adScaleAnimation.cancel();
                    adScaleAnimation.reset();
                    popupButton.clearAnimation();
                    popupButton.setVisibility(View.GONE);
                    popupButton.setEnabled(false);
                    popupLayout.setVisibility(View.VISIBLE);
                    popupOpen = true;
                    if (popupLayout.getVisibility() == View.VISIBLE) {
                        // The flag picks the layout. A fresh view is inflated each time and the
                        // placeholder is emptied first, so only one ad view is attached.
                        if (isAppInstallAd) {
                            View appInstallAdLayout = getLayoutInflater()
                                    .inflate(R.layout.native_ad_app_install_popup, null);
                            // use custom layout with heading in object
                            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) appInstallAdLayout
                                    .findViewById(R.id.ad);

                            // Populate the app install ad view
                            populateAppInstallAd(appInstallAd, appInstallAdView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(appInstallAdLayout);
                        } else {
                            // Content ad
                            View contentAdLayout = getLayoutInflater().inflate(
                                    R.layout.native_content_ads, null);

                            NativeContentAdView nativeContentAdView = (NativeContentAdView) contentAdLayout
                                    .findViewById(R.id.ad);

                            // Populate Ad content
                            populateContentAd(contentAd, nativeContentAdView);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(contentAdLayout);
                        }
                    }
                }
            }
        });

        // Infinite repeat keeps the popup button pulsing until it is clicked or a newly loaded ad
        // without an image clears the animation.
        adScaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAds();
    }

    /**
     * Binds each asset view in the inflated app install layout, fills text, icon, first image and
     * star rating, and registers the ad with setNativeAd last, once all asset views are set.
     */
    private void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView appInstallAdView) {

        // Set the headline asset view
        appInstallAdView.setHeadlineView(appInstallAdView
                .findViewById(R.id.popup_appinstall_headline));

        // Set the image asset view
        appInstallAdView.setImageView(appInstallAdView
                .findViewById(R.id.popup_appinstall_image));

        // set the body asset view
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.popup_appinstall_body));

        // set the call to action asset view
        appInstallAdView.setCallToActionView(appInstallAdView
                .findViewById(R.id.popup_appinstall_call_to_action));

        // set the app icon image view
        appInstallAdView.setIconView(appInstallAdView
                .findViewById(R.id.popup_appinstall_app_icon));

        appInstallAdView.setStarRatingView(appInstallAdView
                .findViewById(R.id.appinstall_stars));

        // Initialize the close button from the popup
        View popupClose = appInstallAdView.findViewById(R.id.close_ad_popup);

        // Closing empties the placeholder, hides the popup, resets popupOpen and loads the next
        // ad, whose callback shows the popup button again.
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupLayout.setVisibility(View.GONE);
                popupOpen = false;
                loadNativeAds();
            }
        });

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds of the app icon resource are decoded, not its pixels, to size the ad
        // icon at 1.5 times that icon. For example, 96x96 becomes 144x144, and 75 becomes 112
        // because the cast truncates 112.5.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon, options);
        params.width = (int) (options.outWidth * 1.5);
        params.height = (int) (options.outHeight * 1.5);
        // These new RelativeLayout params replace the view's own, so any rules or margins the
        // layout file gave this icon are dropped.
        appInstallAdView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(params);


        // # Headline
        ((TextView) appInstallAdView.getHeadlineView()).setText(ad.getHeadline());
        // # Body
        ((TextView) appInstallAdView.getBodyView()).setText(ad.getBody());
        appInstallAdView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) appInstallAdView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(ad
                .getIcon().getDrawable());

        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown; with none, the image view keeps whatever the layout gave
        // it.
        if (images.size() > 0) {
            ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Hide the star rating when the ad has none

        if (ad.getStarRating() == null) {
            appInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) appInstallAdView.getStarRatingView()).setRating(ad.getStarRating()
                    .floatValue());
            appInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        appInstallAdView.setNativeAd(ad);
    }

    /**
     * This method returns the content ad logo as a {@link Bitmap}
     */
    private Bitmap getContentAdImage(NativeContentAd nativeContentAd) {

        // Check for an image asset.
        NativeAd.Image logo = nativeContentAd.getLogo();
        // A null result sends the load callback to the animated placeholder image; when a drawable
        // is present it is cast to BitmapDrawable.
        if (logo == null) {
            return null;
        }
        Drawable drawable = logo.getDrawable();
        if (drawable == null) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * This method returns the app install ad icon as a {@link Bitmap}
     */
    private Bitmap getAppInstallAdImage(NativeAppInstallAd appInstallAd) {

        // Check for an image asset.
        NativeAd.Image icon = appInstallAd.getIcon();
        // Same null fallback as the content ad logo, applied to the app install icon.
        if (icon == null) {
            return null;
        }
        Drawable drawable = icon.getDrawable();
        if (drawable == null) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Requests one native ad that may arrive as either an app install or a content ad. Each
     * callback records the type, then shows the ad image on the popup button with a pulse and
     * hint, or an animated placeholder when there is no image, and finally shows and enables the
     * button.
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                isAppInstallAd = true;
                Bitmap bitmap = getAppInstallAdImage(appInstallAd);
                if(bitmap != null) {
                    popUpImage.setImageBitmap(bitmap);
                    adHint.setVisibility(View.VISIBLE);
                    popupButton.startAnimation(adScaleAnimation);
                }
                else {
                    // The image drawable is cast to AnimationDrawable and started, so
                    // R.drawable.ad must be an animation-list.
                    popUpImage.setImageResource(R.drawable.ad);
                    popupButton.clearAnimation();
                    adHint.setVisibility(View.GONE);
                    AnimationDrawable frameAnimation = (AnimationDrawable) popUpImage.getDrawable();
                    frameAnimation.start();
                }
                // Kept for the popup click, which reads it while isAppInstallAd is true; contentAd
                // meanwhile still holds any older ad.
                LauncherActivity.this.appInstallAd = appInstallAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                isAppInstallAd = false;
                Bitmap bitmap = getContentAdImage(nativeContentAd);
                if(bitmap == null){
                    popupButton.clearAnimation();
                    popUpImage.setImageResource(R.drawable.ad);
                    adHint.setVisibility(View.GONE);
                    AnimationDrawable frameAnimation = (AnimationDrawable) popUpImage.getDrawable();
                    frameAnimation.start();
                }
                else {
                    popUpImage.setImageBitmap(bitmap);
                    popupButton.startAnimation(adScaleAnimation);
                    adHint.setVisibility(View.VISIBLE);
                }
                contentAd = nativeContentAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        });
        // Load failures are ignored, so the popup button stays in whatever state it had.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader nativeAd = builder.withAdListener(adListener).build();

        // The device named in the test_device string is registered as a test device on each
        // request.
        nativeAd.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());

    }


    /**
     * Does for content ads what populateAppInstallAd does: binds asset views, sizes the logo from
     * the app icon bounds, wires the close button, fills assets and registers the ad last.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon, options);
        params.width = (int) (options.outWidth * 1.5);
        params.height = (int) (options.outHeight * 1.5);
        adView.findViewById(R.id.contentAdsLogo).setLayoutParams(params);
        // Initialize the close button from the popup
        View popupClose = adView.findViewById(R.id.close_ad_content);

        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupLayout.setVisibility(View.GONE);
                popupOpen =false;
                loadNativeAds();
            }
        });
        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo removes the logo view from the layout with GONE, whereas a missing star
        // rating on app install ads only makes it INVISIBLE.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage
                    .getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images
                    .get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }
}
