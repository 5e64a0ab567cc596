/*
 * Drives the three settings activities and checks that they show Settings.Secure values, write
 * them back and announce themselves by broadcast. ShareSettingActivity is a preference screen that
 * writes both the plain and the default keys. PrivacyProtectTipSettingsActivity shows rows of
 * SlidingButtons and saves the defaults on Done. PrivacyProtectSettingsActivity changes only the
 * current share and dims the rows for data that the image lacks. Setting zman_share_tell_disable
 * hides the share-enable row on the first two screens.
 */
package com.miui.zman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.ui.PrivacyProtectSettingsActivity;
import com.miui.zman.ui.PrivacyProtectTipSettingsActivity;
import com.miui.zman.ui.ShareSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miui.widget.SlidingButton;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * SHOW is sent when a screen opens, with a view_key naming that screen; CHANGE is sent when
     * the one-share screen is confirmed with Done.
     */
    private static final String SHOW = "com.miui.zman.intent.action.VIEW_SHOW";
    private static final String CHANGE = "com.miui.zman.intent.action.VIEW_CHANGE";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans every broadcast sent so far in the test; a null viewKey matches SHOW or CHANGE with
     * any key.
     */
    private boolean broadcast(String action, String viewKey) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && (viewKey == null || viewKey.equals(intent.getStringExtra("view_key")))) {
                return true;
            }
        }
        return false;
    }

    private void tellDisable() {
        Settings.Secure.putInt(app.getContentResolver(), "zman_share_tell_disable", 1);
    }

    /**
     * The preference fragment is attached in place of the activity content, so it is looked up
     * under android.R.id.content.
     */
    private static PreferenceFragmentCompat settingsOf(ShareSettingActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsScreenShowsAndStoresTheDefaults() {
        // Only the location default is written (0), so its box starts unchecked, while the unset
        // camera and share keys read their default 1 and start checked.
        ShareConstants.setHideLocationInfoEnableDefault(app, 0);
        PreferenceFragmentCompat settings = settingsOf(Robolectric.buildActivity(ShareSettingActivity.class).setup().get());

        CheckBoxPreference location = settings.findPreference("pref_key_image_location");
        CheckBoxPreference camera = settings.findPreference("pref_key_image_camera");
        CheckBoxPreference share = settings.findPreference("pref_key_share_enable");
        assertFalse(location.isChecked());
        assertTrue(camera.isChecked());
        assertTrue(share.isChecked());

        // Each click flips a box. The location click writes 1 to both the plain and the default
        // key, and the share click writes 0 to the share key.
        location.performClick();
        share.performClick();
        assertTrue(location.isChecked());
        assertTrue(ShareConstants.isHideLocationInfoEnable(app));
        assertTrue(ShareConstants.isHideLocationInfoEnableDefault(app));
        assertFalse(ShareConstants.isZmanShareEnable(app));
        assertTrue(broadcast(SHOW, "settings_show"));

        // With tell-disable set, a freshly built screen drops both the share category and its
        // checkbox.
        tellDisable();
        settings = settingsOf(Robolectric.buildActivity(ShareSettingActivity.class).setup().get());
        assertNull(settings.findPreference("category_key_share_enable"));
        assertNull(settings.findPreference("pref_key_share_enable"));
    }

    @Test
    public void firstUseTipFlipsRowsAndSavesTheDefaultsOnDone() {
        // The camera button starts unchecked while the plain camera key is unset and would read 1,
        // which shows that this screen reads the _DEFAULT keys.
        ShareConstants.setHideCameraInfoEnableDefault(app, 0);
        PrivacyProtectTipSettingsActivity tip = Robolectric.buildActivity(PrivacyProtectTipSettingsActivity.class).setup().get();
        SlidingButton location = tip.findViewById(R.id.item_location_button);
        SlidingButton camera = tip.findViewById(R.id.item_camera_button);
        assertTrue(location.isChecked());
        assertFalse(camera.isChecked());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.item_share_enable).getVisibility());
        assertTrue(broadcast(SHOW, "first_settings_show"));

        // Tapping a row, not the button itself, flips it. The location tap writes the plain key to
        // 0, and the share row tap writes sharing to 0.
        tip.findViewById(R.id.item_location).performClick();
        tip.findViewById(R.id.item_share_enable).performClick();
        assertFalse(location.isChecked());
        assertFalse(ShareConstants.isHideLocationInfoEnable(app));
        assertFalse(ShareConstants.isZmanShareEnable(app));

        // The camera button is set directly while its stored default is reset to 0. Done then
        // stores true, so Done saves the buttons' states into the default keys rather than copying
        // the plain keys.
        camera.setChecked(true);
        ShareConstants.setHideCameraInfoEnableDefault(app, 0);
        tip.findViewById(R.id.btDone).performClick();
        assertTrue(tip.isFinishing());
        assertTrue(ShareConstants.isHideCameraInfoEnableDefault(app));
        assertFalse(ShareConstants.isHideLocationInfoEnableDefault(app));

        tellDisable();
        tip = Robolectric.buildActivity(PrivacyProtectTipSettingsActivity.class).setup().get();
        assertEquals(View.GONE, tip.findViewById(R.id.item_share_enable).getVisibility());
        // With the share row gone, tapping outside the card still closes the screen.
        tip.findViewById(R.id.other_view).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void oneShareSettingsDisableWhatTheImageLacks() {
        // The extras say that the image has camera data but no location.
        Intent intent = new Intent(app, PrivacyProtectSettingsActivity.class)
                .putExtra(PrivacyProtectSettingsActivity.PARAM_HAVE_LOCATION, false)
                .putExtra(PrivacyProtectSettingsActivity.PARAM_HAVE_CAMERA, true);
        PrivacyProtectSettingsActivity once = Robolectric.buildActivity(PrivacyProtectSettingsActivity.class, intent).setup().get();
        SlidingButton location = once.findViewById(R.id.item_location_button);
        SlidingButton camera = once.findViewById(R.id.item_camera_button);
        // The location row is disabled, its title takes the subtitle color and its subtitle reads
        // the "no location" text; the camera row keeps its normal color and summary.
        assertFalse(location.isEnabled());
        assertTrue(camera.isEnabled());
        assertEquals(app.getColor(R.color.tip_subtitle), ((TextView) once.findViewById(R.id.item_location_title)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.tip_title), ((TextView) once.findViewById(R.id.item_camera_title)).getCurrentTextColor());
        assertEquals(app.getString(R.string.settings_location_subtitle_no),
                ((TextView) once.findViewById(R.id.item_location_subtitle)).getText().toString());
        assertEquals(app.getString(R.string.settings_image_camera_summary),
                ((TextView) once.findViewById(R.id.item_camera_subtitle)).getText().toString());
        assertTrue(broadcast(SHOW, "once_settings_show"));

        // After both taps, location reads checked and camera unchecked. The camera tap writes only
        // the plain key, so the camera default keeps reading its unset value 1.
        once.findViewById(R.id.item_location).performClick();
        once.findViewById(R.id.item_camera).performClick();
        assertTrue(location.isChecked());
        assertFalse(camera.isChecked());
        assertFalse(ShareConstants.isHideCameraInfoEnable(app));
        assertTrue(ShareConstants.isHideCameraInfoEnableDefault(app));

        // Built without extras and left unchanged, this screen closes on an outside tap with no
        // CHANGE broadcast; the changed screen sends CHANGE once Done is pressed.
        PrivacyProtectSettingsActivity untouched = Robolectric.buildActivity(PrivacyProtectSettingsActivity.class).setup().get();
        untouched.findViewById(R.id.other_view).performClick();
        assertTrue(untouched.isFinishing());
        assertFalse(broadcast(CHANGE, null));
        once.findViewById(R.id.btDone).performClick();
        assertTrue(once.isFinishing());
        assertTrue(broadcast(CHANGE, null));
    }
}
