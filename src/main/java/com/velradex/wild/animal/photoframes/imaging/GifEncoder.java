package com.velradex.wild.animal.photoframes.imaging;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as the frames of an endlessly looping animated GIF. The first frame sets the
 * GIF's size; the encoding is com.squareup.gifencoder's.
 */
public class GifEncoder {

    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private final ImageOptions options = new ImageOptions().setDelay(120, TimeUnit.MILLISECONDS);

    public void start(OutputStream out) {
        this.out = out;
    }

    public void addFrame(Bitmap frame) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (encoder == null) {
            // A loop count of 0 plays the animation forever.
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        encoder.addImage(pixels, width, options);
    }

    public void finish() throws IOException {
        encoder.finishEncoding();
    }
}
