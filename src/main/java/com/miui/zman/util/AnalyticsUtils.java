/*
 * Reports share and settings-view events by broadcasting Intents and keeps no state. Each method
 * builds an Intent with one of three action strings, attaches extras that always include the
 * source package name, restricts delivery to the PKG_SECURITY_CENTER package with setPackage, and
 * sends it at once. Nothing is returned, and callers learn nothing about whether any receiver
 * handled the event.
 */
package com.miui.zman.util;

import android.content.Context;
import android.content.Intent;

public class AnalyticsUtils {
    private static final String ACTION_IMAGE_SHARED = "com.miui.zman.intent.action.SHARED";
    private static final String ACTION_SETTINGS_CHANGE = "com.miui.zman.intent.action.VIEW_CHANGE";
    private static final String ACTION_SETTINGS_SHOW = "com.miui.zman.intent.action.VIEW_SHOW";
    public static final String KEY_SECURITY_SHARE_FIRST_SETTINGS_SHOW = "first_settings_show";
    public static final String KEY_SECURITY_SHARE_ONCE_SETTINGS_SHOW = "once_settings_show";
    public static final String KEY_SECURITY_SHARE_SETTINGS_SHOW = "settings_show";
    static final String PARAM_IMAGE_HAVE_CAMERA = "param_image_have_camera";
    static final String PARAM_IMAGE_HAVE_LOCATION = "param_image_have_location";
    static final String PARAM_SRC_PACKAGENAME = "param_src_packagename";
    private static final String PKG_SECURITY_CENTER = "com.miui.securitycenter";

    private AnalyticsUtils() {
    }

    public static void sendImageShared(Context context, String packageName, boolean containLocation, boolean containCamera, boolean isMultiImage) {
        Intent intent = new Intent(ACTION_IMAGE_SHARED);
        // The multi-image flag uses a literal key, unlike the PARAM_ constants that name the other
        // extras.
        intent.putExtra("is_multi_image", isMultiImage);
        intent.putExtra(PARAM_SRC_PACKAGENAME, packageName);
        intent.putExtra(PARAM_IMAGE_HAVE_LOCATION, containLocation);
        intent.putExtra(PARAM_IMAGE_HAVE_CAMERA, containCamera);
        // setPackage makes the broadcast explicit to that one package, so receivers in other apps
        // do not get it.
        intent.setPackage(PKG_SECURITY_CENTER);
        context.sendBroadcast(intent);
    }

    /**
     * viewKey is passed through unchecked; the public KEY_SECURITY_SHARE_ constants are string
     * values callers can supply.
     */
    public static void sendViewShow(Context context, String viewKey, String packageName) {
        Intent intent = new Intent(ACTION_SETTINGS_SHOW);
        intent.putExtra("view_key", viewKey);
        intent.putExtra(PARAM_SRC_PACKAGENAME, packageName);
        intent.setPackage(PKG_SECURITY_CENTER);
        context.sendBroadcast(intent);
    }

    public static void sendOnceSettingChange(Context context, String packageName) {
        Intent intent = new Intent(ACTION_SETTINGS_CHANGE);
        intent.putExtra(PARAM_SRC_PACKAGENAME, packageName);
        intent.setPackage(PKG_SECURITY_CENTER);
        context.sendBroadcast(intent);
    }
}
