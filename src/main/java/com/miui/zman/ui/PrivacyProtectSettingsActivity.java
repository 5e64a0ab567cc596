/*
 * Shows a one-time settings sheet where the user switches hiding of location and camera info for
 * shared images. Intent extras say whether the image has location or camera data. A kind the image
 * lacks gets a disabled switch, a greyed title and a different subtitle. Switch changes are
 * written straight to stored settings. finish reports to analytics only when a switch ends in a
 * different state than it started. The same animation pair from ViewUtil is applied on entry and
 * on finish.
 */
package com.miui.zman.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miui.zman.R;
import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.util.AnalyticsUtils;
import com.miui.zman.util.ShareUtils;
import com.miui.zman.util.ViewUtil;

import miui.app.Activity;
import miui.widget.SlidingButton;

public class PrivacyProtectSettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    public static final String PARAM_HAVE_LOCATION = "have_location";

    public static final String PARAM_HAVE_CAMERA = "have_camera";
    public static final String PARAM_MULTI_IMAGE = "multi_image";

    private SlidingButton mSwLocation;
    private SlidingButton mSwCamera;

    private boolean isMultiImage = false;
    /**
     * Defaults are true, so without extras both switches stay enabled.
     */
    private boolean haveLocation = true;
    private boolean haveCamera = true;

    /**
     * Toggled on every change rather than set: flipping a switch on and then off leaves it false,
     * which counts as no net change.
     */
    boolean mIsChangeLocationInfo = false;
    boolean mIsChangeCameraInfo = false;

    /**
     * Holds two animation resources, index 0 and 1; finish reads them again, so onCreate must have
     * set them.
     */
    private int[] mAnimRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAnimRes = ViewUtil.loadActivityAnimStyle(this);
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
        super.onCreate(savedInstanceState);
        // The extras are parsed before any view setup, because enabled states, colours and
        // subtitles all depend on them.
        parseIntent(getIntent());
        setContentView(R.layout.activity_setting_once);
        AnalyticsUtils.sendViewShow(getApplicationContext(), "once_settings_show", ShareUtils.reflectGetReferrer(this));
        mSwLocation = findViewById(R.id.item_location_button);
        mSwCamera = findViewById(R.id.item_camera_button);

        mSwLocation.setEnabled(haveLocation);
        mSwCamera.setEnabled(haveCamera);

        ((TextView) findViewById(R.id.item_location_title)).setTextColor(getResources().
                getColor(haveLocation ? R.color.tip_title: R.color.tip_subtitle));

        ((TextView) findViewById(R.id.item_camera_title)).setTextColor(getResources().
                getColor(haveCamera ? R.color.tip_title: R.color.tip_subtitle));

        // Checked states are restored before the listeners attach, so loading stored values
        // neither writes them back nor counts as a change.
        mSwLocation.setChecked(ShareConstants.isHideLocationInfoEnable(getApplicationContext()));
        mSwCamera.setChecked(ShareConstants.isHideCameraInfoEnable(getApplicationContext()));

        mSwLocation.setOnCheckedChangeListener(this);
        mSwCamera.setOnCheckedChangeListener(this);

        ((TextView) findViewById(R.id.item_location_subtitle)).setText(
                haveLocation ? R.string.first_settings_default_location_subtitle : R.string.settings_location_subtitle_no);

        ((TextView) findViewById(R.id.item_camera_subtitle)).setText(
                haveCamera ? R.string.settings_image_camera_summary : R.string.settings_camera_subtitle_no);

        TextView detail = findViewById(R.id.tv_show_detail);
        detail.setVisibility(View.GONE);
        detail.setOnClickListener(this);
        detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btDone).setOnClickListener(this);
        findViewById(R.id.other_view).setOnClickListener(this);
        findViewById(R.id.item_location).setOnClickListener(this);
        findViewById(R.id.item_camera).setOnClickListener(this);

        // An extra spacer view is shown only when the device has a navigation bar.
        if (ViewUtil.hasNavigationBar(this)) {
            findViewById(R.id.hideView).setVisibility(View.VISIBLE);
        }
    }

    private void parseIntent(Intent intent) {
        if (intent == null){
            return;
        }
        // Each extra falls back to the field's current value when it is absent.
        haveLocation = intent.getBooleanExtra(PARAM_HAVE_LOCATION, haveLocation);
        haveCamera = intent.getBooleanExtra(PARAM_HAVE_CAMERA, haveCamera);
        isMultiImage = intent.getBooleanExtra(PARAM_MULTI_IMAGE, isMultiImage);
    }

    @Override
    public void finish() {
        // The analytics event is sent before super.finish, while the referrer can still be read
        // from this activity.
        if (mIsChangeLocationInfo || mIsChangeCameraInfo) {
            AnalyticsUtils.sendOnceSettingChange(getApplicationContext(), ShareUtils.reflectGetReferrer(this));
        }
        super.finish();
        // Called after super.finish so the pair applies to the closing transition.
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.item_location_button:
                // Stored as 1 to hide the info and 0 to keep it.
                ShareConstants.setHideLocationInfoEnable(getApplicationContext(), isChecked ? 1 : 0);
                mIsChangeLocationInfo = !mIsChangeLocationInfo;
                break;
            case R.id.item_camera_button:
                ShareConstants.setHideCameraInfoEnable(getApplicationContext(), isChecked ? 1 : 0);
                mIsChangeCameraInfo = !mIsChangeCameraInfo;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_show_detail:
                Intent intent = new Intent();
                // Opens the gallery's photo detail screen through an explicit component name.
                intent.setPackage("com.miui.gallery");
                intent.setComponent(new ComponentName("com.miui.gallery",
                        "com.miui.gallery.activity.PhotoDetailActivity"));
                startActivity(intent);
                break;
            case R.id.btDone:
            // The Done button and the outside area both close the sheet.
            case R.id.other_view:
                finish();
                break;
            case R.id.item_location:
                // A row tap toggles its switch only when enabled; the toggle goes through
                // onCheckedChanged, so it is stored at once.
                if (mSwLocation.isEnabled()) {
                    mSwLocation.setChecked(!mSwLocation.isChecked());
                }
                break;
            case R.id.item_camera:
                if (mSwCamera.isEnabled()) {
                    mSwCamera.setChecked(!mSwCamera.isChecked());
                }
                break;
            default:
                break;
        }
    }
}
