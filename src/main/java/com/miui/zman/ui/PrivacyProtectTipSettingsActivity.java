/*
 * Shows a first-run settings sheet with switches for hiding location info, hiding camera info and
 * enabling the share feature. A location or camera change writes both the current value and the
 * stored default. The share switch writes only its own flag. The share row is hidden when
 * ShareConstants.getShareTallDisable returns true. On finish the two defaults are written again
 * from the switch states, so they match what the sheet showed when it closed.
 */
package com.miui.zman.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.zman.R;
import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.util.AnalyticsUtils;
import com.miui.zman.util.ShareUtils;
import com.miui.zman.util.ViewUtil;

import miui.app.Activity;
import miui.widget.SlidingButton;

public class PrivacyProtectTipSettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    SlidingButton swLocation;
    SlidingButton swCameraInfo;
    SlidingButton swShareEnableInfo;

    private int[] mAnimRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAnimRes = ViewUtil.loadActivityAnimStyle(this);
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_first);
        AnalyticsUtils.sendViewShow(getApplicationContext(), "first_settings_show", ShareUtils.reflectGetReferrer(this));
        swLocation = findViewById(R.id.item_location_button);
        swCameraInfo = findViewById(R.id.item_camera_button);
        swShareEnableInfo = findViewById(R.id.item_share_enable_button);
        LinearLayout shareEnable = findViewById(R.id.item_share_enable);

        // Switches start from the stored defaults, not the current values. They are set before the
        // listeners attach, so restoring them writes nothing back.
        swLocation.setChecked(ShareConstants.isHideLocationInfoEnableDefault(getApplicationContext()));
        swCameraInfo.setChecked(ShareConstants.isHideCameraInfoEnableDefault(getApplicationContext()));
        swShareEnableInfo.setChecked(ShareConstants.isZmanShareEnable(getApplicationContext()));

        swLocation.setOnCheckedChangeListener(this);
        swCameraInfo.setOnCheckedChangeListener(this);
        swShareEnableInfo.setOnCheckedChangeListener(this);

        // The share-enable row is shown only while getShareTallDisable is false.
        shareEnable.setVisibility(ShareConstants.getShareTallDisable(getApplicationContext()) ? View.GONE : View.VISIBLE);

        findViewById(R.id.btDone).setOnClickListener(this);
        findViewById(R.id.other_view).setOnClickListener(this);
        findViewById(R.id.item_location).setOnClickListener(this);
        findViewById(R.id.item_camera).setOnClickListener(this);
        findViewById(R.id.item_share_enable).setOnClickListener(this);

        if (ViewUtil.hasNavigationBar(this)) {
            findViewById(R.id.hideView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
        // Defaults are rewritten even when unchanged: a location switch left on stores 1 again.
        ShareConstants.setHideLocationInfoEnableDefault(getApplication(), swLocation.isChecked() ? 1 : 0);
        ShareConstants.setHideCameraInfoEnableDefault(getApplication(), swCameraInfo.isChecked() ? 1 : 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.item_location_button:
                ShareConstants.setHideLocationInfoEnable(getApplicationContext(), isChecked ? 1 : 0);
                // Current value and default are kept equal, so later sheets that read defaults
                // start from this choice.
                ShareConstants.setHideLocationInfoEnableDefault(getApplicationContext(), isChecked ? 1 : 0);
                break;
            case R.id.item_camera_button:
                ShareConstants.setHideCameraInfoEnable(getApplicationContext(), isChecked ? 1 : 0);
                ShareConstants.setHideCameraInfoEnableDefault(getApplicationContext(), isChecked ? 1 : 0);
                break;

            case R.id.item_share_enable_button:
                // The share flag has no default counterpart; only this one value is stored.
                ShareConstants.setZmanShareEnable(getApplicationContext(), isChecked ? 1 : 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the one-time sheet, row taps here toggle their switch without any enabled check.
        // The change then reaches onCheckedChanged and is stored.
        switch (v.getId()) {

            case R.id.btDone:
            case R.id.other_view:
                finish();
                break;
            case R.id.item_location:
                swLocation.setChecked(!swLocation.isChecked());
                break;
            case R.id.item_camera:
                swCameraInfo.setChecked(!swCameraInfo.isChecked());
                break;
            case R.id.item_share_enable:
                swShareEnableInfo.setChecked(!swShareEnableInfo.isChecked());
                break;
            default:
                break;
        }
    }
}
