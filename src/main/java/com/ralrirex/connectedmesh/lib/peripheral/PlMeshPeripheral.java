/*
 * Runs the phone's side of the mesh when it acts as a GATT peripheral. startGattServer builds one
 * primary service with a write characteristic and a notify characteristic, and this object, as the
 * server's callback, tracks devices: each new connect adds a Link to clientList and a DeviceEntry
 * to deviceEntries, and each disconnect removes both and moves currentLink to another client.
 * Bytes a device writes go to MeshCommon.processReceivedBytes, and all outgoing data leaves
 * through writeToDevice as a notification. setGattServer must come first, since without a server
 * starting, resetting and writing all return early.
 */
package com.ralrirex.connectedmesh.lib.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone in the peripheral role (join_mode 1): a GATT server with the mesh service that mesh
 * devices connect to. Their writes go to MeshCommon; replies go out as notifications.
 */
public class PlMeshPeripheral extends BluetoothGattServerCallback {
    private static final String TAG = "PlMeshPeripheral";
    private static final PlMeshPeripheral instance = new PlMeshPeripheral();

    /** One connected device. encryptType 1 once it has welcomed the phone. */
    public static class Link {
        public BluetoothDevice device;
        public int encryptType = 0;
        /**
         * Filled only by cacheVAddr from a ping answer; until then it holds four zero bytes.
         */
        public byte[] vaddr = new byte[4];
    }

    /**
     * Copy-on-write lists, so the removal loop in onConnectionStateChange walks a snapshot and can
     * remove entries while iterating.
     */
    public static List<MeshCommon.DeviceEntry> deviceEntries = new CopyOnWriteArrayList<>();
    public static List<Link> clientList = new CopyOnWriteArrayList<>();
    /**
     * The link that sendBtDataEncry writes to: the first device to connect, replaced by
     * sendEncrypted with the device that welcomed the phone.
     */
    public static Link currentLink = null;

    /** 1 after API_exit_mesh: the links that drop then are not reported as lost. */
    public int exitFlag = 0;
    /** 0 while the phone advertises for devices, 1 once a device has connected. */
    public int discoverableState = 0;

    private BluetoothGattServer gattServer;
    /**
     * False until the first mesh data after the welcome; init and the loss of the last client set
     * it back to false.
     */
    private boolean ready = false;

    public static PlMeshPeripheral getInstance() {
        return instance;
    }

    /**
     * Called by resetGattServer after the services are cleared, so every list and flag starts over
     * with no client.
     */
    public void init() {
        deviceEntries.clear();
        clientList.clear();
        currentLink = null;
        exitFlag = 0;
        discoverableState = 0;
        ready = false;
    }

    public void setGattServer(BluetoothGattServer server) {
        gattServer = server;
    }

    /** Drops every client and sets the mesh service up again. */
    public void resetGattServer(BluetoothManager manager) {
        if (gattServer == null) {
            return;
        }
        // If the disconnect callbacks for these devices arrive after init has run, they find no
        // Link and an empty clientList.
        for (Link link : clientList) {
            gattServer.cancelConnection(link.device);
        }
        gattServer.clearServices();
        init();
        startGattServer(manager);
    }

