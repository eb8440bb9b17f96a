/*
 * Holds one queued characteristic write and performs it on a connected GATT. After an optional
 * sleep, it looks up the service and characteristic by UUID, sets the value and write type, and
 * starts the write. There are four early exits: no GATT, a missing service, a missing
 * characteristic, or a write that does not start. Each one calls completeWrite on the central
 * service held by PlMeshCentral, because no write callback will follow for this task. When the
 * write does start, this class signals nothing further.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GattRequest;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.UUID;

class GattWriteTask extends GattRequest {
    private static final String TAG = GattWriteTask.class.getSimpleName();
    private BluetoothDevice device;
    private UUID serviceUuid;
    private UUID charUuid;
    private byte[] payload;
    private boolean withResponse;
    /**
     * Milliseconds to sleep before the write; zero or a negative value skips the sleep.
     */
    private int delay = 0;

    public GattWriteTask(byte[] payload, BluetoothDevice device,int delay, boolean withResponse, UUID serviceUuid, UUID charUuid){
        this.payload = payload;
        this.device = device;
        this.charUuid = charUuid;
        this.serviceUuid = serviceUuid;
        this.withResponse = withResponse;
        this.delay = delay;
    }
    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public void writeToGatt(BluetoothGatt mBTGatt) {
        // The sleep blocks whichever thread calls writeToGatt, for the full delay.
        if(this.delay > 0){
            Util.sleep(this.delay);
        }

        PlLog.d(TAG, "send "+ payload.length +", " + Util.byte2HexStr_haspace(payload));
        // Payloads whose first byte is 6 are also copied to the test log under MeshService's
        // test_func.
        if(6 == payload[0]){
            TestLog.writeData(MeshService.getInstance().test_func, "#  #   send " + Util.byte2HexStr_haspace(payload));
        }
        // With no GATT object no write can start, so completion is signalled here and the task
        // ends.
        if(mBTGatt == null) {
            PlLog.e(TAG, "lost connection");
            if(PlMeshCentral.getInstance().bleCentral != null) PlMeshCentral.getInstance().bleCentral.completeWrite();
            return;
        }

        // The lookups go by UUID, so the service and characteristic must already be discovered on
        // this connection.
        BluetoothGattService service = mBTGatt.getService(serviceUuid);
        if (service == null) {
            PlLog.e(TAG, "service not found!");
            if(PlMeshCentral.getInstance().bleCentral != null) PlMeshCentral.getInstance().bleCentral.completeWrite();
            return;
        }

        BluetoothGattCharacteristic charac = service.getCharacteristic(charUuid);
        if (charac == null) {
            PlLog.e(TAG, "char not found!");
            if(PlMeshCentral.getInstance().bleCentral != null) PlMeshCentral.getInstance().bleCentral.completeWrite();
            return;
        }

        charac.setValue(payload);
        // a true flag selects a write without response
        if(withResponse) {
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        // A false return means the write never started, so completion is signalled here. On true,
        // this method leaves completion to later code.
        if (!mBTGatt.writeCharacteristic(charac)) {
            PlLog.e(TAG, "write not started!");
            if(PlMeshCentral.getInstance().bleCentral != null) PlMeshCentral.getInstance().bleCentral.completeWrite();
        }
    }
}
