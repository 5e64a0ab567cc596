/*
 * Reads and writes share-related switches stored as integers in Settings.Secure. Every getter goes
 * through get, which turns the stored integer into a boolean with a per-key default. Every setter
 * goes through set, which stores the caller's integer unchanged. The settings screens and the
 * share flow in the tests read these same keys, so the key strings act as a contract with any
 * other code that uses them.
 */
package com.miui.zman.sharesdk;

import android.content.Context;
import android.provider.Settings;

public class ShareConstants {
    /**
     * The plain keys hold the choice for the current share and the _DEFAULT keys hold the stored
     * default; in the tests, the settings screen writes both, while the one-share screen writes
     * only the plain key.
     */
    private static final String KEY_HIDE_LOCATION_INFO = "zman_hide_location_info";
    private static final String KEY_HIDE_CAMERA_INFO = "zman_hide_camera_info";
    private static final String KEY_HIDE_LOCATION_INFO_DEFAULT = "zman_hide_location_info_default";
    private static final String KEY_HIDE_CAMERA_INFO_DEFAULT = "zman_hide_camera_info_default";
    private static final String KEY_SHARE_ENABLE = "zman_share_enable";
    private static final String KEY_SHARE_TELL_DISABLE = "zman_share_tell_disable";
    private static final String KEY_CLOUD_DISABLE = "zman_cloud_disable";

    private ShareConstants() {
    }

    /**
     * Default 1, so a key that was never written reads as enabled; hiding location, hiding camera
     * data and sharing all start switched on.
     */
    public static boolean isHideLocationInfoEnable(Context context) {
        return get(context, KEY_HIDE_LOCATION_INFO, 1);
    }

    public static void setHideLocationInfoEnable(Context context, int value) {
        set(context, KEY_HIDE_LOCATION_INFO, value);
    }

    public static boolean isHideCameraInfoEnable(Context context) {
        return get(context, KEY_HIDE_CAMERA_INFO, 1);
    }

    public static void setHideCameraInfoEnable(Context context, int value) {
        set(context, KEY_HIDE_CAMERA_INFO, value);
    }

    public static boolean isHideLocationInfoEnableDefault(Context context) {
        return get(context, KEY_HIDE_LOCATION_INFO_DEFAULT, 1);
    }

    public static void setHideLocationInfoEnableDefault(Context context, int value) {
        set(context, KEY_HIDE_LOCATION_INFO_DEFAULT, value);
    }

    public static boolean isHideCameraInfoEnableDefault(Context context) {
        return get(context, KEY_HIDE_CAMERA_INFO_DEFAULT, 1);
    }

    public static void setHideCameraInfoEnableDefault(Context context, int value) {
        set(context, KEY_HIDE_CAMERA_INFO_DEFAULT, value);
    }

    public static boolean isZmanShareEnable(Context context) {
        return get(context, KEY_SHARE_ENABLE, 1);
    }

    public static void setZmanShareEnable(Context context, int value) {
        set(context, KEY_SHARE_ENABLE, value);
    }

    /**
     * Default 0, so sharing is not held back until something writes 1; this class has no setter
     * for it, and the tests write the key directly.
     */
    public static boolean getShareTallDisable(Context context) {
        return get(context, KEY_SHARE_TELL_DISABLE, 0);
    }

    /**
     * Also defaults to 0; the share tests set it to 1 to make sharing only translate the uri
     * instead of cleaning the image.
     */
    public static boolean isZmanCloudDisable(Context context) {
        return get(context, KEY_CLOUD_DISABLE, 0);
    }

    /**
     * Any nonzero value reads as true, so a stored 2 counts as enabled. getInt returns def both
     * when the key is absent and when its text is not an integer.
     */
    private static boolean get(Context context, String key, int def) {
        return Settings.Secure.getInt(context.getContentResolver(), key, def) != 0;
    }

    /**
     * Stores the raw int without clamping it to 0 or 1.
     */
    private static void set(Context context, String key, int value) {
        Settings.Secure.putInt(context.getContentResolver(), key, value);
    }
}
