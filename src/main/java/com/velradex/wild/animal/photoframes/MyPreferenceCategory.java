/*
 * Preference category header that writes the public recommendText field into the TextView with id
 * recommend_text every time its view is bound. Set the field before binding, because the text is
 * read only at bind time.
 */
package com.velradex.wild.animal.photoframes;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyPreferenceCategory extends PreferenceCategory {

    public String recommendText;

    public MyPreferenceCategory(Context context) {
        super(context);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs, layoutId);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The bound layout must contain recommend_text; otherwise the lookup returns null and
        // setText throws.
        TextView titleTextView = (TextView) view.findViewById(R.id.recommend_text);
        titleTextView.setText(recommendText);
    }
}
