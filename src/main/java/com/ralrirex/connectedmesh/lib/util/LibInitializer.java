package com.ralrirex.connectedmesh.lib.util;

import java.util.TreeMap;

/**
 * Collects the log lines that devices report (MESH_COMMAND_LOG_LEVEL_DATA), ordered by their index.
 */
public class LibInitializer {
    private static final TreeMap<Integer, String> logData = new TreeMap<>();

    public static void init() {
        synchronized (logData) {
            logData.clear();
        }
    }

    public static void addLogData(int index, String mac, String data) {
        synchronized (logData) {
            logData.put(index, mac + " " + data);
        }
        PlLog.d("DeviceLog", index + " " + mac + " " + data);
    }
}
