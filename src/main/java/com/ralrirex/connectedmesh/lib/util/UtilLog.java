/*
 * Formats the current time to the millisecond, and passes each given line to Android's info log
 * under one fixed tag.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Milestone log of the mesh connection, written while Util.g_filelog_level is above 0.
 */
public class UtilLog {
    private static final String TAG = "MeshFileLog";

    public static String refFormatNowDate() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits Western whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static void writeData(String line) {
        if (Util.g_filelog_level > 0) {
            Log.i(TAG, line);
        }
    }
}
