/*
 * Callbacks a BLE central link reports upward: the negotiated MTU, connection status changes,
 * discovered characteristic UUID lists, pause and resume events, and received data bytes.
 */
package com.ralrirex.connectedmesh.lib.central;

import java.util.ArrayList;
import java.util.UUID;

public interface CentralCallback {
    public abstract void setMtu(int mtu);
    public abstract void onDeviceStatusChanged(String deviceAddress, int status);
    public abstract void onCharFound(ArrayList<UUID> writeCharUuids, ArrayList<UUID> readCharUuids, ArrayList<UUID> notifyCharUuids);
    void onPauseEvent();
    void onResumeEvent();
    abstract void onDataReceived(byte[] data);
}
