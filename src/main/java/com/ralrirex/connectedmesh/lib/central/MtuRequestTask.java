/*
 * Posted by startMtuRequest to send the first MTU request on the handler thread. It requests the
 * owner's mtu as read at run time and does nothing once gatt is null.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.annotation.SuppressLint;

final class MtuRequestTask implements Runnable
{
    private BleCentralService owner;

    MtuRequestTask(BleCentralService owner)
    {
        this.owner = owner;
    }

    @SuppressLint("NewApi")
    @Override
    public final void run()
    {
        if (null != owner.gatt) {
            owner.gatt.requestMtu(owner.mtu);
        }
    }
}
