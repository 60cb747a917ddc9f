/*
 * Draws a circular progress indicator with three parts: a full ring in the primary dark color, a
 * white arc that starts at the top and grows clockwise, and a whole-number percentage at the
 * center. setMax sets how many degrees one step is worth. setProgress turns a step count into a
 * sweep angle and requests a redraw. setRadius changes the ring size and marks the cached bounds
 * stale, so the next onDraw recomputes them from the canvas size. Call setMax before setProgress,
 * or degreesPerStep stays 0 and no arc appears.
 */
package com.velradex.wild.animal.photoframes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Half the smaller canvas side is divided by this to get the ring radius; the default of 10
     * makes the ring a tenth of that half.
     */
    private float radiusDivisor;
    /**
     * Starts false, so the first onDraw computes arcBounds; setRadius clears it to force a
     * recompute.
     */
    private boolean boundsValid;
    private int centerX;
    private int centerY;
    private float degreesPerStep;
    private float startAngle;
    private float progressAngle;
    private RectF arcBounds;
    private Paint textPaint;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    void initPaints() {
        radiusDivisor = 10;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        trackPaint.setStrokeWidth(30);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(20);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        progressAngle = 0;
        startAngle = 270;
        // These initial bounds are replaced on the first onDraw.
        arcBounds = new RectF(5, 5, 145, 145);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(60f);
        textPaint.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Clamps radius to 0.5..8.5, so the divisor stays within 1.5..9.5 and a larger radius gives a
     * bigger ring; for example, 5 gives a divisor of 5.
     */
    public void setRadius(float radius) {
        if (radius >= 8.5f) {
            radius = 8.5f;
        } else if (radius <= 0.5f) {
            radius = 0.5f;
        }
        radiusDivisor = 10f - radius;
        boundsValid = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!boundsValid) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
            // On a 300x200 canvas, min(150, 100) is 100, and the default divisor 10 gives a radius
            // of 10.
            float radius = Math.min(centerX, centerY) / radiusDivisor;
            arcBounds.set(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
            boundsValid = true;
        }
        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint);
        canvas.drawArc(arcBounds, startAngle, progressAngle, false, progressPaint);
        // A sweep of 180 degrees gives 50; fractions are truncated.
        int percentage = (int) (100 * progressAngle / 360f);
        canvas.drawText(percentage + "%", centerX, centerY, textPaint);
    }

    public void setMax(int max) {
        // A max of 0 makes the float division yield Infinity instead of throwing.
        degreesPerStep = 360f / max;
    }

    public void setProgress(int progress) {
        // For example, max 200 and progress 50 give 1.8 * 50 = 90 degrees, shown as 25%.
        progressAngle = progress * degreesPerStep;
        invalidate();
    }
}
