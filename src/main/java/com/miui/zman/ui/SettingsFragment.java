/*
 * Backs the full settings screen as a preference fragment loaded from per_settings. It has
 * checkboxes for hiding location info, hiding camera info and enabling sharing. Checkboxes start
 * from the stored defaults and the share flag. Every change goes through ShareConstants: the
 * location and camera keys write both their current and default values. The share category is
 * removed when getShareTallDisable returns true. Preferences are added in onCreate and looked up
 * in onActivityCreated, so the lookups depend on that order.
 */
package com.miui.zman.ui;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.zman.R;
import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.util.AnalyticsUtils;
import com.miui.zman.util.ShareUtils;

import miuix.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

    private static final String CATEGORY_KEY_SHARE_ENABLE = "category_key_share_enable";

    private static final String PREF_KEY_IMAGE_LOCATION = "pref_key_image_location";

    private static final String PREF_KEY_IMAGE_CAMERA = "pref_key_image_camera";

    private static final String PREF_KEY_SHARE_ENABLE = "pref_key_share_enable";

    private CheckBoxPreference mLocationInfoPreference;

    private CheckBoxPreference mCameraInfoPreference;

    private CheckBoxPreference mShareEnablePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML is loaded here, which is why onCreatePreferences stays empty.
        addPreferencesFromResource(R.xml.per_settings);
        AnalyticsUtils.sendViewShow(getContext(), "settings_show", ShareUtils.reflectGetReferrer(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PreferenceCategory shareEnableTell = findPreference(CATEGORY_KEY_SHARE_ENABLE);
        mLocationInfoPreference = findPreference(PREF_KEY_IMAGE_LOCATION);
        mCameraInfoPreference = findPreference(PREF_KEY_IMAGE_CAMERA);
        mShareEnablePreference = findPreference(PREF_KEY_SHARE_ENABLE);

        mLocationInfoPreference.setOnPreferenceChangeListener(SettingsFragment.this);
        mCameraInfoPreference.setOnPreferenceChangeListener(SettingsFragment.this);
        mShareEnablePreference.setOnPreferenceChangeListener(SettingsFragment.this);

        // setChecked does not go through the change listener, so restoring stored values writes
        // nothing back.
        mLocationInfoPreference.setChecked(ShareConstants.isHideLocationInfoEnableDefault(getContext()));
        mCameraInfoPreference.setChecked(ShareConstants.isHideCameraInfoEnableDefault(getContext()));
        mShareEnablePreference.setChecked(ShareConstants.isZmanShareEnable(getContext()));
        // The whole share category is removed, not just its checkbox.
        if (ShareConstants.getShareTallDisable(getContext())) {
            getPreferenceScreen().removePreference(shareEnableTell);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A checkbox passes a Boolean: text "true" maps to 1 and anything else to 0.
        int result = Boolean.valueOf(newValue.toString()) ? 1 : 0;
        // Keys not listed are ignored but still accepted by the return below.
        switch (preference.getKey()) {
            case PREF_KEY_IMAGE_LOCATION:
                ShareConstants.setHideLocationInfoEnable(getContext(), result);
                ShareConstants.setHideLocationInfoEnableDefault(getContext(), result);
                break;
            case PREF_KEY_IMAGE_CAMERA:
                ShareConstants.setHideCameraInfoEnable(getContext(), result);
                ShareConstants.setHideCameraInfoEnableDefault(getContext(), result);
                break;
            case PREF_KEY_SHARE_ENABLE:
                ShareConstants.setZmanShareEnable(getContext(), result);
                break;
        }
        // Returning true lets the checkbox keep its new state.
        return true;
    }
}
