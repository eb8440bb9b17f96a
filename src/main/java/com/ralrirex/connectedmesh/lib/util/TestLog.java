package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

/**
 * Trace of a named test run (MeshService.test_func); nothing is written while the name is empty.
 */
public class TestLog {
    private static final String TAG = "MeshTest";
    private static long startTime;

    public static void init() {
        startTime = System.currentTimeMillis();
    }

    public static void writeData(String testFunc, String data) {
        if (testFunc != null && testFunc.length() > 0) {
            Log.i(TAG, testFunc + " +" + (System.currentTimeMillis() - startTime) + "ms " + data);
        }
    }
}
