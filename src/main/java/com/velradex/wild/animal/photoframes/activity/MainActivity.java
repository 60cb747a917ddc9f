package com.velradex.wild.animal.photoframes.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.CircleProgressBar;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.data.FrameData;
import com.velradex.wild.animal.photoframes.imaging.GifEncoder;
import com.velradex.wild.animal.photoframes.imaging.ImageStore;
import com.velradex.wild.animal.photoframes.views.SomeView;
import com.velradex.wild.animal.photoframes.views.StickerView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * View-sized ARGB_8888 bitmap with the decoded photo drawn centred on it, built in
     * onGlobalLayout just before CroppingActivity is started. It is static, so it outlives a
     * single instance, and onDestroy recycles it.
     */
    public static Bitmap canvasBitmap;
    /**
     * Set to true when the sticker picker (request 143) or the saved cut-out picker (request 2)
     * returns, and checked in onResume.
     */
    public static boolean edited;
    /**
     * Capture of mainLayout taken in exportAndShare on the UI thread and read by exportGif on the
     * background thread, where it is drawn over every background frame. onDestroy recycles it.
     */
    public static Bitmap screenshot;
    /**
     * Measured size of measureLayout, set in onGlobalLayout. It sizes the composed photo canvas
     * and every GIF frame, so both stay 0 until the first layout pass has run.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * True from the export task's onPreExecute until finishExport. While it is set, onBackPressed
     * returns at once, so the screen cannot be left mid-export; onCreate and onResume clear it
     * again.
     */
    public static boolean busy;
    /**
     * Outputs of computeScale, written by it and read straight after it to scale the photo. Being
     * static, they hold the result of the latest call only.
     */
    public static float scaleWidth;
    public static float scaleHeight;
    public static float screenWidthF;
    public static float screenHeightF;
    public static Animation slideDownAnim;
    /**
     * Index 0..13 of the animated background, shared by setBackgroundTheme, the thumbnail order
     * and the frame-set switch in exportGif. It is restored from preferences in onCreate and
     * written back only after an export produces a file.
     */
    public static int selectedBackground;
    /**
     * Blur radius last chosen on the feather seek bar. The OK button copies it into the active
     * sticker's feather field before the sticker is saved.
     */
    public static int featherValue = 0;
    /**
     * Photo decoded in onGlobalLayout, rotated by its EXIF angle on the camera path and then
     * scaled by computeScale. onDestroy recycles it.
     */
    public static Bitmap photoBitmap = null;
    /**
     * Which panel is open: 0 for none, or modeBackground (2), modeSticker (3) or modeFeather (4).
     * onBackPressed uses it to close that panel instead of leaving the screen.
     */
    public static int pendingMode = 0;
    public static boolean isShareOpen;
    /**
     * AnimationDrawable taken from backgroundImage's background by setBackgroundTheme. It has to
     * be fetched again after every theme change before start() is called on it, or the old
     * animation would be started.
     */
    public AnimationDrawable backgroundAnim;
    public SharedPreferences prefs;
    public Animation fadeOutAnim;
    public ImageView backgroundImage;
    public RelativeLayout mainLayout;
    public RelativeLayout measureLayout;
    public RelativeLayout backgroundLayout;
    /**
     * Resource ids of the frames of one animated background. exportGif picks one set by
     * selectedBackground and writes one GIF frame per entry, so this set gives an 8-frame GIF.
     */
    static int[] frameSet10 = {R.drawable.gif10_1, R.drawable.gif10_2, R.drawable.gif10_3, R.drawable.gif10_4, R.drawable.gif10_5, R.drawable.gif10_6, R.drawable.gif10_7, R.drawable.gif10_8};

    static int[] frameSet11 = {R.drawable.gif11_1, R.drawable.gif11_2, R.drawable.gif11_3, R.drawable.gif11_4, R.drawable.gif11_5, R.drawable.gif11_6};
    static int[] frameSet12 = {R.drawable.gif12_1, R.drawable.gif12_2, R.drawable.gif12_3, R.drawable.gif12_4, R.drawable.gif12_5, R.drawable.gif12_6, R.drawable.gif12_7, R.drawable.gif12_8};
    static int[] frameSet14 = {R.drawable.gif14_1, R.drawable.gif14_2, R.drawable.gif14_3, R.drawable.gif14_4, R.drawable.gif14_5, R.drawable.gif14_6, R.drawable.gif14_7, R.drawable.gif14_8};
    static int[] frameSet15 = {R.drawable.gif15_1, R.drawable.gif15_2, R.drawable.gif15_3, R.drawable.gif15_4, R.drawable.gif15_5, R.drawable.gif15_6, R.drawable.gif15_7, R.drawable.gif15_8};
    static int[] frameSet16 = {R.drawable.gif16_1, R.drawable.gif16_2, R.drawable.gif16_3, R.drawable.gif16_4, R.drawable.gif16_5, R.drawable.gif16_6, R.drawable.gif16_7};
    static int[] frameSet18 = {R.drawable.gif18_1, R.drawable.gif18_2, R.drawable.gif18_3, R.drawable.gif18_4};

    ArrayList<Bitmap> bitmapList;
    private LinearLayout loadingLayout;
    private LinearLayout featherLayout;
    /**
     * Toolbar action to run when buttonAnim ends: 0 background panel, 1 saved cut-out picker, 2
     * sticker picker, 3 feather panel, 4 export. Only the latest tap's code is kept, because every
     * button shares the same Animation.
     */
    private int pendingAction;
    private SeekBar featherSeekBar;
    private ImageStore imageStore;
    /**
     * Sticker or cut-out currently selected for editing. Feathering, the done button and
     * saveStickerFiles all act on this one view.
     */
    private StickerView activeSticker;
    /**
     * Every StickerView added to mainLayout, both decorative stickers and photo cut-outs; each
     * onRemove callback takes its own view out again.
     */
    private ArrayList<StickerView> stickerViews;
    /**
     * Photo cut-outs only, added on requests 65675 and 2 and removed by their onRemove callbacks.
     * The feather action needs at least one entry, and removing the last one hides the feather
     * panel.
     */
    private ArrayList<StickerView> photoStickers;
    /**
     * Overlay made visible while the export runs and hidden again when it ends, on onStart and on
     * back.
     */
    private RelativeLayout seekbarIndicator;
    private CircleProgressBar progressBar;
    private ImageButton doneButton;
    private ImageButton featherButton;
    private ImageButton selectPhotoButton;
    private ImageButton selectBgButton;
    private ImageButton stickerSelectButton;
    private Animation slideLeftAnim;
    private Animation slideRightOutAnim;
    private LinearLayout backgroundsLayout;
    /**
     * Thumbnail drawables for the background panel, created in onCreate. Entry i has to show the
     * background that index i selects in setBackgroundTheme and exportGif.
     */
    int[] frameIconIds;
    ImageView frameView;
    /**
     * Guard that lets only one export run at a time; set in exportAndShare and cleared in
     * finishExport.
     */
    private boolean saving;
    Animation slideUpAnim;
    Animation slideLayoutUpAnim;
    Animation buttonAnim;
    ImageView transparentLayout;
    String photoPath = "";
    /**
     * Values stored in pendingMode to mark which panel is open; onBackPressed compares against
     * them.
     */
    int modeBackground = 2;
    int modeSticker = 3;
    int modeFeather = 4;
    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) read from the camera photo's EXIF data and
     * applied before scaling.
     */
    int exifRotation;

    /**
     * First frame of each background set, listed in the same order as the switch in exportGif. The
     * shown code reads only its length, 14, as the thumbnail count.
     */
    int[] firstFrames = {R.drawable.gif4_1, R.drawable.gif2_1,
            R.drawable.gif3_1, R.drawable.gif1_1, R.drawable.gif5_1, R.drawable.gif7_1, R.drawable.gif9_1, R.drawable.gif10_1, R.drawable.gif11_1, R.drawable.gif12_1, R.drawable.gif14_1, R.drawable.gif15_1, R.drawable.gif16_1, R.drawable.gif18_1};

    public int[] frameSet1 = {R.drawable.gif1_1, R.drawable.gif1_2, R.drawable.gif1_3, R.drawable.gif1_4, R.drawable.gif1_5, R.drawable.gif1_6, R.drawable.gif1_7, R.drawable.gif1_8};

    public int[] frameSet2 = {R.drawable.gif2_1, R.drawable.gif2_2, R.drawable.gif2_3, R.drawable.gif2_4, R.drawable.gif2_5, R.drawable.gif2_6};
    public int[] frameSet3 = {R.drawable.gif3_1, R.drawable.gif3_2, R.drawable.gif3_3, R.drawable.gif3_4, R.drawable.gif3_5, R.drawable.gif3_6,R.drawable.gif3_7,R.drawable.gif3_8};

    public int[] frameSet4 = {R.drawable.gif4_1, R.drawable.gif4_2, R.drawable.gif4_3, R.drawable.gif4_4, R.drawable.gif4_5};

    public int[] frameSet5 = {R.drawable.gif5_1, R.drawable.gif5_2, R.drawable.gif5_3, R.drawable.gif5_4, R.drawable.gif5_5, R.drawable.gif5_6};
    public int[] frameSet7 = {R.drawable.gif7_1, R.drawable.gif7_2, R.drawable.gif7_3, R.drawable.gif7_4, R.drawable.gif7_5, R.drawable.gif7_6, R.drawable.gif7_7};
    public int[] frameSet9 = {R.drawable.gif9_1, R.drawable.gif9_2, R.drawable.gif9_3, R.drawable.gif9_4};
    /**
     * Converts FrameData to JSON for the sticker metadata that ImageStore saves, updates and
     * loads.
     */
    private Gson gson;
    /**
     * Number of GIF frames encoded so far. The done button resets it to 0, exportGif raises it
     * once per frame on the background thread, and a UI-thread runnable copies it into
     * progressBar.
     */
    private int progress = 0;
    int progressCount = 0;

    /**
     * Rebuilds the active cut-out with soft edges: a blurred fill of its outline becomes an alpha
     * mask, and SRC_IN then keeps only the original pixels under that mask, so alpha fades near
     * the edge. Each call starts again from originalBitmap rather than from the last result, so
     * moving the seek bar back and forth does not stack blurs. Nothing changes when the radius is
     * 0, no sticker is active or the sticker has no original.
     */
    void applyFeatherBlur(int radius) {
        // BlurMaskFilter rejects a radius that is not above 0, so 0 is handled as no change at
        // all.
        if (radius == 0) return;
        if (activeSticker == null) return;
        if (activeSticker.originalBitmap == null) return;
        // The mask canvas matches the original bitmap's pixel size, so the outline points are in
        // original-bitmap coordinates.
        Bitmap feathered = Bitmap.createBitmap(activeSticker.originalBitmap.getWidth(),
                activeSticker.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(feathered);

        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        // A flipped sticker mirrors the canvas horizontally about its centre. Both the outline and
        // the bitmap drawn later go through this matrix, so mask and image stay lined up; the
        // pivot uses integer division, e.g. a width of 301 mirrors about x = 150.
        if (activeSticker.isFlipped()) {
            matrix.postScale(-1, 1, canvas.getWidth() / 2, canvas.getHeight()
                    / 2);
            canvas.setMatrix(matrix);
        }
        paint.setAntiAlias(true);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        Path path = new Path();
        // The outline joins the points in order and close() links the last one back to the first,
        // so three points give a filled triangle.
        if (activeSticker.points.size() > 0) {
            boolean started = false;
            for (Point point : activeSticker.points) {
                if (!started) {
                    path.moveTo(point.x, point.y);
                    started = true;
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            path.close();
        } else {
            // Without stored outline points the whole bitmap becomes the mask, so only its outer
            // borders get softened.
            path.moveTo(0, 0);
            path.lineTo(canvas.getWidth(), 0);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(0, canvas.getHeight());
            path.close();
        }
        // This pass paints only the blurred alpha shape; its colour does not reach the result,
        // because SRC_IN takes colour from the bitmap drawn next.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(activeSticker.originalBitmap, 0, 0, paint);
        // The masked copy becomes the sticker's shown image, and invalidate() makes it redraw with
        // it.
        activeSticker.setCropped(feathered);
        activeSticker.invalidate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the export progress overlay whenever the screen comes back to the foreground.
        if (seekbarIndicator != null) seekbarIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocollage_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        seekbarIndicator = (RelativeLayout) findViewById(R.id.seekbar_indicator);
        featherButton = (ImageButton) findViewById(R.id.feather1);
        selectPhotoButton = (ImageButton) findViewById(R.id.select_photo1);
        selectBgButton = (ImageButton) findViewById(R.id.select_bg1);
        stickerSelectButton = (ImageButton) findViewById(R.id.sticker_select1);

        doneButton = (ImageButton) findViewById(R.id.check_done);

        busy = false;
        progressBar = (CircleProgressBar) findViewById(R.id.sbId);
        progressBar.setRadius(8);
        // Returning true consumes every touch on the progress bar, so those touches do not reach
        // the views under it.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        bitmapList = new ArrayList<Bitmap>();
        gson = new Gson();
        // ImageStore is built on the application context, so it does not hold a reference to this
        // activity.
        imageStore = new ImageStore(getApplicationContext());

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        backgroundImage = (ImageView) findViewById(R.id.background_imageview);

        // Same length and order as firstFrames, as the background panel loop reads index i from
        // both arrays.
        frameIconIds = new int[]{R.drawable.frame_icon_4,
                R.drawable.frame_icon_2, R.drawable.frame_icon_3, R.drawable.frame_icon_1, R.drawable.frame_icon_5, R.drawable.frame_icon_6, R.drawable.frame_icon_7, R.drawable.frame_icon_8, R.drawable.frame_icon_9, R.drawable.frame_icon_10, R.drawable.frame_icon_11, R.drawable.frame_icon_12, R.drawable.frame_icon_13, R.drawable.frame_icon_14};

        mainLayout = (RelativeLayout) findViewById(R.id.mainRelative);
        measureLayout = (RelativeLayout) findViewById(R.id.mainRelative1);
        stickerViews = new ArrayList<StickerView>();
        photoStickers = new ArrayList<StickerView>();

        transparentLayout = (ImageView) findViewById(R.id.transparent_layout);

        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
        slideLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        backgroundsLayout = (LinearLayout) findViewById(R.id.bgs);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        slideRightOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out1);
        featherLayout = (LinearLayout) findViewById(R.id.feather_seekbar_layout);
        // Folder that keeps the full original bitmap of each saved cut-out, under the same file
        // name as its copy in .crop.
        new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appTitle + "/.original/").mkdirs();

        // The chosen action runs when the button animation ends
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoButton.startAnimation(buttonAnim);
                // In onAnimationEnd, code 1 opens the saved cut-out picker, which returns on
                // request code 2.
                pendingAction = 1;
            }
        });
        stickerSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerSelectButton.startAnimation(buttonAnim);
                pendingAction = 2;
            }
        });
        selectBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBgButton.startAnimation(buttonAnim);
                pendingAction = 0;
            }
        });
        featherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featherButton.startAnimation(buttonAnim);
                pendingAction = 3;
            }
        });
        // Closes any open panel, resets the progress bar and sets code 4, so the export starts
        // when the button animation ends.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active sticker leaves edit state before the layout is captured for the
                // export that follows the animation.
                activeSticker.setInEdit(false);
                if (featherLayout.getVisibility() == View.VISIBLE) {
                    featherLayout.startAnimation(slideDownAnim);
                    featherLayout.setVisibility(View.INVISIBLE);
                }

                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.startAnimation(slideRightOutAnim);
                    backgroundLayout.setAlpha(0.5f);
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                // The bar starts from 0 for each export, since exportGif only ever adds to
                // progress.
                progress = 0;
                progressBar.setProgress(progress);
                pendingAction = 4;
                doneButton.startAnimation(buttonAnim);
            }
        });

        drawCanvas = new Canvas();
        Button btnCancel = (Button) findViewById(R.id.cancell);
        Button btnDone = (Button) findViewById(R.id.okk);
        // Cancel undoes the seek bar preview by applying the sticker's stored radius again. A
        // stored 0 is applied as 1, because applyFeatherBlur(0) returns without redrawing and
        // would leave the preview on screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active sticker there is nothing to restore, and the panel is only
                // closed.
                if (activeSticker != null) {
                    if (activeSticker.feather == 0) applyFeatherBlur(1);
                    else applyFeatherBlur(activeSticker.feather);
                }
                featherLayout.startAnimation(slideDownAnim);
                featherLayout.setVisibility(View.INVISIBLE);
                pendingMode = 0;
            }
        });
        // OK commits the chosen radius and saves the active cut-out off the UI thread while the
        // loading overlay is shown.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                featherLayout.startAnimation(slideDownAnim);
                featherLayout.setVisibility(View.INVISIBLE);
                pendingMode = 0;

                if (activeSticker != null) {
                    // Copied before the task starts, so writeStickerMeta and updateStickerMeta
                    // store the new radius as the metadata size.
                    activeSticker.feather = featherValue;
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... paths) {

                            return runTask(paths);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            finishTask(result);
                        }

                        protected void finishTask(String result) {
                            super.onPostExecute(result);
                            loadingLayout.setVisibility(View.GONE);
                            featherLayout.setVisibility(View.INVISIBLE);
                        }

                        protected String runTask(String... paths) {
                            // Runs on the background thread; the PNG and metadata writes do not
                            // block the UI.
                            saveStickerFiles();
                            return null;
                        }
                    }.execute();
                }
            }
        });

        // The saved background index defaults to 0. setBackgroundTheme must come before start()
        // because it assigns backgroundAnim.
        selectedBackground = prefs.getInt(SecondActivity.framePosKey, 0);
        setBackgroundTheme(selectedBackground);
        backgroundAnim.start();
        backgroundImage.setVisibility(View.VISIBLE);

        featherSeekBar = (SeekBar) findViewById(R.id.feather_seekbar);
        // Each change records the value and redraws the preview from the original bitmap. A value
        // of 0 is recorded, but applyFeatherBlur returns early for it.
        featherSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Nothing to do

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Nothing to do

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        featherValue = featherSeekBar.getProgress();
                        applyFeatherBlur(featherSeekBar.getProgress());
                    }
                });

        // Runs after the layout pass, when the measured size of the view is known, to decode the
        // photo to fit that size.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        float width = 0, height = 0;
                        measureLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // These sizes fix the canvas handed to CroppingActivity and the size of
                        // every GIF frame.
                        viewWidth = measureLayout.getMeasuredWidth();
                        viewHeight = measureLayout.getMeasuredHeight();
                        screenWidthF = viewWidth;
                        screenHeightF = viewHeight;

                        Bundle extraBundle = getIntent().getExtras();
                        // isfrom 1 means the extras carry a file path under "path"; any other
                        // value takes the camera path from the "imagePath" extra and applies its
                        // EXIF rotation.
                        if (extraBundle.getInt("isfrom") == 1) {

                            photoPath = extraBundle.getString("path");
                            // The first decode reads only the image size; no pixels are allocated.
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(photoPath, o);

                            width = o.outWidth;
                            height = o.outHeight;
                            o.inJustDecodeBounds = false;
                            float fromWidth = o.outWidth;
                            float fromHeight = o.outHeight;
                            // Only images whose longest side is above 3320 px are downsampled, and
                            // the factor aims for a longest side of about 1000 px. For 4000 px it
                            // is 4 (4000 / 4 = 1000, not above 1000); for 3500 px it starts at 3,
                            // and 3500 / 3 ≈ 1167 raises it to 4.
                            int maxPreferredWidth = 3320;
                            if (Math.max(fromWidth, fromHeight) > maxPreferredWidth) {
                                int inSampleSize = (int) (Math.max(fromWidth,
                                        fromHeight) / 1000f);
                                if (Math.max(fromWidth, fromHeight)
                                        / inSampleSize > 1000f) {
                                    inSampleSize++;
                                }
                                o.inSampleSize = inSampleSize;
                            } else {
                                o.inSampleSize = 1;
                            }
                            // A failed decode, out of memory included, is only logged; photoBitmap
                            // keeps its previous value and width and height still hold the decoded
                            // bounds.
                            try {
                                photoBitmap = BitmapFactory.decodeFile(photoPath,
                                        o);
                            } catch (java.lang.OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Camera photos are always decoded at a quarter of their width and
                            // height.
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inSampleSize = 4;
                            cameraPhotoPath = getIntent().getStringExtra(
                                    "imagePath");
                            // The pick intent is never started; it only carries the media content
                            // URI that readExifRotation notifies before it reads the EXIF data.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            exifRotation = readExifRotation(MainActivity.this,
                                    pickIntent.getData(), cameraPhotoPath);

                            o.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(cameraPhotoPath, o);

                            o.inJustDecodeBounds = false;
                            photoBitmap = BitmapFactory.decodeFile(cameraPhotoPath,
                                    o);

                            // Rotation happens before scaling, so width and height are read from
                            // the rotated bitmap; a 90 or 270 degree turn swaps them.
                            if (photoBitmap != null) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(exifRotation);
                                try {
                                    photoBitmap = Bitmap.createBitmap(photoBitmap,
                                            0, 0, photoBitmap.getWidth(),
                                            photoBitmap.getHeight(), matrix, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                width = photoBitmap.getWidth();
                                height = photoBitmap.getHeight();
                            } else finish();


                        }
                        // Sets scaleWidth and scaleHeight so the photo fills the view's width or
                        // height while keeping its aspect ratio.
                        computeScale(width, height, viewWidth, viewHeight);
                        if (photoBitmap != null)
                            photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
                                    (int) scaleWidth, (int) scaleHeight, true);

                        // The photo is centred on a view-sized canvas. For a 1080x1500 view and a
                        // 1080x810 photo it is drawn at (0, 345), and the bands above and below
                        // stay transparent.
                        Bitmap composed = Bitmap.createBitmap(viewWidth, viewHeight,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(composed);
                        if (photoBitmap != null)
                            canvas.drawBitmap(
                                    photoBitmap,
                                    (canvas.getWidth() - photoBitmap.getWidth())
                                            / 2,
                                    (canvas.getHeight() - photoBitmap.getHeight())
                                            / 2, null);
                        // CroppingActivity gets its input through this static field rather than
                        // the intent; its result comes back in onActivityResult under request code
                        // 65675.
                        canvasBitmap = composed;
                        Intent cropIntent = new Intent(getApplicationContext(),
                                CroppingActivity.class);
                        startActivityForResult(cropIntent, 65675);
                    }
                });
        // Tapping the transparent layer behind the stickers takes the active sticker out of edit
        // state.
        transparentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeSticker != null)
                    activeSticker.setInEdit(false);
            }
        });

        slideLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_layout_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_layout_down);

        // One Animation object serves every toolbar button, and the action is chosen only when it
        // ends, from the pendingAction value at that moment.
        buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.button_anim);
        buttonAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            @TargetApi(21)
            public void onAnimationEnd(Animation animation) {
                // Codes 0 to 3 act after a further 1000 ms on the main thread; code 4 exports at
                // once.
                switch (pendingAction) {
                    case 1:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                File dir = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/" + AppConstants.appTitle
                                                + "/.crop/");
                                dir.mkdirs();

                                // The cut-out picker opens only if the .crop folder exists or
                                // could be made.
                                if (dir.exists()) {
                                    Intent bucketIntent = new Intent(
                                            getApplicationContext(),
                                            Crop_Activity.class);
                                    startActivityForResult(bucketIntent, 2);
                                }
                            }
                        }, 1000);
                        break;
                    case 0:
                        // Opens the background panel and records modeBackground so back can close
                        // it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pendingMode = modeBackground;
                                backgroundLayout.startAnimation(slideLeftAnim);
                                backgroundLayout.setVisibility(View.VISIBLE);
                                backgroundLayout.setAlpha(1);
                                // Views are cleared first, so opening the panel again does not add
                                // a second row of thumbnails.
                                backgroundsLayout.removeAllViews();
                                // firstFrames supplies only the count here. frameIconIds must be at
                                // least as long, and the tapped index must match the order used in
                                // exportGif.
                                for (int i = 0; i < firstFrames.length; i++) {
                                    frameView = new ImageView(getApplicationContext());
                                    frameView.setPadding(6, 6, 6, 6);
                                    frameView.setImageResource(frameIconIds[i]);
                                    frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    backgroundsLayout.addView(frameView);
                                    final int index = i;
                                    frameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A tap changes the shown background at once, but the
                                            // index reaches preferences only after a successful
                                            // export.
                                            selectedBackground = index;
                                            setBackgroundTheme(selectedBackground);
                                            backgroundAnim.start();
                                        }
                                    });
                                }
                            }
                        }, 1000);
                        break;
                    case 2:
                        // The sticker picker returns on request code 143 and hands over the picked
                        // sticker through its static fields.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MainActivity.this, Stikers_Dispaly_Activity.class);
                                startActivityForResult(i, 143);
                            }
                        }, 1000);
                        break;
                    case 3:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Feather needs a photo cut-out; decorative stickers have no
                                // outline or original to blur.
                                if (photoStickers.size() == 0) {
                                    Toast.makeText(getApplicationContext(),
                                            "photos are not available,please add them",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // With a decorative sticker active, the panel is made transparent,
                                // closed and not opened.
                                if (activeSticker.isSticker()) {
                                    featherLayout.setAlpha(0);
                                    hideFeatherPanel();
                                    Toast.makeText(getApplicationContext(),
                                            "Feather can not be applied to stickers",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    featherLayout.setAlpha(1);
                                }
                                pendingMode = modeFeather;
                                // The seek bar starts at the sticker's saved radius. Setting it
                                // triggers onProgressChanged only when the bar's value changes, so
                                // featherValue is taken from the sticker first.
                                featherValue = activeSticker.feather;
                                featherSeekBar.setProgress(activeSticker.feather);
                                featherLayout.startAnimation(slideLayoutUpAnim);
                                featherLayout.setVisibility(View.VISIBLE);
                                StickerView.stickerMode = false;
                                StickerView.moving = false;
                            }
                        }, 1000);


                        break;
                    case 4:
                        // Export starts without the 1000 ms delay the other actions use.
                        exportAndShare();
                        break;
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycles the large bitmaps kept in static fields here and in CroppingActivity and
        // SomeView, so they must not be drawn after this screen is destroyed.
        super.onDestroy();

        // Each recycle sits in its own try, so a failure on one does not stop the others.
        if (photoBitmap != null) {
            try {
                photoBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (screenshot != null) {
            try {
                screenshot.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (canvasBitmap != null) {
            try {
                canvasBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CroppingActivity.croppedBitmap != null) {
            try {
                CroppingActivity.croppedBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CroppingActivity.originalBitmap != null) {
            try {
                CroppingActivity.originalBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (SomeView.bitmap != null) {
            try {
                SomeView.bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The view capture is drawn here on the UI thread before the task starts, and the task's
     * doInBackground only reads it.
     */
    private void exportAndShare() {
        // The flag stops a second tap from starting another export while one is running. It is
        // cleared when the export ends.
        if (saving)
            return;
        saving = true;
        screenshot = captureView(mainLayout);


        // The task runs onPreExecute and finishExport on the UI thread, and exportGif between them
        // on a background thread.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Closes the panel state, shows the progress overlay and sets busy so back presses
                // are ignored during the export.
                pendingMode = 0;
                seekbarIndicator.setVisibility(View.VISIBLE);
                progressCount = 0;
                busy = true;
            }

            @Override
            protected String doInBackground(String... paths) {
                // The path is stored in AppConstants as well as returned, so other screens can
                // read it.
                AppConstants.exportedGifPath = exportGif(getApplicationContext());
                return AppConstants.exportedGifPath;
            }

            @Override
            protected void onPostExecute(String result) {
                finishExport(result);
            }

            // Both flags are cleared whatever the result, so a failed export can be started again.
            protected void finishExport(String result) {
                busy = false;
                saving = false;
                seekbarIndicator.setVisibility(View.INVISIBLE);
                // A null result means no GIF file was written, and the share screen is not opened.
                if (result != null) {
                    Intent share = new Intent(getApplicationContext(),
                            Share_Image_Activity.class);
                    share.putExtra("path_2", result);
                    startActivity(share);
                    // The background index is kept only after a GIF has been produced with it.
                    prefs.edit().putInt(SecondActivity.framePosKey, selectedBackground)
                            .apply();
                }
            }
        }.execute();
    }

    // Draws each frame of the chosen animated background under the captured layout and writes the result as a GIF
    public String exportGif(Context context) {
        AppConstants.exportedGifPath = null;
        try {
            // The whole GIF is encoded into memory first and written to disk in one go afterwards.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);

            int[] backgroundFrames = null;

            // The index must follow the same order as firstFrames, frameIconIds and
            // setBackgroundTheme. Indexes outside 0..13 fall back to the first set.
            switch (selectedBackground) {
                case 0:
                    backgroundFrames = frameSet4;
                    break;
                case 1:
                    backgroundFrames = frameSet2;
                    break;
                case 2:
                    backgroundFrames = frameSet3;
                    break;
                case 3:
                    backgroundFrames = frameSet1;
                    break;
                case 4:
                    backgroundFrames = frameSet5;
                    break;
                case 5:
                    backgroundFrames = frameSet7;
                    break;
                case 6:
                    backgroundFrames = frameSet9;
                    break;

                case 7:
                    backgroundFrames = frameSet10;
                    break;
                case 8:
                    backgroundFrames = frameSet11;
                    break;
                case 9:
                    backgroundFrames = frameSet12;
                    break;
                case 10:
                    backgroundFrames = frameSet14;
                    break;
                case 11:
                    backgroundFrames = frameSet15;
                    break;
                case 12:
                    backgroundFrames = frameSet16;
                    break;
                case 13:
                    backgroundFrames = frameSet18;
                    break;
                default:
                    backgroundFrames = frameSet4;
                    break;
            }
            // The bar's maximum is the frame count of the chosen set, e.g. 8 for frameSet3 or 4
            // for frameSet9.
            progressBar.setMax(backgroundFrames.length);
            for (int frameId : backgroundFrames) {

                try {
                    // Each frame stacks the background frame, stretched over the whole view size,
                    // under the screenshot stretched to that same size, so the layout's
                    // transparent areas show the background.
                    Bitmap frame = BitmapFactory.decodeResource(
                            context.getResources(), frameId);
                    // RGB_565 has no alpha channel, so each GIF frame is fully opaque.
                    Bitmap currentFrame = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                    Canvas frameCanvas = new Canvas(currentFrame);
                    if (frame != null) {
                        frameCanvas.drawBitmap(frame, null, new Rect(0, 0,
                                frameCanvas.getWidth(), frameCanvas.getHeight()), null);
                    }
                    // If captureView failed, screenshot is null and the frames contain only the
                    // background.
                    if (screenshot != null) {
                        frameCanvas.drawBitmap(screenshot, null, new Rect(0, 0,
                                frameCanvas.getWidth(), frameCanvas.getHeight()), null);
                    }

                    encoder.addFrame(currentFrame);

                    // The decoded background frame is released as soon as it is drawn, so only one
                    // is held at a time.
                    if (frame != null) {
                        frame.recycle();
                    }
                } catch (Exception e1) {
                    // A frame that fails is left out of the GIF, but progress still advances so
                    // the bar reaches its maximum.
                    e1.printStackTrace();
                }

                // The runnable reads progress when it runs, not when it is posted, so it can show
                // a value a frame or more later.
                progress += 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
            // Bytes are taken from the buffer only after finish() has completed the encoder's
            // stream.
            encoder.finish();
            byte[] gifBytes = out.toByteArray();
            // Every export writes the same temp.gif path, so a new export replaces the previous
            // file.
            AppConstants.exportedGifPath = Environment.getExternalStorageDirectory()
                    .toString()
                    + "/"
                    + AppConstants.appTitle
                    + "/.temp/temp.gif";

            OutputStream outStream = null;
            try {
                // The path is returned only once the file is written. It is null if encoding
                // throws before this point or writing the file fails.
                new File(AppConstants.exportedGifPath).getParentFile()
                        .mkdirs();

                // Creating the .temp folder first lets the file open even on the first export.
                outStream = new BufferedOutputStream(new FileOutputStream(
                        AppConstants.exportedGifPath));
                outStream.write(gifBytes);
            } catch (IOException e1) {
                e1.printStackTrace();
                // A failed write clears the path, so the caller sees null and does not open the
                // share screen.
                AppConstants.exportedGifPath = null;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // A failed close also counts as a failed export, since the buffered bytes
                        // may not have reached the file.
                        AppConstants.exportedGifPath = null;
                    }
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The result is also kept in AppConstants.exportedGifPath, which is reset to null at the
        // start of every call.
        return AppConstants.exportedGifPath;
    }

    /**
     * Adds a decorative sticker from a drawable id, built with true unlike the photo cut-outs. It
     * goes into stickerViews but not photoStickers, so the feather panel cannot act on it.
     */
    public void addSticker(Integer id) {
        hideFeatherPanel();
        // The open feather panel is closed first because it does not apply to decorative stickers.
        final StickerView sticker = new StickerView(this, true);
        sticker.setImageResource(id);

        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelect(StickerView sticker) {
                activeSticker.setInEdit(false);
                activeSticker = sticker;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onRemove() {
                // Removal takes the sticker out of both the list and the layout, so it is no
                // longer drawn or captured for export.
                stickerViews.remove(sticker);
                mainLayout.removeView(sticker);

            }

            // Left empty, so a decorative sticker does not close the feather panel.
            @Override
            public void onHideFeather() {
            }

            @Override
            public boolean isFeatherShown() {
                return featherLayout.getVisibility() == View.VISIBLE;
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The sticker fills the whole layout and is drawn above the views already in it.
        mainLayout.addView(sticker, layoutParams);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Maps a background index to its animated drawable and stores that drawable's
     * AnimationDrawable in backgroundAnim. Each drawable must be an animation list, or the cast
     * fails; an index outside 0..13 keeps the current background but still reloads backgroundAnim
     * from it.
     */
    public void setBackgroundTheme(int num) {
        if (backgroundImage != null) {
            if (num == 0) {
                backgroundImage.setBackgroundResource(R.drawable.ff_3);
            } else if (num == 1) {
                backgroundImage.setBackgroundResource(R.drawable.bb);
            } else if (num == 2) {
                backgroundImage.setBackgroundResource(R.drawable.aa);
            } else if (num == 3) {
                backgroundImage.setBackgroundResource(R.drawable.cc);
            } else if (num == 4) {
                backgroundImage.setBackgroundResource(R.drawable.dd);
            } else if (num == 5) {
                backgroundImage.setBackgroundResource(R.drawable.ee);
            } else if (num == 6) {
                backgroundImage.setBackgroundResource(R.drawable.hh_5);
            } else if (num == 7) {
                backgroundImage.setBackgroundResource(R.drawable.ii_8);
            } else if (num == 8) {
                backgroundImage.setBackgroundResource(R.drawable.jj_9);
            } else if (num == 9) {
                backgroundImage.setBackgroundResource(R.drawable.kk_10);
            } else if (num == 10) {
                backgroundImage.setBackgroundResource(R.drawable.ll_11);
            } else if (num == 11) {
                backgroundImage.setBackgroundResource(R.drawable.mm_12);
            } else if (num == 12) {
                backgroundImage.setBackgroundResource(R.drawable.ll_13);
            } else if (num == 13) {
                backgroundImage.setBackgroundResource(R.drawable.mm_13);
            }

            // Read after every change so that the caller's start() acts on the animation now
            // shown.
            backgroundAnim = (AnimationDrawable) backgroundImage
                    .getBackground();
        }
    }

    // Fits the image size into the given bounds, keeping its aspect ratio
    public static void computeScale(float width, float height,
                                    int maxWidth, int maxHeight) {
        // When height is 0 and width is not, the ratio is infinite and the first branch yields
        // a scaled height of 0. An image wider in proportion than the bounds fills their width,
        // a narrower one their height.
        float aspectRatio = width / height;
        // Example: a 4000x3000 photo (ratio 1.333) in a 1080x1500 view (ratio 0.72) takes the
        // first branch and becomes 1080x810; a 3000x4000 photo (0.75) in a 1500x3000 view (0.5)
        // also becomes 1500x2000.
        float boundsRatio = (float) maxWidth / maxHeight;
        // A ratio below the bounds ratio, e.g. 0.5 against 0.72, fills the height: 1500 high and
        // 750 wide.
        if (aspectRatio >= boundsRatio) {
            scaleWidth = maxWidth;
            scaleHeight = scaleWidth / aspectRatio;
        } else if (aspectRatio < boundsRatio) {
            scaleHeight = maxHeight;
            scaleWidth = scaleHeight * aspectRatio;
        } else {
            // Reached only when the ratio is NaN, as with a 0x0 size, since both comparisons are
            // false; the result is then a square as wide as the smaller bound.
            scaleWidth = scaleHeight = Math.min(maxWidth, maxHeight);
        }
    }

    /**
     * Turns the EXIF orientation tag of the file at cameraPhotoPath into 90, 180 or 270 degrees.
     * Any other tag value, flipped orientations included, and any exception give 0.
     */
    public int readExifRotation(Context context, Uri uri,
                                String cameraPhotoPath) {
        int rotation = 0;
        try {
            // Notifies the content resolver about the URI before the file is read; the rotation
            // comes only from the file's EXIF data.
            context.getContentResolver().notifyChange(uri, null);
            File imageFile = new File(cameraPhotoPath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Camera photo path from the "imagePath" extra, read in onGlobalLayout.
     */
    String cameraPhotoPath = "";
    Canvas drawCanvas = null;

    /**
     * Dispatches returns by request code: 143 from the sticker picker, 65675 from
     * CroppingActivity, 2 from the saved cut-out picker. Each reads its data from the other
     * activities' static fields, not from the result intent.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            // The sticker picker is handled whatever its result code; a sticker is added only if
            // its static picked flag is set.
            case 143:
                edited = true;
                StickerView.stickerMode = true;
                setBackgroundTheme(selectedBackground);
                // The flag is cleared before the sticker is added, so a later return does not add
                // the same sticker again.
                if (Stikers_Dispaly_Activity.stickerPicked) {
                    Stikers_Dispaly_Activity.stickerPicked = false;
                    addSticker(Stikers_Dispaly_Activity.pickedSticker);
                }
                break;
            // A successful crop becomes a photo cut-out; any other result code, 5455 included,
            // closes this screen.
            case 65675:
                if (resultCode == RESULT_OK) {
                    if (CroppingActivity.croppedBitmap != null) {

                        StickerView.stickerMode = false;
                        // The cut-out gets the uncropped original for later feathering, the
                        // outline points and the cropped image.
                        final StickerView sticker = new StickerView(getApplicationContext(), false);
                        sticker.setOriginal(CroppingActivity.originalBitmap);
                        // The outline points are copied into the sticker's own list, so later
                        // changes to SomeView's list do not move this sticker's outline.
                        sticker.points.addAll(SomeView.points);
                        sticker.setMyImage(CroppingActivity.croppedBitmap);
                        sticker.setOperationListener(new StickerView.OperationListener() {

                            @Override
                            public void onSelect(StickerView sticker) {
                                if (activeSticker != null) {
                                    activeSticker.setInEdit(false);
                                    activeSticker = sticker;
                                    activeSticker.setInEdit(true);
                                }
                            }

                            @Override
                            public void onRemove() {
                                // Photo cut-outs must leave both lists; with none left the feather
                                // panel is hidden.
                                stickerViews.remove(sticker);
                                mainLayout.removeView(sticker);
                                try {
                                    photoStickers.remove(sticker);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (photoStickers.size() == 0) {
                                    featherLayout.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onHideFeather() {
                                hideFeatherPanel();
                            }

                            @Override
                            public boolean isFeatherShown() {
                                return featherLayout.getVisibility() == View.VISIBLE;
                            }
                        });
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        mainLayout.addView(sticker, lp);
                        stickerViews.add(sticker);

                        try {
                            photoStickers.add(sticker);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setActiveSticker(sticker);
                        mainLayout.invalidate();
                    }
                } else if (resultCode == 5455) {
                    finish();
                } else
                    finish();
                break;
            // A picked saved cut-out is decoded at full size and rebuilt as a photo cut-out with
            // its stored metadata.
            case 2:
                if (resultCode == RESULT_OK) {
                    edited = true;
                    StickerView.stickerMode = false;
                    if (AppConstants.pickedCutOutPath != null) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(
                                    AppConstants.pickedCutOutPath, options);
                            final StickerView sticker = new StickerView(this, false);
                            // imagePath is set before readStickerMeta, which loads the metadata by
                            // that path, and before any later save, which then updates the stored
                            // entry instead of making a new file.
                            sticker.imagePath = AppConstants.pickedCutOutPath;
                            readStickerMeta(sticker);
                            sticker.setMyImage(bitmap);
                            String cropFolder = Environment
                                    .getExternalStorageDirectory().toString()
                                    + "/" + AppConstants.appTitle + "/.crop/";
                            // The id is the file name after the .crop/ folder, e.g.
                            // ".../.crop/Image-42.png" gives "Image-42.png"; this assumes the
                            // picked path starts with that folder.
                            String id = AppConstants.pickedCutOutPath.substring(
                                    cropFolder.length(),
                                    AppConstants.pickedCutOutPath.length());
                            Bitmap originalBitmap = null;
                            try {
                                File f = new File(Environment
                                        .getExternalStorageDirectory().toString()
                                        + "/"
                                        + AppConstants.appTitle
                                        + "/.original/" + id);
                                // The full original is looked up in .original under the same file
                                // name that saveStickerFiles used.
                                if (f.exists()) {
                                    originalBitmap = BitmapFactory.decodeFile(f
                                            .getAbsolutePath());
                                    sticker.setOriginal(originalBitmap);
                                } else
                                    originalBitmap = bitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                                sticker.setOriginal(bitmap);
                            }

                            // Without a usable bitmap the user is told and the screen closes.
                            if (originalBitmap == null) {
                                Toast.makeText(getApplicationContext(),
                                        "Image not avaiable", Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }
                            sticker.setOperationListener(new StickerView.OperationListener() {

                                @Override
                                public void onSelect(StickerView sticker) {
                                    activeSticker.setInEdit(false);
                                    activeSticker = sticker;
                                    activeSticker.setInEdit(true);
                                }

                                @Override
                                public void onRemove() {
                                    stickerViews.remove(sticker);
                                    mainLayout.removeView(sticker);
                                    try {
                                        photoStickers.remove(sticker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (photoStickers.size() == 0) {
                                        featherLayout.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onHideFeather() {
                                    hideFeatherPanel();
                                }

                                @Override
                                public boolean isFeatherShown() {
                                    return featherLayout.getVisibility() == View.VISIBLE;
                                }
                            });
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            mainLayout.addView(sticker, lp);
                            stickerViews.add(sticker);
                            try {
                                photoStickers.add(sticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The new cut-out becomes the active sticker, so feather and save act
                            // on it next.
                            setActiveSticker(sticker);
                        } catch (java.lang.OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The picked path is cleared whatever happened, so a later return with
                            // request code 2 does not reload it.
                            AppConstants.pickedCutOutPath = null;
                        }
                    }
                }
                break;
        }
        // Asks for a garbage collection after each result, as these results can bring in large
        // bitmaps.
        System.gc();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here as well, so back presses work again after returning from another screen.
        busy = false;
        if (activeSticker != null) {
            // With a decorative sticker active the feather panel is made transparent, and the
            // method returns before the background animation is restarted.
            if (activeSticker.isSticker()) {
                featherLayout.setAlpha(0);
                return;
            } else {
                featherLayout.setAlpha(1);
            }
        }
        setBackgroundTheme(selectedBackground);
        if (!edited) {
            setBackgroundTheme(selectedBackground);
            edited = false;
        }
        // The background animation is started again after the screen comes back, using the
        // drawable just set.
        backgroundAnim.start();
        backgroundImage.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Saves the active cut-out under .crop as a PNG. A cut-out already saved keeps its file name
     * and has its metadata updated; a new one gets "Image-N.png" with N in 0..9999, new metadata
     * and a PNG of its original under .original. Afterwards imagePath points at the .crop file, so
     * the next save takes the update branch.
     */
    public void saveStickerFiles() {
        try {
            String d = Environment.getExternalStorageDirectory().toString()
                    + "/" + AppConstants.appTitle + "/.crop/";
            File dir = new File(d);
            dir.mkdirs();

            final Random r = new Random();
            // The random name is used only when the sticker has no saved path yet.
            int randomNumber = r.nextInt(10000);
            String cropFolder = Environment.getExternalStorageDirectory()
                    .toString() + "/" + AppConstants.appTitle + "/.crop/";
            String newFileName = "Image-" + randomNumber + ".png";

            if (activeSticker != null) {
                if (activeSticker.imagePath != null) {
                    // Drops the folder prefix, e.g. ".../.crop/Image-42.png" gives "Image-42.png";
                    // this needs imagePath to start with cropFolder.
                    newFileName = activeSticker.imagePath.substring(cropFolder
                            .length());
                    updateStickerMeta(activeSticker);
                } else {
                    // New metadata is keyed by the full .crop path that the PNG written below will
                    // have.
                    writeStickerMeta(cropFolder + newFileName, activeSticker);
                    if (activeSticker.originalBitmap != null) {
                        File originalDir = new File(Environment
                                .getExternalStorageDirectory().toString()
                                + "/"
                                + AppConstants.appTitle + "/.original/");
                        originalDir.mkdirs();

                        // The original's file name matches the .crop file name, which is how
                        // request code 2 finds it again; an old file of that name is deleted
                        // first.
                        File targetFile = new File(originalDir, newFileName);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(
                                    targetFile);
                            activeSticker.originalBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                    out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (activeSticker.croppedBitmap == null) {
                    // This runs in the background task, so the toast is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Image Path not available",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The cropped image goes to .crop under the chosen name, replacing any file
                    // already there.
                    File targetFile = new File(dir, newFileName);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(
                                targetFile);
                        activeSticker.croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                out);
                        out.flush();
                        out.close();
                        // Set only after the PNG is written, so a failed write leaves the sticker
                        // unsaved.
                        if (activeSticker != null)
                            activeSticker.imagePath = targetFile.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field use: text holds the file path, points the outline, size the feather radius and visible
     * the flip state. readStickerMeta reads them back in the same way.
     */
    private void writeStickerMeta(String fileName,
                                  StickerView sticker) {
        FrameData data = new FrameData();
        data.setText(fileName);
        data.addPoints(sticker.points);
        data.setSize(sticker.feather);
        data.setVisible(sticker.isFlipped());
        String jsonString = gson.toJson(data);
        imageStore.save(jsonString, fileName);
    }

    /**
     * Restores the outline, radius and flip state saved for sticker.imagePath. A stored size of 0
     * or an empty point list leaves the sticker's own value, and a load failure is only logged.
     */
    private void readStickerMeta(StickerView sticker) {
        try {
            FrameData data = imageStore.load(gson, sticker.imagePath);
            if (data != null) {
                // The stored path is used only when the sticker has none, which does not happen
                // when the load itself was keyed by that path.
                if (sticker.imagePath == null)
                    sticker.imagePath = data.getText();
                if (data.getSize() != 0) {
                    sticker.feather = data.getSize();
                }
                if (data.getPoints().size() > 0) {
                    sticker.points = data.getPoints();
                }
                // The visible field carries the flip state, matching writeStickerMeta and
                // updateStickerMeta.
                sticker.setFlipped(data.isVisible());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same fields as writeStickerMeta, but through update, for a sticker that already
     * has a saved path.
     */
    private void updateStickerMeta(StickerView sticker) {
        if (sticker != null) {
            FrameData data = new FrameData();
            data.setText(sticker.imagePath);
            data.addPoints(sticker.points);
            data.setSize(sticker.feather);
            data.setVisible(sticker.isFlipped());
            String jsonString = gson.toJson(data);
            imageStore.update(jsonString, sticker.imagePath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is ignored during an export; otherwise it closes the open panel and clears pendingMode,
     * and it leaves the screen only when no panel is marked open.
     */
    @Override
    public void onBackPressed() {
        if (busy) return;
        if (seekbarIndicator.getVisibility() == View.VISIBLE) {
            seekbarIndicator.setVisibility(View.INVISIBLE);
        }
        if (pendingMode == modeBackground) {
            if (backgroundLayout.getVisibility() == View.VISIBLE) {
                backgroundLayout.startAnimation(slideRightOutAnim);
                backgroundLayout.setAlpha(0.5f);
                backgroundLayout.setVisibility(View.INVISIBLE);
            }
            pendingMode = 0;
        } else if (pendingMode == modeFeather) {
            if (featherLayout.getVisibility() == View.VISIBLE) {
                featherLayout.startAnimation(slideDownAnim);
                featherLayout.setVisibility(View.INVISIBLE);
            }
            pendingMode = 0;
        } else if (pendingMode == modeSticker) {
            // The sticker mode has no panel to hide, so back only clears the mode.
            pendingMode = 0;
        } else super.onBackPressed();
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. A null view or a failure,
     * such as a zero-sized view that createBitmap rejects, is logged and gives null.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = null;
        try {
            if (view != null) {
                screenshot = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } else
                throw new Exception();
        } catch (Exception e) {
            Log.d("ScreenShotActivity",
                    "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }

    /**
     * Takes the previous sticker out of edit state before selecting the new one; sticker must not
     * be null.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null)
            activeSticker.setInEdit(false);
        activeSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Plays the slide-down animation only when the panel is visible, so calling this with the
     * panel closed changes nothing.
     */
    public void hideFeatherPanel() {
        if (featherLayout.getVisibility() == View.VISIBLE) {
            featherLayout.startAnimation(slideDownAnim);
            featherLayout.setVisibility(View.INVISIBLE);
        }
    }

}
