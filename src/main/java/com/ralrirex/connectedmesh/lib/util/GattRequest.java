package com.ralrirex.connectedmesh.lib.util;

import android.bluetooth.BluetoothGatt;

/**
 * One queued GATT operation of the central.
 */
public abstract class GattRequest {
    public abstract byte[] getPayload();

    public abstract void writeToGatt(BluetoothGatt gatt);
}
