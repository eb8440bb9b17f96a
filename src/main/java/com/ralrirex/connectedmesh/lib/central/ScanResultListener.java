package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothDevice;

/**
 * Receives every advertisement the central's scan reports.
 */
public interface ScanResultListener {
    void onScanResult(BluetoothDevice device, byte[] scanRecord, int rssi);
}
