package com.velradex.wild.animal.photoframes.imaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velradex.wild.animal.photoframes.data.FrameData;

/**
 * Keeps each saved cut-out's metadata, a FrameData as JSON, under the cut-out's image path, in a
 * preferences file so that it lasts across runs.
 */
public class ImageStore {

    private final SharedPreferences store;

    public ImageStore(Context context) {
        store = context.getSharedPreferences("image_store", Context.MODE_PRIVATE);
    }

    public void save(String json, String path) {
        store.edit().putString(path, json).apply();
    }

    public void update(String json, String path) {
        save(json, path);
    }

    /**
     * Returns null when nothing is stored for the path.
     */
    public FrameData load(Gson gson, String path) {
        String json = store.getString(path, null);
        return json == null ? null : gson.fromJson(json, FrameData.class);
    }
}
