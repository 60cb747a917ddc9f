package com.velradex.wild.animal.photoframes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A clip-art or photo sticker laid full-size over the editor. A touch on its picture selects and
 * drags it; while in edit it draws its frame and three handles: delete (top left), flip (top
 * right) and scale-and-rotate (bottom right). A touch off its picture passes to the views below.
 */
public class StickerView extends View {

    /**
     * Set by the editor: true after a clip-art pick, false in photo and feather work.
     */
    public static boolean stickerMode;
    /**
     * True while a sticker is being dragged or turned.
     */
    public static boolean moving;

    public Bitmap originalBitmap;
    /**
     * The picture shown and saved: the cut-out, later its feathered version.
     */
    public Bitmap croppedBitmap;
    /**
     * The crop outline in the original's coordinates.
     */
    public ArrayList<Point> points = new ArrayList<Point>();
    public int feather;
    public String imagePath;

    private final boolean isSticker;
    private boolean flipped;
    private boolean inEdit;
    private boolean placed;
    private OperationListener listener;
    private final Matrix matrix = new Matrix();
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int NONE = 0, DRAG = 1, TURN = 2;
    private int mode = NONE;
    private float lastX, lastY;

    public interface OperationListener {
        void onSelect(StickerView sticker);

        void onRemove();

        void onHideFeather();

        boolean isFeatherShown();
    }

    public StickerView(Context context, boolean isSticker) {
        super(context);
        this.isSticker = isSticker;
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageResource(int resId) {
        setMyImage(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Shows a new picture, centred in the view.
     */
    public void setMyImage(Bitmap bitmap) {
        croppedBitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setOriginal(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /**
     * Replaces the picture where it stands, such as with its feathered version.
     */
    public void setCropped(Bitmap bitmap) {
        croppedBitmap = bitmap;
        invalidate();
    }

    public boolean isSticker() {
        return isSticker;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Records the state only: a restored picture was saved already mirrored.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        if (placed || croppedBitmap == null || getWidth() == 0) return;
        matrix.setTranslate((getWidth() - croppedBitmap.getWidth()) / 2f,
                (getHeight() - croppedBitmap.getHeight()) / 2f);
        placed = true;
    }

    /**
     * The picture's corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float w = croppedBitmap.getWidth(), h = croppedBitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (croppedBitmap == null) return;
        canvas.drawBitmap(croppedBitmap, matrix, null);
        if (!inEdit) return;
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        drawHandle(canvas, c[0], c[1], Color.RED);
        drawHandle(canvas, c[2], c[3], Color.BLUE);
        drawHandle(canvas, c[4], c[5], Color.GREEN);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        return Math.hypot(x - c[corner * 2], y - c[corner * 2 + 1]) <= handleRadius;
    }

    /**
     * True where the picture has a visible pixel under the point.
     */
    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        int px = (int) p[0], py = (int) p[1];
        return px >= 0 && py >= 0 && px < croppedBitmap.getWidth()
                && py < croppedBitmap.getHeight()
                && Color.alpha(croppedBitmap.getPixel(px, py)) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (croppedBitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (inEdit && onHandle(c, 0, x, y)) {
                    if (listener != null) listener.onRemove();
                    return true;
                }
                if (inEdit && onHandle(c, 1, x, y)) {
                    flip();
                    return true;
                }
                if (inEdit && onHandle(c, 2, x, y)) {
                    mode = TURN;
                } else if (onPicture(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        if (!isSticker && listener.isFeatherShown()) listener.onHideFeather();
                        listener.onSelect(this);
                    }
                } else {
                    return false;
                }
                moving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    turn(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                moving = false;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales and rotates about the picture's centre so the handle follows the finger from
     * (lastX, lastY) to (x, y).
     */
    private void turn(float x, float y) {
        float[] centre = {croppedBitmap.getWidth() / 2f, croppedBitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        float cx = centre[0], cy = centre[1];
        double before = Math.hypot(lastX - cx, lastY - cy);
        if (before == 0) return;
        float scale = (float) (Math.hypot(x - cx, y - cy) / before);
        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)
                - Math.atan2(lastY - cy, lastX - cx));
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
    }

    /**
     * Mirrors the picture left to right where it stands.
     */
    private void flip() {
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(),
                croppedBitmap.getHeight(), mirror, true);
        flipped = !flipped;
        invalidate();
    }
}
