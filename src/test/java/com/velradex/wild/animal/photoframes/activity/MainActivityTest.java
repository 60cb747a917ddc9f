/*
 * Drives the photo editor end to end under Robolectric: each test opens MainActivity on a photo it
 * writes, runs the crop screen the editor starts, and hands that screen's result back, after which
 * the newest child of the editor's layout is the sticker under test. Touches are built as one
 * DOWN, any number of MOVEs and one UP, and the main looper is idled after clicks so posted and
 * delayed work has run before anything is asserted. Many checks read static fields (view size,
 * scaled size, cropped and canvas bitmaps, picked sticker, picked cut-out path) rather than views.
 * The clip-art picker and saved cut-out list are built from the intents the editor starts, and
 * their results go back through receiveResult.
 */
package com.velradex.wild.animal.photoframes.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.ads.AdManager;
import com.velradex.wild.animal.photoframes.data.FrameData;
import com.velradex.wild.animal.photoframes.imaging.ImageStore;
import com.velradex.wild.animal.photoframes.views.SomeView;
import com.velradex.wild.animal.photoframes.views.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The editor, from a photo the test makes: its left half red, its right half blue.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's external storage directory: the test photos are written here, and saved
     * cut-outs and the exported GIF are looked for under AppConstants.appTitle inside it.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Set by open() and by the EXIF test; click(), crop() and the assertions all use it, so one of
     * those must run first.
     */
    private MainActivity editor;
    /**
     * The editor's mainRelative group; stickers are appended to it, so its last child is the most
     * recently added one.
     */
    private ViewGroup layout;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread instead of a pool, so loads and saves the
        // activities start in the background finish in step with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AdManager keeps static state, which outlives a single test; resetting it keeps one
        // test's ads from affecting the next.
        AdManager.reset();
    }

    /**
     * Writes a 200x120 photo whose columns 0 to 99 are red and 100 to 199 blue; quality 100
     * matters for JPEG, while PNG ignores the quality argument.
     */
    private File photo(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        // Fill blue first, then paint the left half red over it.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 120; y++) bitmap.setPixel(x, y, Color.RED);
        File file = new File(ext, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Opens the editor on a gallery photo; it lays out and starts the crop screen.
     */
    private ShadowActivity.IntentForResult open() throws Exception {
        // The gallery route: a path extra with isfrom 1; the camera route in the EXIF test uses
        // imagePath with isfrom 2 instead.
        Intent intent = new Intent().putExtra("path", photo("photo.png", Bitmap.CompressFormat.PNG).getPath())
                .putExtra("isfrom", 1);
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work the editor posts after setup, so the crop screen has been started
        // before it is looked up.
        shadowOf(getMainLooper()).idle();
        layout = (ViewGroup) editor.findViewById(R.id.mainRelative);
        // Robolectric records startActivityForResult instead of launching anything; this pops the
        // recorded intent and its request code.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(65675, crop.requestCode);
        return crop;
    }

    /**
     * Sends a finger from the first point through the others; returns whether the view took it.
     */
    private static boolean touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Only the DOWN's return value is reported; the results of the MOVE and UP events are
        // ignored.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Pairs after the first become MOVE events; with a single pair there are no moves and the
        // UP lands where the DOWN did, a tap.
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The UP repeats the last point given.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        return taken;
    }

    /**
     * Crops, traced around a square in the middle of the photo's red half or not traced, and
     * returns the photo sticker the editor adds.
     */
    private StickerView crop(boolean traced) throws Exception {
        ShadowActivity.IntentForResult started = open();
        CroppingActivity cropping = Robolectric.buildActivity(CroppingActivity.class, started.intent).setup().get();
        // y is the vertical middle of the view; the traced corners form an 80-pixel square from
        // (40, y-40) to (120, y+40), centred on (80, y), the point the tests later expect to be
        // red.
        float y = MainActivity.viewHeight / 2f;
        if (traced) touch(cropping.findViewById(R.id.crop_view), 40, y - 40, 120, y - 40, 120, y + 40, 40, y + 40);
        cropping.findViewById(R.id.crop_done).performClick();
        // Done must close the crop screen before its result can be handed back.
        assertTrue(cropping.isFinishing());
        // The crop screen's own result code is passed on with no data intent; the editor then adds
        // the cut-out to the layout.
        shadowOf(editor).receiveResult(started.intent, shadowOf(cropping).getResultCode(), null);
        return (StickerView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Two seconds of looper time let any work the click posts with a delay run before the
        // caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theTracedCutOutBecomesAPhotoSticker() throws Exception {
        StickerView sticker = crop(true);
        int y = MainActivity.viewHeight / 2;
        // isSticker is false for a photo cut-out and true for clip art, as the clip-art test
        // checks.
        assertFalse(sticker.isSticker());
        // The cut-out is kept at the full view width, which is why view coordinates are used
        // directly as bitmap coordinates below.
        assertEquals(MainActivity.viewWidth, sticker.croppedBitmap.getWidth());
        // (80, y) is the centre of the traced square and stays red; (200, y) lies outside it and
        // is fully transparent, while the uncut original still shows blue there.
        assertEquals(Color.RED, sticker.croppedBitmap.getPixel(80, y));
        assertEquals(0, Color.alpha(sticker.croppedBitmap.getPixel(200, y)));
        assertEquals(Color.BLUE, sticker.originalBitmap.getPixel(200, y));
        // Four points: the DOWN corner and the three MOVE corners; the UP on the last corner adds
        // none.
        assertEquals(4, sticker.points.size());
        assertTrue(editor.backgroundImage.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void withoutAnOutlineTheWholePhotoIsKept() throws Exception {
        StickerView sticker = crop(false);
        // Without a trace the blue half survives, and no outline points are stored.
        assertEquals(Color.BLUE, sticker.croppedBitmap.getPixel(200, MainActivity.viewHeight / 2));
        assertTrue(sticker.points.isEmpty());
    }

    @Test
    public void rotatingTurnsThePhotoAQuarter() throws Exception {
        ShadowActivity.IntentForResult started = open();
        CroppingActivity cropping = Robolectric.buildActivity(CroppingActivity.class, started.intent).setup().get();
        // Rotate is pressed before Done, so the cropped result is the turned photo.
        cropping.findViewById(R.id.crop_rotate).performClick();
        cropping.findViewById(R.id.crop_done).performClick();
        int x = MainActivity.viewWidth / 2, h = MainActivity.viewHeight;
        // Read from CroppingActivity's static field, with no result handed to the editor; the
        // quarter turn moves the red left half to the top, so at the middle column a quarter of
        // the height down is red and three quarters down is blue.
        assertEquals(Color.RED, CroppingActivity.croppedBitmap.getPixel(x, h / 4));
        assertEquals(Color.BLUE, CroppingActivity.croppedBitmap.getPixel(x, h * 3 / 4));
    }

    @Test
    public void backFromTheCropScreenLeavesTheEditor() throws Exception {
        ShadowActivity.IntentForResult started = open();
        // A cancelled crop closes the editor rather than leaving it with no photo.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    /**
     * A camera shot is turned by its EXIF orientation: a landscape shot marked as turned comes out
     * upright, its left (red) half on top.
     */
    @Test
    public void aCameraShotIsTurnedByItsExifOrientation() throws Exception {
        // JPEG, because ExifInterface can write attributes back into JPEG files.
        File shot = photo("temp.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // ORIENTATION_ROTATE_90 means the stored pixels need a quarter turn clockwise to be
        // upright, which moves the red left half to the top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Intent intent = new Intent().putExtra("imagePath", shot.getPath()).putExtra("isfrom", 2);
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        int top = MainActivity.canvasBitmap.getPixel(MainActivity.viewWidth / 2, MainActivity.viewHeight / 4);
        int bottom = MainActivity.canvasBitmap.getPixel(MainActivity.viewWidth / 2, MainActivity.viewHeight * 3 / 4);
        // Loose bounds instead of exact colours, because JPEG compression shifts pixel values.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    @Test
    public void computeScaleFitsTheImageInsideTheBounds() {
        // Each case matches scaling by the smaller of the two bound/size ratios: 200x100 in
        // 320x400 gives min(1.6, 4) = 1.6, so 320x160; 100x200 gives min(3.2, 2) = 2, so 200x400;
        // the square gives 3.2 and fills the width.
        MainActivity.computeScale(200, 100, 320, 400);
        assertEquals(320f, MainActivity.scaleWidth, 0);
        assertEquals(160f, MainActivity.scaleHeight, 0);
        MainActivity.computeScale(100, 200, 320, 400);
        assertEquals(200f, MainActivity.scaleWidth, 0);
        assertEquals(400f, MainActivity.scaleHeight, 0);
        MainActivity.computeScale(100, 100, 320, 400);
        assertEquals(320f, MainActivity.scaleWidth, 0);
        assertEquals(320f, MainActivity.scaleHeight, 0);
        // A 3:4 photo on a tall screen fits its width.
        MainActivity.computeScale(300, 400, 320, 600);
        assertEquals(320f, MainActivity.scaleWidth, 0);
        // 300x400 in 320x600: min(320/300, 600/400) is about 1.0667, so the height is 400 *
        // 320/300 = 1280/3, about 426.67; the 0.01 tolerance covers float rounding.
        assertEquals(1280f / 3, MainActivity.scaleHeight, 0.01);
    }

    /**
     * A touch selects, drags, the corner handle scales and turns, the handles flip and
     * delete, one sticker is in edit at a time, and a tap on the layout ends editing.
     */
    @Test
    public void stickersAreEditedWithTouchesAndHandles() throws Exception {
        StickerView photo = crop(true);
        // addSticker appends a clip-art sticker as the last child; idling runs what the addition
        // posts.
        editor.addSticker(R.drawable.sticker_1);
        shadowOf(getMainLooper()).idle();
        StickerView clipArt = (StickerView) layout.getChildAt(layout.getChildCount() - 1);
        // cx and cy follow the clip art's centre, which starts at the middle of the view.
        float cx = MainActivity.viewWidth / 2f, cy = MainActivity.viewHeight / 2f;
        int w = MainActivity.viewWidth;

        // The clip-art circle (radius 54 in a 120 square) is dragged by (40, 30).
        assertTrue(touch(clipArt, cx, cy, cx + 40, cy + 30));
        cx += 40;
        cy += 30;
        // 85 left of the new centre lies outside the 120 square, whose half side is 60, so the
        // DOWN is refused.
        assertFalse("off its picture", touch(clipArt, cx - 85, cy));
        // Its corner handle, dragged twice as far out, doubles it, then turns it a quarter.
        assertTrue(touch(clipArt, cx + 60, cy + 60, cx + 120, cy + 120));
        // (+80, 0) was outside the old half side of 60 and is inside the doubled picture, which
        // shows the scale took effect.
        assertTrue(touch(clipArt, cx + 80, cy));
        // Dragging that corner from (+120, +120) to (-120, +120) keeps its distance from the
        // centre but moves it 90 degrees around it, so the sticker turns without rescaling.
        assertTrue(touch(clipArt, cx + 120, cy + 120, cx - 120, cy + 120));

        // Selecting the photo takes the clip art out of edit: its delete handle no longer answers.
        assertTrue(touch(photo, 80, MainActivity.viewHeight / 2f));
        assertFalse(touch(clipArt, cx + 120, cy - 120));
        // The photo's flip handle (top right) mirrors it.
        assertTrue(touch(photo, w - 1, 1));
        assertTrue(photo.isFlipped());
        // Mirroring maps x to w - 1 - x, so the red pixel at 80 moves to w - 81.
        assertEquals(Color.RED, photo.croppedBitmap.getPixel(w - 81, MainActivity.viewHeight / 2));
        // Back to the clip art: after the quarter turn its delete handle is at the top right.
        assertTrue(touch(clipArt, cx, cy));
        assertTrue(touch(clipArt, cx + 120, cy - 120));
        // Delete takes the view out of the layout.
        assertEquals(-1, layout.indexOfChild(clipArt));

        // Selects the photo through its mirrored red area, so it is the sticker in edit when the
        // layout is tapped.
        touch(photo, w - 81, MainActivity.viewHeight / 2f);
        editor.findViewById(R.id.transparent_layout).performClick();
        assertFalse("not in edit", touch(photo, w - 1, 1));
    }

    /**
     * The chosen frame's index is what the next start reads, such as Settings' choice.
     */
    @Test
    public void aFrameIconSwitchesTheAnimatedBackground() throws Exception {
        crop(false);
        click(R.id.select_bg1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.background_layout).getVisibility());
        ViewGroup icons = (ViewGroup) editor.findViewById(R.id.bgs);
        assertEquals(14, icons.getChildCount());
        // The fourth icon selects the background whose first frame is gif1_1, eight frames long.
        icons.getChildAt(3).performClick();
        assertBackground(editor, R.drawable.gif1_1, 8);

        // An index written to the shared preferences before the next editor is built chooses that
        // editor's starting background; index 5 gives gif7_1 with seven frames.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putInt(SecondActivity.framePosKey, 5).commit();
        // An empty path is enough here, since only the background is checked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("path", "").putExtra("isfrom", 1)).setup().get();
        assertBackground(next, R.drawable.gif7_1, 7);
    }

    private static void assertBackground(MainActivity editor, int firstFrame, int frames) {
        // Compares the frame count and the top-left pixel of the first frame against the decoded
        // drawable, a cheap check of which animation is shown.
        AnimationDrawable animation = (AnimationDrawable) editor.backgroundImage.getBackground();
        assertEquals(frames, animation.getNumberOfFrames());
        Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), firstFrame);
        assertEquals(expected.getPixel(0, 0),
                ((BitmapDrawable) animation.getFrame(0)).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aPickedClipArtIsAddedAsASticker() throws Exception {
        crop(false);
        click(R.id.sticker_select1);
        // The clip-art picker is started for a result with request code 143.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(143, started.requestCode);
        Stikers_Dispaly_Activity picker = Robolectric.buildActivity(Stikers_Dispaly_Activity.class,
                started.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.stickers_gridview);
        assertEquals(39, grid.getAdapter().getCount());
        // Idling lets the grid create and place its cells, so getChildAt returns a view with real
        // bounds.
        shadowOf(getMainLooper()).idle();
        View cell = grid.getChildAt(4);
        // A tap at the centre of the fifth cell goes through the grid's own touch handling, as a
        // finger would.
        touch(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        // One second lets the grid's posted click handling and the picker's finish run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(picker.isFinishing());
        // The sticker picked is the one its thumbnail shows: the same number.
        int icon = ReflectionHelpers.getField(cell.findViewById(R.id.holder_imageView11), "mResource");
        assertEquals(editor.getResources().getResourceEntryName(icon).replaceAll("\\D", ""),
                editor.getResources().getResourceEntryName(Stikers_Dispaly_Activity.pickedSticker).replaceAll("\\D", ""));

        // The editor is told the picker was cancelled, yet the sticker is added: the choice is
        // read from Stikers_Dispaly_Activity.pickedSticker, not from the result.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        StickerView sticker = (StickerView) layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(sticker.isSticker());
        Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), Stikers_Dispaly_Activity.pickedSticker);
        // One pixel of the decoded resource must match the new sticker's bitmap.
        assertEquals(expected.getPixel(60, 60), sticker.croppedBitmap.getPixel(60, 60));
    }

    /**
     * The slider previews the blurred edge, Cancel restores, OK saves the cut-out, its
     * original and its metadata.
     */
    @Test
    public void featherPreviewsCancelsAndSaves() throws Exception {
        StickerView sticker = crop(true);
        // At x = 35 on this row a pixel sits 5 pixels left of the traced side at x = 40, just
        // outside the cut-out.
        int edge = MainActivity.viewHeight / 2;
        click(R.id.feather1);
        View panel = editor.findViewById(R.id.feather_seekbar_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.feather_seekbar);
        // Moving the bar previews at once: the pixel just outside the edge turns partly
        // transparent instead of fully transparent.
        seekBar.setProgress(10);
        int alpha = Color.alpha(sticker.croppedBitmap.getPixel(35, edge));
        assertTrue(alpha > 0 && alpha < 255);

        // Cancel hides the panel, keeps the radius at 0 and puts back the hard edge, so the same
        // pixel is more transparent than in the preview.
        editor.findViewById(R.id.cancell).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(0, sticker.feather);
        assertTrue(Color.alpha(sticker.croppedBitmap.getPixel(35, edge)) < alpha);

        click(R.id.feather1);
        seekBar.setProgress(10);
        // OK with 10 stores the radius on the sticker and saves the cut-out and the original under
        // the same file name in appTitle's .crop and .original folders, plus metadata ImageStore
        // reads back from imagePath.
        editor.findViewById(R.id.okk).performClick();
        // Idling lets the posted save finish before the files are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(10, sticker.feather);
        String name = new File(sticker.imagePath).getName();
        assertTrue(new File(ext, AppConstants.appTitle + "/.crop/" + name).exists());
        assertTrue(new File(ext, AppConstants.appTitle + "/.original/" + name).exists());
        FrameData data = new ImageStore(editor).load(new Gson(), sticker.imagePath);
        assertEquals(10, data.getSize());
        assertEquals(sticker.points.size(), data.getPoints().size());
        assertFalse(data.isVisible());

        // A second editor: OK without moving the bar stores the new sticker's own radius
        StickerView second = crop(true);
        click(R.id.feather1);
        editor.findViewById(R.id.okk).performClick();
        shadowOf(getMainLooper()).idle();
        // 0, not the 10 used in the previous editor: the saved size comes from the new sticker.
        assertEquals(0, new ImageStore(editor).load(new Gson(), second.imagePath).getSize());
    }

    @Test
    public void featherIsRefusedForClipArtAndWithoutAPhoto() throws Exception {
        StickerView photo = crop(false);
        // With the clip art added last, Feather applies to it and is refused with a toast.
        editor.addSticker(R.drawable.sticker_1);
        click(R.id.feather1);
        assertEquals("Feather can not be applied to stickers", ShadowToast.getTextOfLatestToast());

        // The first touch selects the photo; the second lands on its top-left handle and removes
        // it from the layout.
        touch(photo, 20, MainActivity.viewHeight / 2f);
        touch(photo, 0, 0);
        assertEquals(-1, layout.indexOfChild(photo));
        // With no photo left, Feather shows a different toast and the panel stays hidden.
        click(R.id.feather1);
        assertEquals("photos are not available,please add them", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.feather_seekbar_layout).getVisibility());
    }

    /**
     * A saved cut-out comes back with its original, outline, feather and flip.
     */
    @Test
    public void aSavedCutOutIsRestored() throws Exception {
        StickerView saved = crop(true);
        // A touch on the top-right handle flips the cut-out before it is saved.
        touch(saved, MainActivity.viewWidth - 1, 1);
        click(R.id.feather1);
        ((SeekBar) editor.findViewById(R.id.feather_seekbar)).setProgress(6);
        // OK saves the cut-out with radius 6 and the flip.
        editor.findViewById(R.id.okk).performClick();
        shadowOf(getMainLooper()).idle();

        // The saved cut-out list opens with request code 2.
        click(R.id.select_photo1);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Crop_Activity list = Robolectric.buildActivity(Crop_Activity.class, started.intent).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.crop_gridview);
        // Only the cut-out saved above is listed.
        assertEquals(1, grid.getAdapter().getCount());
        // Picking item 0 records its path in the static AppConstants.pickedCutOutPath.
        grid.performItemClick(null, 0, 0);
        assertEquals(saved.imagePath, AppConstants.pickedCutOutPath);
        // The list's own result code is handed back, and the editor adds the restored cut-out as
        // its last child.
        shadowOf(editor).receiveResult(started.intent, shadowOf(list).getResultCode(), null);

        StickerView restored = (StickerView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(saved.imagePath, restored.imagePath);
        assertEquals(6, restored.feather);
        assertEquals(saved.points, restored.points);
        assertTrue(restored.isFlipped());
        assertNotNull(restored.originalBitmap);
        // The original comes back unmirrored, red still at x = 80, though the sticker itself is
        // flipped.
        assertEquals(Color.RED, restored.originalBitmap.getPixel(80, MainActivity.viewHeight / 2));
    }

    /**
     * One GIF frame per frame of the chosen background, the layout on top.
     */
    @Test
    public void exportWritesAGifThatFollowsTheBackground() throws Exception {
        crop(true);
        // check_done exports the GIF and opens the share screen with a plain startActivity.
        click(R.id.check_done);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Share_Image_Activity.class.getName(), share.getComponent().getClassName());
        File gif = new File(share.getStringExtra("path_2"));
        assertEquals(new File(ext, AppConstants.appTitle + "/.temp/temp.gif"), gif);
        // Export stores the background index in use, 0 here, under the key that Settings and the
        // next editor read.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(editor)
                .getInt(SecondActivity.framePosKey, -1));

        // Background 0 has these five frames, so the GIF must have exactly five.
        int[] frames = {R.drawable.gif4_1, R.drawable.gif4_2, R.drawable.gif4_3, R.drawable.gif4_4, R.drawable.gif4_5};
        // The GIF is decoded with the JVM's ImageIO, since the test runs on the desktop JVM.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream to count the frames.
            assertEquals(frames.length, reader.getNumImages(true));
            for (int i = 0; i < frames.length; i++) {
                java.awt.image.BufferedImage frame = reader.read(i);
                int expected = BitmapFactory.decodeResource(editor.getResources(), frames[i]).getPixel(0, 0);
                // (2, 2) is outside the cut-out and shows the background frame; (80, y) is inside
                // the red cut-out drawn on top of it.
                assertClose(expected, frame.getRGB(2, 2));
                assertClose(Color.RED, frame.getRGB(80, MainActivity.viewHeight / 2));
            }
        }
    }

    /**
     * GIF frames use a palette of at most 256 colours, so each channel need only be within 15 of
     * the expected value; alpha is not compared.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " for " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }
}
