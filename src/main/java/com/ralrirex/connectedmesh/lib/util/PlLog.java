package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

/**
 * Log output of the mesh stack.
 */
public class PlLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
