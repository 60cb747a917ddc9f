package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the GIF library's drawable, whose decoder needs native code built for Android
 * devices: it shows the GIF file's first frame, decoded by the platform.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String path) throws IOException {
        super(decode(path));
    }

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("Can't decode GIF " + path);
        return bitmap;
    }

    /**
     * A still frame has no loops to count.
     */
    public void setLoopCount(int loopCount) {
    }
}
