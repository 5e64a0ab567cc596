/*
 * Reads window configuration: whether the device shows an on-screen navigation bar, and which
 * animations the current theme plays when an activity closes. Both come from resources and theme
 * attributes, and a system property read through reflection can override the navigation-bar
 * answer.
 */
package com.miui.zman.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.lang.reflect.Method;

public class ViewUtil {

    private ViewUtil() {

    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavBar = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource does not exist, which leaves the default of
        // false.
        if (id > 0) {
            hasNavBar = resources.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property overrides the resource setting
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" forces false and "0" forces true; any other value keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavBar;
    }

    /**
     * Returns the close-enter and close-exit animation resource ids, in that order, with 0 for
     * either one the style does not define.
     */
    public static int[] loadActivityAnimStyle(Activity activity) {
        int enterfinish;
        int exitfinish;
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowAnimationStyle});
        // The first lookup finds the window animation style, and the second reads the close
        // animations from inside that style, so the order matters.
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        // Each TypedArray is recycled as soon as its value is copied out, before the next one is
        // obtained.
        typedArray.recycle();
        typedArray = activity.getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation});
        enterfinish = typedArray.getResourceId(0, 0);
        exitfinish = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return new int[]{enterfinish, exitfinish};
    }
}
