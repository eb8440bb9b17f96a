// Stands in for a BLE mesh device of company 0x0211 (product 1 light, 2 six-loop light, 3/4 curtain, 5/6 panel).
package stubs.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric's Bluetooth shadows: it advertises, takes the phone's GATT link, answers the join, the ping and
 * acked on/off and level commands in the plain frames ShadowMeshCommon passes, and relays mesh frames to the other
 * switched-on devices of its mesh.
 */
public class MeshDevice {
    public static final int COMPANY = 0x0211;
    private static final byte[] BROADCAST = {-1, -1, -1, -1};

    public final String mac;
    public final byte[] vAddr;
    /** Frames sent to this device, oldest first: all the phone writes on its link, and mesh frames relayed to it. */
    public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final int productId;
    private final int units;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(Util.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify =
            new BluetoothGattCharacteristic(Util.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final Handler main = new Handler(Looper.getMainLooper());
    final Application app = RuntimeEnvironment.getApplication();
    private BluetoothGatt gatt;
    private byte[] homeid;

    /** A device switched on and out of any mesh (it advertises as discoverable, add level 1). */
    public MeshDevice(String mac, int productId, int units, int vAddr) {
        this.mac = mac;
        this.productId = productId;
        this.units = units;
        this.vAddr = le(vAddr, 4);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Util.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                received(value);
                return super.setValue(value);
            }
        };
        notify.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ShadowAirScanner.devices().add(this);
    }

    /** Puts the device in the mesh of this id (the app's mesh id): it then advertises as connectable. */
    public MeshDevice inMesh(int meshId) {
        homeid = le(meshId, 4);
        return this;
    }

    ScanResult scanResult() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.writeBytes(new byte[]{2, 1, 6});
        byte[] data = homeid != null
                ? cat(new byte[]{(byte) 0x82}, homeid)
                : cat(new byte[]{0x09, 1}, le(COMPANY, 2), le(productId, 2), le(0, 2));
        adv.write(5 + data.length);
        adv.writeBytes(cat(new byte[]{-1}, le(COMPANY, 2), new byte[]{(byte) 0xc0, -1}, data));
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, 0);
    }

    private void connected(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        main.post(() -> link.notifyConnection(mac));
    }

    /** Called on the phone's GATT writer thread; the answer goes out on the main looper. */
    private void received(byte[] frame) {
        frames.add(frame);
        main.post(() -> answer(frame));
    }

    private void answer(byte[] f) {
        if (f.length == 2 && f[0] == 1 && f[1] == 0x20 && homeid != null) {
            // central login: welcome, then the mesh info with the number of nodes at 8..9
            send(new byte[]{2, 0x16, 0});
            send(cat(new byte[]{1, 2}, homeid, new byte[2], le(meshSize(), 2)));
        } else if (f.length >= 6 && f[0] == 1 && f[1] == 0x22) {
            // set mesh while being added: homeid and password come plain
            homeid = Arrays.copyOfRange(f, 2, 6);
            send(new byte[]{2, 0x22, 0});
        } else if (f.length >= 17 && f[0] == 1 && f[5] == 0x20 && f[6] == 0 && homeid != null) {
            byte[] dst = Arrays.copyOfRange(f, 1, 5);
            for (MeshDevice node : ShadowAirScanner.devices()) {
                if (Arrays.equals(node.homeid, homeid) && (Arrays.equals(dst, BROADCAST) || Arrays.equals(dst, node.vAddr))) {
                    if (node != this) {
                        node.frames.add(f);
                    }
                    byte[] status = node.status(f);
                    if (status != null) {
                        send(status);
                    }
                }
            }
        }
    }

    /** The status a node reports for a profile command, or null: ping, on/off set and level set (acked). */
    private byte[] status(byte[] f) {
        int at = 11 + (f[10] == 2 ? 6 : 4);
        if (f.length < at + 2) {
            return null;
        }
        int op = Util.byte2short2int(f, at);
        int mask = Util.byte2short2int(f, 7);
        byte[] p = Arrays.copyOfRange(f, at + 2, f.length);
        byte[] reply;
        if (op == 2) {
            reply = cat(le(3, 2), le(productId, 2), new byte[]{1, 0}, le(COMPANY, 2), le(productId, 2),
                    Util.hexStringToBytesInv(mac), new byte[]{(byte) units, 0});
        } else if ((op == 833 || op == 835) && p.length >= 1) {
            reply = cat(le(836, 2), new byte[]{p[0]});
        } else if ((op == 865 || op == 867) && p.length >= 2) {
            reply = cat(le(868, 2), new byte[]{p[0], p[1]});
        } else {
            return null;
        }
        byte[] to = f[10] == 1 ? Arrays.copyOfRange(f, 11, 15) : BROADCAST;
        byte unit = (byte) (mask == 0xffff ? 0 : Integer.numberOfTrailingZeros(mask));
        return cat(new byte[]{3}, to, new byte[]{0x20, 0, f[7], f[8], unit, 1}, vAddr, reply);
    }

    /** Sends a frame to the phone over the GATT link, as a notification. */
    public void send(byte[] frame) {
        main.post(() -> {
            if (gatt != null && shadowOf(gatt).isConnected()) {
                notify.setValue(frame);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
            }
        });
    }

    private int meshSize() {
        int n = 0;
        for (MeshDevice node : ShadowAirScanner.devices()) {
            n += Arrays.equals(node.homeid, homeid) ? 1 : 0;
        }
        return n;
    }

    private static byte[] le(int value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
