/*
 * Holds the log tag string passed to Log calls in the shown classes.
 */
package com.miui.zman.base;

public class App {
    public static final String TAG = "zman_share";
}
