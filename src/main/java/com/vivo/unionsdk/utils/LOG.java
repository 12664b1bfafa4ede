/*
 * A thin wrapper in which each of the eight methods passes its tag, message and optional Throwable
 * to the android.util.Log call of the same level, unchanged. Filtering logcat by a class's TAG
 * constant therefore finds its lines, and the Throwable overloads add the stack trace.
 */
package com.vivo.unionsdk.utils;

import android.util.Log;

/**
 * Logging used across the SDK; every call goes straight to android.util.Log with the given tag.
 */
public class LOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
