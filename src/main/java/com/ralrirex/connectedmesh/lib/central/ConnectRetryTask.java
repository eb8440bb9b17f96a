/*
 * Delayed retry posted by reconnect. When run, it calls connectInternal on the owner's device as
 * it is at that moment, passing the stored payload size and UUID lists.
 */
package com.ralrirex.connectedmesh.lib.central;

import com.ralrirex.connectedmesh.lib.util.PlLog;

import java.util.ArrayList;

final class ConnectRetryTask implements Runnable
{
    private BleCentralService owner;
    private int payloadSize;
    /**
     * Raw lists, passed through unchanged to connectInternal's ArrayList<UUID> parameters.
     */
    private ArrayList writeUuids;
    private ArrayList notifyUuids;
    private ArrayList readUuids;

    ConnectRetryTask(BleCentralService owner, int payloadSize, ArrayList writeUuids, ArrayList notifyUuids, ArrayList readUuids)
    {
        this.owner = owner;
        this.payloadSize = payloadSize;
        this.writeUuids = writeUuids;
        this.notifyUuids = notifyUuids;
        this.readUuids = readUuids;
    }

    @Override
    public final void run()
    {
        PlLog.d("PlBleService", "call connect_internal " + owner.retryCount);
        owner.connectInternal(owner.device, payloadSize, writeUuids, notifyUuids, readUuids);
    }
}
