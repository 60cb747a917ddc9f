/*
 * Shows FrameOption rows, each with a title, an optional image and a checkbox, and keeps the
 * chosen row in step with an index stored in SharedPreferences. Checking a row other than the
 * stored one clears the old row's flag and sets the new one. It then saves the new index,
 * refreshes the list and finishes the hosting activity, so the stored index and the items'
 * selected flags must agree.
 */
package com.velradex.wild.animal.photoframes.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.activity.SecondActivity;
import com.velradex.wild.animal.photoframes.data.FrameOption;

import java.util.List;

/**
 * Exactly one item is selected, and its index is stored in preferences under
 * SecondActivity.framePosKey.
 */
public class FrameListAdapter extends ArrayAdapter<FrameOption> {
    private final Activity activity;
    private List<FrameOption> items;
    private final SharedPreferences preferences;

    public FrameListAdapter(Activity activity, List<FrameOption> items, SharedPreferences preferences) {
        super(activity, R.layout.gridview_row, items);
        this.activity = activity;
        this.preferences = preferences;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each row is
        // rebuilt from the item's current state.
        View rowView = this.activity.getLayoutInflater().inflate(R.layout.customlist, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.custom_txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.custom_img);

        FrameOption item = this.items.get(position);
        txtTitle.setText(item.getName());
        // 0 is not a valid resource id, so such rows keep whatever image the layout defines.
        if (item.getValue() != 0) {
            imageView.setImageResource(item.getValue());
        }

        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.custom_chk);
        checkBox.setChecked(item.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Move the selection to this row, store it and close the list
                int selected = FrameListAdapter.this.preferences.getInt(SecondActivity.framePosKey, 0);
                // Checking or unchecking the row that is already stored changes nothing, and the
                // activity stays open.
                if (selected != position) {
                    FrameListAdapter.this.items.get(selected).setSelected(false);
                    FrameListAdapter.this.items.get(position).setSelected(true);
                    FrameListAdapter.this.preferences.edit().putInt(SecondActivity.framePosKey, position).apply();

                    FrameListAdapter.this.notifyDataSetChanged();
                    FrameListAdapter.this.activity.finish();
                }
            }
        });
        return rowView;
    }
}
