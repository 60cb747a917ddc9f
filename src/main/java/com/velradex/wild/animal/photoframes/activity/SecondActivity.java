/*
 * Shows a list of frame choices built from a string array of titles paired by index with fourteen
 * icon drawables. The entry whose index is stored under framePosKey in the default shared
 * preferences is marked selected, and the list and preferences are handed to FrameListAdapter.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.adapter.FrameListAdapter;
import com.velradex.wild.animal.photoframes.data.FrameOption;

import java.util.ArrayList;

public class SecondActivity extends Activity {
    /**
     * Preference key for the selected frame index; when no value is stored, the first entry is
     * selected.
     */
    public static String framePosKey = "frame_pos";
    private SharedPreferences preferences;
    private ArrayList<FrameOption> frameOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_adapter);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ListView listView = (ListView) findViewById(R.id.custom_list);
        frameOptions = new ArrayList<>();

        addFrameOptions(
                getResources().getStringArray(R.array.frame_option111),
                new Integer[]{
                        R.drawable.frame_icon_4,
                        R.drawable.frame_icon_2,
                        R.drawable.frame_icon_3,
                        R.drawable.frame_icon_1,
                        R.drawable.frame_icon_5,
                        R.drawable.frame_icon_6,
                        R.drawable.frame_icon_7,
                        R.drawable.frame_icon_8,
                        R.drawable.frame_icon_9,
                        R.drawable.frame_icon_10,
                        R.drawable.frame_icon_11,
                        R.drawable.frame_icon_12,
                        R.drawable.frame_icon_13,
                        R.drawable.frame_icon_14,
                });

        listView.setAdapter(new FrameListAdapter(this, frameOptions, preferences));
    }

    /**
     * Pairs titles and images by index, so images must have at least as many entries as titles or
     * indexing throws. Exactly one entry is selected when the stored index is in range, and none
     * when it is not.
     */
    private void addFrameOptions(String[] title, Integer[] images) {
        int selectedPos = preferences.getInt(framePosKey, 0);
        for(int i = 0; i < title.length; i++) {
            FrameOption frameOption = new FrameOption(title[i], images[i]);
            if (i == selectedPos)
                frameOption.setSelected(true);
            else frameOption.setSelected(false);
            frameOptions.add(frameOption);
        }
    }
}
