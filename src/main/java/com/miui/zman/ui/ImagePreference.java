/*
 * Shows a preference row drawn with the fixed preference_image layout. Each of the four
 * constructors forwards to the matching superclass constructor and then calls init. The layout
 * resource is therefore set however the preference is inflated or built. Binding adds nothing
 * beyond the superclass.
 */
package com.miui.zman.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.zman.R;

public class ImagePreference extends Preference {

    public ImagePreference(Context context) {
        super(context);
        init();
    }
    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.preference_image);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

}
