/*
 * Exposes two build flags as constants, each read once at class initialization via
 * ReflectBuilderUtil from miui.os.Build.
 */
package com.miui.zman.util;

public class DeviceUtil {
    public static final boolean IS_STABLE_VERSION = ReflectBuilderUtil.ReflAgent.getClass("miui.os.Build").getStaticFiled("IS_STABLE_VERSION").booleanResult();
    public static final boolean IS_INTERNATIONAL_BUILD = ReflectBuilderUtil.ReflAgent.getClass("miui.os.Build").getStaticFiled("IS_INTERNATIONAL_BUILD").booleanResult();

    private DeviceUtil() {
    }
}
