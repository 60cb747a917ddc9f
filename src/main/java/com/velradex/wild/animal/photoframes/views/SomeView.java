package com.velradex.wild.animal.photoframes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.wild.animal.photoframes.data.PointPath;

import java.util.ArrayList;

/**
 * The crop view: draws the static bitmap unscaled at the top left, so view coordinates are bitmap
 * coordinates, and records the outline a finger traces over it. Each new touch starts a new
 * outline.
 */
public class SomeView extends View {

    public static Bitmap bitmap;
    /**
     * The traced outline's vertices, shared with the editor after the crop.
     */
    public static ArrayList<Point> points = new ArrayList<Point>();
    /**
     * ImageFitter's rotated copy of the photo; null until the first rotation.
     */
    public static Bitmap workingBitmap;

    private PointPath path;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setColor(Color.YELLOW);
        reset();
    }

    /**
     * Drops the outline.
     */
    public void reset() {
        path = new PointPath();
        points = path.getPoints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Returns a bitmap of the same size holding only the pixels inside the outline, transparent
     * elsewhere, or the whole bitmap when no outline was traced.
     */
    public Bitmap cutOut() {
        if (points.isEmpty()) return bitmap;
        Bitmap cut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return cut;
    }
}
