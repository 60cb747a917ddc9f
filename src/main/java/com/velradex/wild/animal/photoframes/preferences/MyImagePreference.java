package com.velradex.wild.animal.photoframes.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.wild.animal.photoframes.R;

/**
 * A preference row that shows an app's icon and title, set before the row is bound.
 */
public class MyImagePreference extends Preference {

    public int imageResId;
    public String title;

    public MyImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bound layout must contain R.id.preference_image and R.id.preference_title.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((ImageView) view.findViewById(R.id.preference_image)).setImageResource(imageResId);
        ((TextView) view.findViewById(R.id.preference_title)).setText(title);
    }
}
