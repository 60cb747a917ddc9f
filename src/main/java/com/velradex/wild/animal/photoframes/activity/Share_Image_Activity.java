/*
 * Shows a GIF whose path comes from the launching intent and lets the user copy it to a public
 * folder, send it to another app, delete it, or go home. Taps on the icons only record a code in
 * shareKey or pendingAction and start a shared animation. The matching animation listener reads
 * that code when the animation ends and does the work. Sharing needs isSaved, which is set either
 * by a successful copyFile or up front when the intent's isfrom flag is true. onDestroy deletes
 * the source file and its hidden PNG sibling unless isfrom was set, and a native ad requested on
 * create replaces the placeholder's content when it arrives.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself as a preference listener in onCreate, but its onSharedPreferenceChanged is
 * empty, so preference changes have no effect on this screen.
 */
public class Share_Image_Activity extends Activity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared by the delete, home, save and set-wallpaper controls; its end listener runs the
     * action named by pendingAction.
     */
    private Animation scaleAnimation;
    SharedPreferences sharedPrefs;
    /**
     * Source GIF path from the path_2 extra; while it is null, onCreate returns early and
     * onDestroy skips deletion.
     */
    private String path;
    /**
     * Read from the preference under SecondActivity.framePosKey, with 0 as the default, and used
     * only to build the saved file name.
     */
    private int frameIndex;
    /**
     * Set from the copy result; once true, further Save taps only show a toast instead of copying
     * again.
     */
    boolean saved = false;
    /**
     * From the isfrom extra. True hides Save, shows Delete, allows sharing at once and keeps the
     * file on destroy; false keeps the file temporary and routes Back through AdManager.
     */
    private boolean isfrom = false;
    ImageView facebook, whatsapp, twitter, instagram, mail, more;
    private Animation bounceAnimation;
    /**
     * Action code for scaleAnimation's end listener: 2 confirms delete, 3 goes home, 4 saves. It
     * is never reset, but every control sets it right before starting the animation.
     */
    private int pendingAction = 0;
    /**
     * Target code for bounceAnimation's end listener: 1 to 6, one per share icon, and 0 for none.
     */
    private int shareKey = 0;
    /**
     * Holds the last package check result from cases 1, 2 and 4; cases 3 and 5 check without
     * storing it.
     */
    boolean appInstalled = false;
    /**
     * True after an app-install ad loads, false after a content ad loads.
     */
    private boolean isAppInstallAd;
    private File file;
    /**
     * Destination of the last successful copy. It stays null until Save succeeds, and getShareUri
     * falls back to path while it is null.
     */
    private File savedCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The loading text is made visible only when a network is connected; otherwise it keeps
        // its layout visibility.
        if (NetworkUtils.isNetworkConnected(this)) {
            TextView tv = (TextView) findViewById(R.id.loadingText);
            tv.setVisibility(View.VISIBLE);
        }
        FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        // The ad request starts before the path checks, so it is made even when onCreate later
        // returns early.
        loadNativeAds(adPlaceHolder);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        GifImageView imageView = (GifImageView) findViewById(R.id.share_imageview);
        CardView save = (CardView) findViewById(R.id.save);
        Bundle bundle = getIntent().getExtras();
        facebook = (ImageView) findViewById(R.id.facebook);
        whatsapp = (ImageView) findViewById(R.id.whatsapp);
        twitter = (ImageView) findViewById(R.id.twitter);
        instagram = (ImageView) findViewById(R.id.instagram);
        mail = (ImageView) findViewById(R.id.mail);
        more = (ImageView) findViewById(R.id.more);
        frameIndex = sharedPrefs.getInt(SecondActivity.framePosKey, 0);
        isfrom = bundle.getBoolean("isfrom", false);
        AppCompatImageView home = (AppCompatImageView) findViewById(R.id.home);
        LinearLayout setWallpaper = (LinearLayout) findViewById(R.id.setwallpaper_11);
        LinearLayout deleteWallpaper = (LinearLayout) findViewById(R.id.delete);
        // The set-wallpaper row is hidden in both branches; the branches differ only in Delete,
        // Save and isSaved.
        if (!isfrom) {
            setWallpaper.setVisibility(View.GONE);
            deleteWallpaper.setVisibility(View.GONE);
        } else {
            setWallpaper.setVisibility(View.GONE);
            deleteWallpaper.setVisibility(View.VISIBLE);
            // An image opened with isfrom is already kept, so sharing is allowed without a Save
            // first.
            isSaved = true;
            save.setVisibility(View.GONE);
        }

        try {
            // getString returns null when the key is absent, and the check below handles that.
            path = bundle.getString("path_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no path or no file, onCreate stops here. The GIF is not shown and no click or
        // animation listener is attached, so the icons do nothing.
        if (path == null || path.length() == 0)
            return;
        file = new File(path);
        if (!(file.exists())) {
            return;
        }
        try {
            // GifDrawable decodes from the file path. On IOException the image view stays empty,
            // but the listeners below are still set up.
            GifDrawable gifDrawable = new GifDrawable(path);
            // A loop count of 0 makes the GIF repeat without end.
            gifDrawable.setLoopCount(0);
            imageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // One bounce animation instance serves all six share icons, so a single end listener
        // handles them all and shareKey tells it which icon was tapped.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.btn_bounce);

        // Set a click listener on that View
        facebook.setOnClickListener(new View.OnClickListener() {
            // The code in this method will be executed when the
            // Facebook icon is clicked on.
            @Override
            public void onClick(View view) {
                // Start the animation
                facebook.startAnimation(bounceAnimation);
                // Setting the key after startAnimation still works, because the end callback fires
                // on a later frame, not during this call.
                shareKey = 1;
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsapp.startAnimation(bounceAnimation);
                shareKey = 2;
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitter.startAnimation(bounceAnimation);
                shareKey = 3;
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more.startAnimation(bounceAnimation);
                shareKey = 6;
            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instagram.startAnimation(bounceAnimation);
                shareKey = 4;
            }
        });
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail.startAnimation(bounceAnimation);
                shareKey = 5;
            }
        });
        // The chosen share action runs once the bounce animation has ended
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each case resets shareKey to 0 before acting, so a later end of the shared
                // animation with no new tap does nothing.
                switch (shareKey) {
                    case 1:
                        shareKey = 0;
                        if (isSaved) {
                            // The share proceeds only when the package lookup succeeds; otherwise
                            // a toast names the missing app.
                            appInstalled = isPackageInstalled("com.facebook.katana");
                            if (appInstalled) {

                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_SEND);
                                    // getShareUri gives a content URI on API 23 and up and a file
                                    // URI below that, or null if the file is gone.
                                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                    intent.setType("image/gif");
                                    intent.setPackage("com.facebook.katana");

                                    // The chooser wraps an intent already bound to one package, so
                                    // it offers at most that app.
                                    startActivity(Intent.createChooser(intent, "Share Image"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please save the image first", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        shareKey = 0;
                        if (isSaved) {
                            appInstalled = isPackageInstalled("com.whatsapp");
                            if (appInstalled) {

                                try {
                                    Uri imageUri = getShareUri();
                                    Intent imageIntent = new Intent();
                                    imageIntent.setAction(Intent.ACTION_SEND);
                                    imageIntent.setPackage("com.whatsapp");
                                    imageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    imageIntent.setType("image/gif");
                                    // The read grant lets the receiving app open the FileProvider
                                    // content URI.
                                    imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(imageIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please save the image first", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        shareKey = 0;
                        if (isSaved) {
                            if (isPackageInstalled("com.twitter.android")) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                intent.setType("image/gif");
                                intent.setPackage("com.twitter.android");
                                startActivity(Intent.createChooser(intent, "Share Image"));
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Twitter is not currently installed on your phone",
                                        Toast.LENGTH_LONG).show();
                                System.out
                                        .println("App is not currently installed on your phone");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please save the image first",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 4:
                        shareKey = 0;
                        if (isSaved) {
                            appInstalled = isPackageInstalled("com.instagram.android");
                            if (appInstalled) {
                                try {
                                    Uri imageUri = getShareUri();
                                    Intent imageIntent = new Intent();
                                    imageIntent.setAction(Intent.ACTION_SEND);
                                    imageIntent.setPackage("com.instagram.android");
                                    imageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    imageIntent.setType("image/gif");
                                    imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(imageIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please save the image first",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5:
                        shareKey = 0;
                        if (isSaved) {
                            if (isPackageInstalled("com.google.android.apps.plus")) {
                                Uri imageUri = getShareUri();
                                Intent imageIntent = new Intent();
                                imageIntent.setAction(Intent.ACTION_SEND);
                                imageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                imageIntent.setType("image/gif");
                                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageIntent.setPackage("com.google.android.apps.plus");
                                startActivity(imageIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Google Plus is not installed on your phone", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please save the image first",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 6:
                        shareKey = 0;
                        if (isSaved) {

                            // No target package is set, so the chooser lists every app that
                            // accepts image/gif.
                            Uri imageUri = getShareUri();
                            Intent imageIntent = new Intent();
                            imageIntent.setAction(Intent.ACTION_SEND);
                            imageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            imageIntent.setType("image/gif");
                            imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(imageIntent, "Sending email..."));
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please save the image first",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Kept apart from the bounce animation so share taps and action taps never overwrite each
        // other's pending code.
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dispatches on the code set by the control tapped most recently.
                switch (pendingAction) {
                    case 2:
                        // The dialog performs the delete only after the user confirms.
                        ConfirmDialog confirmDialog = new ConfirmDialog(Share_Image_Activity.this);
                        confirmDialog.show();
                        break;
                    case 3:
                        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing LauncherActivity in the
                        // task and removes activities above it, and finish then closes this one as
                        // well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case 4:
                        // saved becomes true only after a successful copy in this activity, so
                        // each visit can save once.
                        if (saved) {
                            Toast.makeText(Share_Image_Activity.this, "Already saved..!",
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            // This local file shadows the field of the same name and is rebuilt
                            // from path.
                            File file = new File(path);
                            if (file.exists()) {

                                Random random = new Random();
                                // The suffix is 0 to 9999. For example, frameIndex 3 and rand 472
                                // give "wildanimal_3_472.gif" under the external storage root's
                                // AppConstants.appTitle folder. If a name repeats, the existing
                                // file is overwritten, because FileOutputStream truncates it.
                                int rand = random.nextInt(10000);
                                String fileName = "wildanimal_"
                                        + frameIndex + "_" + rand;

                                // getExternalStorageDirectory gives the shared storage root, so
                                // the folder is outside app-private storage.
                                String destinationDir = Environment
                                        .getExternalStorageDirectory() + "/"
                                        + AppConstants.appTitle + "/";

                                File mediaStorageDir = new File(destinationDir);
                                // The mkdirs result is not checked; if the folder is missing,
                                // createNewFile below throws IOException, which is caught further
                                // down.
                                mediaStorageDir.mkdirs();

                                File destination = new File(mediaStorageDir, fileName + ".gif");

                                try {
                                    if (!destination.exists()) {
                                        destination.createNewFile();
                                    }

                                    // isSaved takes the copy result and is what allows sharing.
                                    // saved stops a second copy in this activity once one has
                                    // succeeded, and sharing then sends that copy.
                                    isSaved = copyFile(
                                            getApplicationContext(), file,
                                            destination);
                                    saved = isSaved;
                                    if (saved) {
                                        // Remembering the destination lets later shares send the
                                        // kept copy rather than the source, which onDestroy may
                                        // delete.
                                        savedCopy = destination;
                                    }
                                    // The scan URI follows the same API split as getShareUri:
                                    // FileProvider on API 23 and up, a file URI on 22 and below.
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        uri = FileProvider.getUriForFile(Share_Image_Activity.this, getString(R.string.provider), destination);
                                    } else {
                                        uri = Uri.fromFile(destination);
                                    }
                                    Intent scanIntent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            uri);
                                    // The broadcast asks the media scanner to index the new file
                                    // so gallery apps can list it. It is sent whether or not the
                                    // copy succeeded.
                                    sendBroadcast(scanIntent);

                                } catch (IOException e) {
                                    // An IOException from createNewFile or from copyFile's closes
                                    // skips the scan and leaves isSaved unchanged.
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Each of these four controls sets pendingAction before starting the shared scale
        // animation, so the end listener sees the newest code.
        setWallpaper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pendingAction = 1;
                setWallpaper.startAnimation(scaleAnimation);
            }
        });

        deleteWallpaper.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pendingAction = 2;
                deleteWallpaper.startAnimation(scaleAnimation);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pendingAction = 3;
                home.startAnimation(scaleAnimation);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 4;
                save.startAnimation(scaleAnimation);

            }
        });

    }

    boolean isSaved = false;

    /**
     * Copies file into destination in one channel transfer and returns true only if opening and
     * transferring raised no exception. On success it also shows a toast through context.
     * Exceptions while opening or transferring are caught and give false. An IOException from
     * creating the destination or from closing a channel is thrown to the caller.
     */
    public static boolean copyFile(Context context, File file, File destination) throws IOException {
        boolean result = false;
        if (!destination.exists()) {
            destination.createNewFile();
        }

        FileChannel source = null;
        FileChannel target = null;

        try {
            source = new FileInputStream(file).getChannel();
            // FileOutputStream truncates an existing destination before writing, so a repeated
            // name is overwritten, not appended to.
            target = new FileOutputStream(destination).getChannel();
            // transferFrom writes from position 0 of the target and asks for source.size bytes in
            // a single call.
            target.transferFrom(source, 0, source.size());
            result = true;
            Toast.makeText(context, "Animation saved successfully",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed in finally whatever the outcome; the null checks cover a
            // failure while opening.
            if (source != null) {
                source.close();
            }

            if (target != null) {
                target.close();
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only images opened without isfrom are treated as temporary. The source and its hidden
        // PNG sibling are removed on destroy, while a copy made by Save is kept.
        if (!isfrom && path != null) {
            deleteTempFiles(path);
        }
    }

    /**
     * Deletes the file at path and then a hidden PNG beside it that has the same base name; each
     * delete is skipped if that file is missing.
     */
    private static void deleteTempFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The pattern strips only the last extension: "frame_3.gif" becomes "frame_3", "a.b.gif"
        // becomes "a.b", and a name with no dot stays unchanged.
        String baseName = file.getName().replaceFirst("[.][^.]+$", "");

        // For "/dir/frame_3.gif" this gives "/dir/.frame_3.png"; the leading dot makes it a hidden
        // file.
        String tempPath = file.getParent() + "/." + baseName + ".png";

        File temp = new File(tempPath);
        if (temp.exists()) {
            try {
                temp.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An inner class, so its Yes handler can reach path and the enclosing activity's setResult and
     * finish.
     */
    public class ConfirmDialog extends Dialog implements View.OnClickListener {
        public Activity activity;
        public Button yes, no;

        public ConfirmDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, which is why it comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customdailogbox);
            yes = (Button) findViewById(R.id.btn_yes);
            no = (Button) findViewById(R.id.btn_no);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    // setResult and finish resolve to the enclosing activity, since Dialog
                    // declares neither. So Yes deletes the files, sets RESULT_OK as the activity
                    // result and closes the screen.
                    deleteTempFiles(path);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.btn_no:
                    dismiss();
                    break;
                default:
                    break;
            }
            // Every click ends with this dismiss, including the No branch, which has already
            // dismissed.
            dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // Without isfrom, Back goes through AdManager.showAd and the activity finishes only when
        // the callback runs; with isfrom it closes at once. Both paths clear
        // MainActivity.isShareOpen first.
        if (!isfrom) {
            AdManager.showAd(this, new AdManager.Callback() {
                @Override
                public void onAdFinished() {
                    MainActivity.isShareOpen = false;
                    finish();
                }
            });
        } else {
            MainActivity.isShareOpen = false;
            super.onBackPressed();
        }
    }

    /**
     * Empty, so the listener registered in onCreate reacts to no preference change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

    }

    /**
     * Points at the copy made by Save once there is one, else at the displayed source file.
     * Returns null if that file no longer exists, so the intent then carries a null stream.
     */
    private Uri getShareUri() {
        Uri uri = null;
        File imageFile = savedCopy != null ? savedCopy : new File(path);
        if (imageFile.exists()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(this, getString(R.string.provider), imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
        }
        return uri;
    }

    /**
     * Starts from true and turns false only on NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean found = true;
        PackageManager pm = getPackageManager();
        try {
            // The returned info is not used; all that matters is whether the call throws.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Binds each asset view to the ad view and fills the text, icon, first image and star rating.
     * It sizes the icon to the bounds of the app's own launcher icon and then calls setNativeAd so
     * the SDK uses the bound views.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(
                R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(
                adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        double logoWidth = 1.0;
        double logoHeight = 1.0;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight, without
        // allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon, options);
        // With both factors at 1.0 the icon takes the decoded size; for example, a decoded 192 by
        // 192 gives layout params of 192 by 192.
        layoutParams.width = (int) (options.outWidth * logoWidth);
        layoutParams.height = (int) (options.outHeight * logoHeight);
        adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(layoutParams);

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; with an empty list the image view keeps whatever its
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A null rating hides the bar with INVISIBLE, so the bar still takes its space in the
        // layout.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        final RelativeLayout nativeAdContainer = (RelativeLayout) adView.findViewById(R.id.nativeImage);
        // Posting defers the resize until after layout, when the container has a measured height;
        // read right away, that height could still be 0.
        nativeAdContainer.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams layoutParams = adView.getImageView().getLayoutParams();
                final int height = nativeAdContainer.getMeasuredHeight();
                ImageView mainImage = (ImageView) adView.getImageView();
                // The main image takes the container's height both as its layout height and as its
                // maximum height.
                layoutParams.height = height;
                mainImage.setLayoutParams(layoutParams);
                mainImage.setMaxHeight(height);
            }
        });

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Requests one native ad for the content unit id and accepts either the app-install or the
     * content format. The listener for the type that arrives inflates its layout, fills it and
     * replaces anything already in the placeholder.
     */
    private void loadNativeAds(final FrameLayout adPlaceHolder) {
        AdLoader adLoader = new AdLoader.Builder(getApplicationContext(),
                getString(R.string.admob_content_unit_id))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        isAppInstallAd = true;
                        final View adView = getLayoutInflater().
                                inflate(R.layout.native_wall_ad_app_install_popup, null);
                        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView.findViewById(R.id.ad);

                        populateAppInstallAd(appInstallAd, appInstallAdView);
                        adPlaceHolder.removeAllViews();
                        adPlaceHolder.addView(adView);
                        adPlaceHolder.invalidate();
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        isAppInstallAd = false;
                        // Show the content ad.
                        final View adView = getLayoutInflater().inflate(R.layout.native_wall_content_ads, null);
                        NativeContentAdView contentAdView = (NativeContentAdView) adView.findViewById(R.id.ad);
                        populateContentAd(contentAd, contentAdView);
                        adPlaceHolder.removeAllViews();
                        adPlaceHolder.addView(adView);
                        adPlaceHolder.invalidate();
                    }
                })
                .build();
        // The request registers the device id from resources as a test device.
        adLoader.loadAd(new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build());
    }

    /**
     * Follows populateAppInstallAd for content ads, but shows a logo instead of an icon and has no
     * rating. The logo view is sized to the launcher icon's bounds.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

        double logoWidth = 1.0;
        double logoHeight = 1.0;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon, options);
        layoutParams.width = (int) (options.outWidth * logoWidth);
        layoutParams.height = (int) (options.outHeight * logoHeight);
        adView.findViewById(R.id.contentAdsLogo).setLayoutParams(layoutParams);

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        NativeAd.Image logo = nativeContentAd.getLogo();

        // GONE, unlike the INVISIBLE used for the rating bar, also frees the logo's space.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        final RelativeLayout nativeAdContainer = (RelativeLayout) adView.findViewById(R.id.nativeImage);
        // The same deferred height match as in populateAppInstallAd, run once the container has
        // been measured.
        nativeAdContainer.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams layoutParams = adView.getImageView().getLayoutParams();
                final int height = nativeAdContainer.getMeasuredHeight();
                ImageView mainImage = (ImageView) adView.getImageView();
                layoutParams.height = height;
                mainImage.setLayoutParams(layoutParams);
                mainImage.setMaxHeight(height);
            }
        });

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd);

    }
}
