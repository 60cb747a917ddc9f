package com.velradex.wild.animal.photoframes.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.imaging.ImageFitter;
import com.velradex.wild.animal.photoframes.views.SomeView;

/**
 * Lets the user trace the cut-out over the editor's composed photo. Done hands back the whole
 * image and the cut in the static fields with RESULT_OK; Back returns no result.
 */
public class CroppingActivity extends Activity {

    public static Bitmap croppedBitmap;
    public static Bitmap originalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);
        SomeView.bitmap = MainActivity.canvasBitmap;
        // A new photo: the first rotation starts again from it.
        SomeView.workingBitmap = null;
        final SomeView someView = (SomeView) findViewById(R.id.crop_view);

        findViewById(R.id.crop_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SomeView.bitmap = ImageFitter.rotateAndFit(SomeView.bitmap, 90);
                someView.reset();
            }
        });
        findViewById(R.id.crop_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                someView.reset();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalBitmap = SomeView.bitmap;
                croppedBitmap = someView.cutOut();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
