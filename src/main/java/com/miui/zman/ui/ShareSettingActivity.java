/*
 * Shows a settings screen by setting the title from R.string.settings_title and placing a new
 * SettingsFragment in the content view.
 */
package com.miui.zman.ui;

import androidx.fragment.app.Fragment;
import android.os.Bundle;

import com.miui.zman.R;

import miui.app.Activity;

public class ShareSettingActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, onCreateFragment()).commit();
    }

    private Fragment onCreateFragment() {
        return new SettingsFragment();
    }

}
