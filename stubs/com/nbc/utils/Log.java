/*
 * Stand-in for the streaming SDK's logging utility: a small working replacement that writes to
 * android.util.Log.
 */
package com.nbc.utils;

public final class Log {

    private Log() {
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
