/*
 * Backs a grid with one row per GIF file, decoding each file into an animated drawable when its
 * row is requested.
 */
package com.velradex.wild.animal.photoframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velradex.wild.animal.photoframes.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<File> files;

    public GifAdapter(Context context, ArrayList<File> files) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.files = files;
    }

    /**
     * Items and ids are not exposed; only getCount and getView carry data.
     */
    @Override
    public Object getItem(int i) { return null; }

    @Override
    public long getItemId(int i) { return 0L; }

    @Override
    public int getCount() { return this.files.size(); }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and decodes its file again.
        View rowView = this.inflater.inflate(R.layout.gridview_with_dailogbox1, null);

        GifImageView imageView = (GifImageView) rowView.findViewById(R.id.imageView1_gif);
        try {
            GifDrawable drawable = new GifDrawable(this.files.get(position));
            // In the GIF library a loop count of 0 makes the animation repeat without end.
            drawable.setLoopCount(0);
            imageView.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
