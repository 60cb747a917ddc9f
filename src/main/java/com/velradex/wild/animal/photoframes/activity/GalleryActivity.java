/*
 * Lets the user pick a photo from the gallery or take one with the camera, then opens MainActivity
 * with the image's file path and a source code (1 for gallery, 2 for camera) under the "isfrom"
 * extra. Each button tap stores an option code in clickedOption and plays a shared scale
 * animation. When that animation ends, the code is turned into pendingPermissionAction and a
 * storage permission check. The picker or camera opens either at once, through the listener, or
 * later from onRequestPermissionsResult. Results return to onActivityResult under request codes 1
 * and 2, while a native ad loaded in onCreate fills a placeholder frame.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;
import com.velradex.wild.animal.photoframes.ads.NetworkUtils;
import com.velradex.wild.animal.photoframes.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

    private ImageButton galleryButton, cameraButton;
    private LinearLayout cameraLayout, galleryLayout;
    /**
     * cameraLayoutAnimation only starts once galleryLayoutAnimation ends, and buttonAnimation is
     * shared by both buttons.
     */
    private Animation cameraLayoutAnimation, galleryLayoutAnimation, buttonAnimation;
    /**
     * Set on a background thread from the picker result, then used for the path query.
     */
    private Uri selectedUri;
    /**
     * Read once in onCreate; openCamera does nothing unless at least one of these is true.
     */
    boolean hasFrontCamera, hasCamera;
    /**
     * 1 for a gallery pick, 2 for a camera capture; it is passed on to MainActivity as "isfrom".
     */
    private int sourceType;
    /**
     * Filled by the background media query and read in onPostExecute; it stays null if no pick has
     * ever produced a path.
     */
    private String selectedImagePath;
    /**
     * 6 for the gallery button, 7 for the camera button; it is written before the button animation
     * starts and read when the animation ends.
     */
    private int clickedOption;
    // 1 = open gallery, 2 = open camera once the permission is granted
    private int pendingPermissionAction;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the gallery loading task.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatins_activity);
        // The loading text is shown only when a network is available, since no ad can arrive
        // without one.
        if (NetworkUtils.isNetworkConnected(GalleryActivity.this)) {
            this.findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
        }
        // The ad request starts before the rest of the screen is wired; the loaded ad later
        // replaces the placeholder's children.
        loadAds((FrameLayout) this
                .findViewById(R.id.popup_adplaceholder));
        galleryButton = (ImageButton) this.findViewById(R.id.images);
        cameraButton = (ImageButton) this.findViewById(R.id.images1);
        cameraLayout = (LinearLayout) this.findViewById(R.id.cameralay);
        galleryLayout = (LinearLayout) this.findViewById(R.id.gallerylay);

        // Camera features are checked once here rather than on each tap.
        PackageManager pm = getApplicationContext().getPackageManager();
        hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        cameraLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left1);
        galleryLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);


        galleryLayout.setVisibility(View.VISIBLE);
        galleryLayout.startAnimation(galleryLayoutAnimation);

        // Setting the listener just after startAnimation still works, because the animation runs
        // on later frames and the listener is only consulted when it ends.
        galleryLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The camera row stays hidden until the gallery row's animation finishes, so the
                // two rows appear one after the other.
                cameraLayout.setVisibility(View.VISIBLE);
                cameraLayout.startAnimation(cameraLayoutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any other value, such as the initial 0, does nothing.
                switch (clickedOption) {
                    case 6:
                        // Recorded before the check so that, if a permission request is needed,
                        // onRequestPermissionsResult knows which action to resume.
                        pendingPermissionAction = 1;

                        PermissionHelper.checkStoragePermission(GalleryActivity.this, new PermissionHelper.NoPermissionListener() {
                            @Override
                            public void onNoPermissionNeeded() {
                                openGallery();
                            }
                        });
                        break;
                    case 7:
                        pendingPermissionAction = 2;

                        // The camera path also checks storage, because the photo is written under
                        // external storage; no camera permission check is made here.
                        PermissionHelper.checkStoragePermission(GalleryActivity.this, new PermissionHelper.NoPermissionListener() {
                            @Override
                            public void onNoPermissionNeeded() {
                                openCamera();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the other button is tapped before the animation ends, clickedOption is
                // overwritten and the end handler acts on the later choice.
                clickedOption = 6;
                galleryButton.startAnimation(buttonAnimation);


            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickedOption = 7;
                cameraButton.startAnimation(buttonAnimation);
            }
        });
    }

    /**
     * Starts the capture intent with request code 2, asking the camera app to write the photo to
     * temp.jpg in a folder named after AppConstants.appTitle.
     */
    private void openCamera() {

        if (hasFrontCamera || hasCamera) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir,
                    f;
            try {
                dir = new File(
                        Environment.getExternalStorageDirectory().toString()
                                + "/" + AppConstants.appTitle + "/");
                dir.mkdirs();
                // The fixed name means each capture overwrites the previous one; onActivityResult
                // searches for this same name.
                f = new File(dir, "temp.jpg");
                cameraIntent
                        .putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(GalleryActivity.this,
                                        getString(R.string.provider),
                                        f) : Uri.fromFile(f));
            } catch (Exception e) {
                // If the file or URI can't be built, the camera is not started, since it would
                // have nowhere to write the photo.
                e.printStackTrace();
                return;
            }

            startActivityForResult(cameraIntent, 2);

        }
    }

    /**
     * Opens the system image picker; its result comes back under request code 1.
     */
    private void openGallery() {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        startActivityForResult(galleryIntent, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission result parsing is delegated to PermissionHelper; only the storage grant
        // triggers any action here.
        PermissionHelper.onRequestPermissionsResult(GalleryActivity.this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> granted) {
            }

            @Override
            public void onStorageGranted() {
                // A value of 1 opens the gallery; any other value, 2 or the initial 0, opens the
                // camera.
                if (pendingPermissionAction == 1) {
                    openGallery();
                } else {
                    openCamera();
                }
            }

            @Override
            public void onCameraGranted() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, so the user stays on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Set on the main thread before the task starts, so onPostExecute reads the
                    // right source.
                    sourceType = 1;
                    // The path lookup runs in doInBackground, while the progress dialog and
                    // navigation run on the UI thread in onPreExecute and onPostExecute.
                    AsyncTask<String, Void, String> loadImage = new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            selectedUri = data.getData();
                            // The DATA column holds the image's file system path, which is what
                            // MainActivity is given.
                            String[] projection = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedUri, projection, null, null, null);

                            // If the query returns no cursor, no row or no path column,
                            // selectedImagePath keeps its earlier value, which is null before any
                            // successful pick.
                            if (cursor != null) {
                                try {
                                    // getColumnIndex returns -1 when the column is missing, which
                                    // the check below guards.
                                    int columnIndex = cursor.getColumnIndex(projection[0]);
                                    if (cursor.moveToFirst() && columnIndex >= 0) {
                                        selectedImagePath = cursor.getString(columnIndex);
                                    }
                                } finally {
                                    // Closing in finally releases the cursor even if reading the
                                    // row throws.
                                    cursor.close();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            // A new dialog is built for each pick and kept in the field so
                            // onPostExecute can dismiss it.
                            progressDialog = new Dialog(GalleryActivity.this);
                            LayoutInflater inflater = (LayoutInflater) GalleryActivity.this
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View progressView = inflater.inflate(R.layout.custom_progressbar, null);

                            // requestWindowFeature has to come before setContentView, or the
                            // platform throws.
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                            progressDialog.setContentView(progressView);

                            // The window is stretched to full screen with a transparent
                            // background, so only the progress layout is drawn over the activity.
                            if (progressDialog.getWindow() != null) {
                                progressDialog.getWindow()
                                        .getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                progressDialog.getWindow()
                                        .getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;

                                progressDialog.getWindow()
                                        .setGravity(Gravity.CENTER);
                                progressDialog.getWindow()
                                        .setBackgroundDrawableResource(
                                                android.R.color.transparent);
                            }
                            // The dialog cannot be cancelled by back or outside touches while the
                            // query runs.
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);


                            ((TextView) progressDialog.findViewById(R.id.textView1))
                                    .setTypeface(null, Typeface.BOLD);

                            progressDialog.show();

                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // The dialog is dismissed before the ad, so the two are never shown
                            // together.
                            progressDialog.dismiss();

                            // MainActivity is started only from onAdFinished, so navigation waits
                            // for AdManager to report that its ad is done.
                            AdManager.showAd(GalleryActivity.this, new AdManager.Callback() {
                                @Override
                                public void onAdFinished() {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // The gallery path uses the key "path", while the camera path
                                    // uses "imagePath". The value here may be null if the query
                                    // found no path.
                                    intent.putExtra("path", selectedImagePath);
                                    intent.putExtra("isfrom", sourceType);
                                    startActivity(intent);
                                }
                            });

                        }
                    };
                    // It runs with no parameters, since doInBackground reads the result intent
                    // through the captured data.
                    loadImage.execute();


                    break;

                case 2:
                    sourceType = 2;

                    // f starts as the app folder and is replaced by temp.jpg only if the loop
                    // finds it.
                    File f = new File(Environment
                            .getExternalStorageDirectory().toString()
                            + "/" + AppConstants.appTitle + "/");

                    // The loop looks for the fixed name written by openCamera in the app's
                    // directory. Without that file the user stays on this screen.
                    File[] files = f.listFiles();
                    for (File temp : files != null ? files : new File[0]) {

                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    // If the loop found nothing, f is still the folder, so isFile is false and no
                    // intent is sent.
                    if (!f.isFile()) {
                        break;
                    }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Unlike the gallery path, no ad is shown before MainActivity opens here.
                    intent.putExtra("imagePath", f.getAbsolutePath());
                    intent.putExtra("isfrom", sourceType);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Registers each asset view with the ad view, fills in text, icon, main image and rating, and
     * sizes the icon. setNativeAd is called last, after every asset is in place.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      final NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView
                .findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With inJustDecodeBounds, decodeResource only fills outWidth and outHeight, so no bitmap
        // is allocated just to read the icon's size.
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon,
                boundsOptions);
        // The multiply by 1.0 leaves the size unchanged; for example, a decoded width of 96 gives
        // a layout width of 96.
        ivlp.width = (int) (boundsOptions.outWidth * 1.0);
        ivlp.height = (int) (boundsOptions.outHeight * 1.0);
        adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(ivlp);
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
                .getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        // The call-to-action button is forced visible, whatever its layout default.
        adView.getCallToActionView().setVisibility(View.VISIBLE);

        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
                .getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
                .getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // INVISIBLE hides a missing rating but keeps its space, so the layout does not shift.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        final RelativeLayout nativeImageLayout = (RelativeLayout) adView
                .findViewById(R.id.nativeImage);
        // The runnable is posted so it runs after layout, when the container's measured height is
        // known; the image is then capped to that height.
        nativeImageLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = nativeImageLayout.getMeasuredHeight();
                ImageView imageView = (ImageView) adView.getImageView();
                ViewGroup.LayoutParams imgLayoutParam = imageView
                        .getLayoutParams();
                imgLayoutParam.height = height;
                imageView.setLayoutParams(imgLayoutParam);
                imageView.setMaxHeight(height);
            }
        });

        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * One AdLoader is built for both app install and content ads. Whichever format loads replaces
     * the placeholder's children, and without a failure listener the placeholder is left as it was
     * if no ad loads.
     */
    private void loadAds(final FrameLayout adPlaceholder) {

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                getString(R.string.admob_content_unit_id));

        // Listener called when an app install ad is loaded.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Show the ad.
                View appInstallLayout = getLayoutInflater()
                        .inflate(
                                R.layout.native_wall_ad_app_install_popup,
                                null);


                NativeAppInstallAdView adView = (NativeAppInstallAdView) appInstallLayout
                        .findViewById(R.id.ad);
                populateAppInstallAd(ad, adView);
                // Old children are removed first so only one ad layout is ever shown in the frame.
                adPlaceholder.removeAllViews();

                adPlaceholder.addView(appInstallLayout);


                adPlaceholder.invalidate();

            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

                View contentLayout = getLayoutInflater().inflate(
                        R.layout.native_wall_content_ads, null);

                NativeContentAdView adView = (NativeContentAdView) contentLayout
                        .findViewById(R.id.ad);
                populateContentAd(ad, adView);

                adPlaceholder.removeAllViews();

                adPlaceholder.addView(contentLayout);

                adPlaceholder.invalidate();
            }
        });


        AdLoader adLoader = builder.build();


        // The test device ID comes from a string resource, so requests from that device are marked
        // as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(this.getString(R.string.test_device))
                .build();

        adLoader.loadAd(adRequest);
    }

    /**
     * Fills a content ad the same way as populateAppInstallAd, with a logo in place of the app
     * icon and rating.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   final NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));


        RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon,
                boundsOptions);
        // As with the app icon, the logo view takes the pixel size read from mainicon's bounds.
        ivlp.width = (int) (boundsOptions.outWidth * 1.0);
        ivlp.height = (int) (boundsOptions.outHeight * 1.0);
        adView.findViewById(R.id.contentAdsLogo).setLayoutParams(ivlp);
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd
                .getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo uses GONE, so it takes no space, unlike the rating view's INVISIBLE
        // above.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView())
                    .setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Only the first image is used; with no images the view keeps its inflated content.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(nativeContentAd
                            .getImages().get(0).getDrawable());

        }


        final RelativeLayout nativeImageLayout = (RelativeLayout) adView
                .findViewById(R.id.nativeImage);
        // Posted so the container has been measured; the image view then takes that measured
        // height.
        nativeImageLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = nativeImageLayout.getMeasuredHeight();
                ImageView imageView = (ImageView) adView.getImageView();
                ViewGroup.LayoutParams imgLayoutParam = imageView
                        .getLayoutParams();
                imgLayoutParam.height = height;
                imageView.setLayoutParams(imgLayoutParam);
                imageView.setMaxHeight(height);
            }
        });

        // Binding happens after all assets are registered and filled.
        adView.setNativeAd(nativeContentAd);

    }

}
