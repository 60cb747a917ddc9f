package com.velradex.wild.animal.photoframes.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.velradex.wild.animal.photoframes.activity.MainActivity;
import com.velradex.wild.animal.photoframes.views.SomeView;

public class ImageFitter {

    /**
     * Each call rotates the already-rotated working copy, so degrees is relative to the previous
     * call.
     */
    public static Bitmap rotateAndFit(Bitmap bmp, float degrees) {

        // The first call starts from a mutable copy of MainActivity.photoBitmap.
        if (SomeView.workingBitmap == null) {
            SomeView.workingBitmap = MainActivity.photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Rotate the working copy of the image
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        SomeView.workingBitmap = Bitmap.createBitmap(SomeView.workingBitmap, 0, 0,
                SomeView.workingBitmap.getWidth(), SomeView.workingBitmap.getHeight(),
                matrix, true);
        // Fit rotated image
        MainActivity.computeScale(SomeView.workingBitmap.getWidth(),
                SomeView.workingBitmap.getHeight(),
                MainActivity.viewWidth, MainActivity.viewHeight);
        // Prepare bitmap for view
        Bitmap bitmap = Bitmap.createScaledBitmap(SomeView.workingBitmap,
                (int) MainActivity.scaleWidth, (int) MainActivity.scaleHeight, true);
        // The new bitmap starts transparent, so the uncovered margins stay clear.
        Bitmap result = Bitmap.createBitmap(MainActivity.viewWidth, MainActivity.viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Centres the scaled image. Example: a target of 400 and an image of 300 give an offset of
        // 50.
        canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2,
                (canvas.getHeight() - bitmap.getHeight()) / 2, null);
        System.gc();
        return result;
    }
}
