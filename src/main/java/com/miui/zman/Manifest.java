/*
 * Exposes the share permission name as a compile-time string constant.
 */
package com.miui.zman;

@SuppressWarnings("unused")
public final class Manifest {
    public static final class permission {
        public static final String SECURITY_SHARE = "com.miui.zman.permission.SECURITY_SHARE";
    }
}
