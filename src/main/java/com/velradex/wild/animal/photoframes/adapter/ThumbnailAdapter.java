/*
 * Backs a grid of 200 by 200 pixel thumbnails, one per file, and reuses recycled ImageViews. Each
 * file is decoded at a reduced sample size. It is read twice per row: once for its dimensions and
 * once for the scaled pixels.
 */
package com.velradex.wild.animal.photoframes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velradex.wild.animal.photoframes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    private final File[] files;

    public ThumbnailAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public Object getItem(int i) { return null; }

    @Override
    public long getItemId(int i) { return 0L; }

    @Override
    public int getCount() { return this.files.length; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new view gets its fixed size, border and padding once; a recycled view already has
        // them, so only its bitmap is replaced.
        if (convertView == null) {
            imageView = new ImageView(this.context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(200, 200);

            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(R.drawable.dailog_border2);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(2, 2, 2, 2);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageBitmap(decodeSampled(this.files[position]));

        return imageView;
    }

    /**
     * Returns null when the file can't be opened or read, which leaves the thumbnail blank.
     */
    private Bitmap decodeSampled(File file) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            // Grow the sample size until either side drops below 160 px
            int scale = 1;
            // For a 1000 by 800 image, 800/5 = 160 still passes, then 800/6 = 133 stops the loop,
            // so scale ends at 6. If reading the bounds failed, both sizes are -1 and scale stays
            // 1.
            for (; boundsOptions.outWidth / scale >= 160 && boundsOptions.outHeight / scale >= 160; scale++);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The decoder may round this down to a power of two, so the bitmap can come out larger
            // than the loop aimed for.
            decodeOptions.inSampleSize = scale;
            decodeOptions.inJustDecodeBounds = false;

            FileInputStream stream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            stream.close();
        } catch (IOException ioException) {}

        return bitmap;
    }
}