    public void startGattServer(BluetoothManager manager) {
        // Returning when the service already exists keeps repeated calls from adding a second mesh
        // service.
        if (gattServer == null || gattServer.getService(Util.UUID_SERVICE) != null) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(Util.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Util.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Util.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The client configuration descriptor lets a device turn notifications on;
        // onDescriptorWriteRequest only acknowledges such writes and keeps no value.
        notify.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        gattServer.addService(service);
    }

    /**
     * Matches by address string, so any BluetoothDevice object for the same address finds the
     * Link.
     */
    private Link findLink(BluetoothDevice device) {
        for (Link link : clientList) {
            if (link.device.getAddress().equals(device.getAddress())) {
                return link;
            }
        }
        return null;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        PlLog.d(TAG, "connection " + device.getAddress() + " " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connect for a known address adds nothing, so an address has at most one
            // Link.
            if (findLink(device) == null) {
                Link link = new Link();
                link.device = device;
                clientList.add(link);
                MeshCommon.DeviceEntry entry = new MeshCommon.DeviceEntry();
                entry.device = device;
                deviceEntries.add(entry);
                if (currentLink == null) {
                    currentLink = link;
                }
            }
            discoverableState = 1;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Link link = findLink(device);
            if (link != null) {
                clientList.remove(link);
            }
            // Every entry with this address is removed, even when the device had no Link.
            for (MeshCommon.DeviceEntry entry : deviceEntries) {
                if (entry.device.getAddress().equals(device.getAddress())) {
                    deviceEntries.remove(entry);
                }
            }
            // Example: clients A and B with currentLink A; when A drops, currentLink becomes B,
            // and when B drops too it becomes null.
            if (currentLink == link) {
                currentLink = clientList.isEmpty() ? null : clientList.get(0);
            }
            // Only the loss of the last client, in peripheral join mode, reports the mesh as
            // disconnected. exitFlag hides just the warning, not the callback, and is cleared so
            // the next loss is logged.
            if (clientList.isEmpty() && MeshService.join_mode == 1) {
                ready = false;
                MeshService.connection_st = false;
                if (exitFlag == 0) {
                    PlLog.w(TAG, "all devices lost");
                }
                exitFlag = 0;
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(MeshService.MeshStatusDisconnected, "");
                }
            }
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Success is answered with the written bytes before they are parsed, so the device's write
        // completes whatever processing does.
        if (responseNeeded && gattServer != null) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        if (value != null) {
            MeshCommon.getInstance().processReceivedBytes(value, device);
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (responseNeeded && gattServer != null) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }

    /** Notifies data to one device on the notify characteristic. */
    public void writeToDevice(byte[] data, BluetoothDevice device) {
        if (gattServer == null || device == null) {
            return;
        }
        // The characteristic is looked up on each write, so after clearServices the missing
        // service is logged instead of being notified.
        BluetoothGattService service = gattServer.getService(Util.UUID_SERVICE);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(Util.UUID_NOTIFY);
        if (notify == null) {
            PlLog.e(TAG, "mesh service not set up");
            return;
        }
        notify.setValue(data);
        // The false argument sends a notification rather than an indication, so no confirmation is
        // awaited.
        gattServer.notifyCharacteristicChanged(device, notify, false);
    }

    public void writeAll(byte[] data) {
        for (Link link : clientList) {
            writeToDevice(data, link.device);
        }
    }

    public void sendToDevice(byte[] data, BluetoothDevice device) {
        writeToDevice(data, device);
    }

    /** Plain data to every connected device. */
    public void sendData(byte[] data) {
        writeAll(data);
    }

    /** Mesh data to the current link, encrypted for its address. */
    public void sendBtDataEncry(byte[] data) {
        Link link = currentLink;
        if (link == null) {
            return;
        }
        // The MAC address, converted by Util.hexStringToBytes, is the address sendEncry encrypts
        // for; a null or empty result sends nothing.
        byte[] encrypted = MeshCommon.getInstance().sendEncry(Util.hexStringToBytes(link.device.getAddress()), data, data.length);
        if (encrypted != null && encrypted.length > 0) {
            writeToDevice(encrypted, link.device);
        }
    }

    /** A device asks for the mesh password: answer RESPONSE, GET_PASSWORD and the 4 password bytes. */
    public void handleGetPassword(byte[] request, BluetoothDevice device) {
        // Layout: byte 0 RESPONSE, byte 1 GET_PASSWORD, bytes 2 to 5 the first four bytes of
        // MeshService.pwd.
        byte[] answer = new byte[6];
        answer[0] = MeshService.RESPONSE;
        answer[1] = MeshService.GET_PASSWORD;
        System.arraycopy(MeshService.pwd, 0, answer, 2, 4);
        writeToDevice(answer, device);
    }

    /** A device has welcomed the phone: its link carries encrypted data from now on. */
    public void sendEncrypted(BluetoothDevice device) {
        Link link = findLink(device);
        if (link == null) {
            return;
        }
        // The device becomes the current link and the connection counts as up before advertising
        // stops and the welcome is reported.
        link.encryptType = 1;
        currentLink = link;
        MeshCommon.setDeviceState(device, 1);
        MeshService.connection_st = true;
        if (MeshService.peripheral_stop_adv_after_welcome) {
            MeshCommon.getInstance().stopAdvertise();
        }
        if (MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onMeshStatusChanged(MeshService.MeshStatusWelcome, device.getAddress());
        }
    }

    /** CMD 0x12 from a device: byte 2 is the state of its link. */
    public void handleSetState(byte[] command, BluetoothDevice device) {
        // Commands shorter than 3 bytes carry no state byte and are ignored.
        if (command.length < 3) {
            return;
        }
        for (MeshCommon.DeviceEntry entry : deviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                entry.state = command[2];
            }
        }
    }

    /** The first mesh data after the welcome makes the peripheral join ready. */
    public void onMeshDataReceived() {
        // Fires the ready callback once; later data does nothing until ready is reset.
        if (!ready) {
            ready = true;
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onMeshStatusChanged(MeshService.MeshStatusConnectionReady, "");
            }
        }
    }

    /** Remembers the virtual address that a ping answer gave for a connected device. */
    public void cacheVAddr(String btAddr, byte[] vaddr) {
        for (Link link : clientList) {
            // The address is compared ignoring case, and exactly 4 bytes are copied into the
            // Link's own array.
            if (link.device.getAddress().equalsIgnoreCase(btAddr)) {
                System.arraycopy(vaddr, 0, link.vaddr, 0, 4);
            }
        }
    }
}
