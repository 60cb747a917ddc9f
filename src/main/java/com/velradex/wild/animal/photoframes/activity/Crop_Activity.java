/*
 * Lists whatever is in the app's hidden .crop folder on external storage and shows it in a grid
 * through ThumbnailAdapter. A tap on a cell writes that file's absolute path to the static
 * AppConstants.pickedCutOutPath, sets RESULT_OK and closes, so the caller must read the field
 * after the result arrives.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.adapter.ThumbnailAdapter;

import java.io.File;

/**
 * Grid of the saved cut-outs in the .crop/ folder. A tap hands the file's path back in
 * AppConstants.pickedCutOutPath with RESULT_OK.
 */
public class Crop_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // listFiles() returns null when the folder is missing or unreadable.
        final File[] files = new File(Environment.getExternalStorageDirectory() + "/"
                + AppConstants.appTitle + "/.crop/").listFiles();
        GridView gridView = (GridView) findViewById(R.id.crop_gridview);
        // With the empty array the grid has no cells, so the click handler, which indexes the
        // captured and possibly null array, is never reached.
        gridView.setAdapter(new ThumbnailAdapter(this, files == null ? new File[0] : files));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as a direct index into the same array the adapter was
                // given.
                AppConstants.pickedCutOutPath = files[position].getAbsolutePath();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
