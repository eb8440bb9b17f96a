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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric's Bluetooth shadows: it advertises, takes the phone's GATT link, answers the join and the ping,
 * keeps its units' groups, on/off, level and colour temperature (a panel its settings) as the phone sets them and
 * answers each set with its status, leaves the mesh when deleted, all in the plain frames ShadowMeshCommon passes, and
 * relays mesh frames to the other switched-on devices of its mesh.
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
    /** Per unit: the groups it is in, on/off, level and colour temperature. */
    private final List<Set<Integer>> groups = new ArrayList<>();
    private final boolean[] on;
    private final int[] level;
    private final int[] ct;
    /** A panel's settings: sleep level, wake-up level, key level, wake-up time. */
    private final int[] panel = new int[4];

    /** A device switched on and out of any mesh (it advertises as discoverable, add level 1). */
    public MeshDevice(String mac, int productId, int units, int vAddr) {
        this.mac = mac;
        this.productId = productId;
        this.units = units;
        this.vAddr = le(vAddr, 4);
        on = new boolean[Math.max(units, 1)];
        level = new int[on.length];
        ct = new int[on.length];
        Arrays.fill(level, 0xffff);
        for (int u = 0; u < on.length; u++) {
            groups.add(new HashSet<>());
        }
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
            send(cat(new byte[]{1, 2}, homeid, new byte[2], le(meshSize(homeid), 2)));
        } else if (f.length >= 6 && f[0] == 1 && f[1] == 0x22) {
            // set mesh while being added: homeid and password come plain
            homeid = Arrays.copyOfRange(f, 2, 6);
            send(new byte[]{2, 0x22, 0});
        } else if (f.length >= 17 && f[0] == 1 && f[5] == 0x20 && (f[6] == 0 || f[6] == 1) && homeid != null) {
            // a profile packet: byte 6 is 0 for one node or all, 1 for a group (its id at 8)
            byte[] dst = Arrays.copyOfRange(f, 1, 5);
            byte[] mesh = homeid;
            int nodes = meshSize(mesh);
            for (MeshDevice node : ShadowAirScanner.devices()) {
                if (Arrays.equals(node.homeid, mesh) && (Arrays.equals(dst, BROADCAST) || Arrays.equals(dst, node.vAddr))) {
                    if (node != this) {
                        node.frames.add(f);
                    }
                    for (byte[] status : node.status(f)) {
                        send(status);
                    }
                }
            }
            if (homeid == null) {
                // this node was deleted: it drops the link
                main.post(() -> shadowOf(gatt).notifyDisconnection(mac));
            } else if (meshSize(mesh) < nodes) {
                // a node left: the mesh info with the new number of nodes
                send(cat(new byte[]{1, 2}, mesh, new byte[2], le(meshSize(mesh), 2)));
            }
        }
    }

    /**
     * The statuses a node reports for a profile packet (opcodes as MeshFunc sends and parses them): ping (with each
     * unit's groups); groups set, get, add and delete; on/off, level and colour temperature set, to units by the mask
     * at 7..8 or to the units in the group; device delete (then it leaves the mesh); a panel's settings (vendor 0x8005,
     * VendorInsona's sub-ops).
     */
    private List<byte[]> status(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int at = 11 + (f[10] == 2 ? 6 : 4);
        if (f.length < at + 2) {
            return out;
        }
        int op = Util.byte2short2int(f, at);
        int mask = Util.byte2short2int(f, 7);
        byte[] p = Arrays.copyOfRange(f, at + 2, f.length);
        List<Integer> addressed = new ArrayList<>();
        for (int u = 0; u < on.length; u++) {
            if (f[6] == 1 ? groups.get(u).contains(f[8] & 0xff) : (mask >> u & 1) != 0) {
                addressed.add(u);
            }
        }
        if (op == 2) {
            // ping: the ping status (3), its basic info, then group length 32 and each unit's 32-byte group bitmap
            byte[] ping = cat(le(3, 2), le(productId, 2), new byte[]{1, 0}, le(COMPANY, 2), le(productId, 2),
                    Util.hexStringToBytesInv(mac), new byte[]{(byte) units, 32});
            for (int u = 0; u < units; u++) {
                ping = cat(ping, bitmap(u));
            }
            out.add(reply(f, 0, ping));
        } else if (op >= 0x10 && op <= 0x13 && p.length >= (op == 0x10 ? 1 : 34)) {
            // groups get (unit at 0) or set (32-byte bitmap, unit mask at 32..33): each unit's group bitmap (20)
            for (int u = 0; u < on.length; u++) {
                if (op == 0x10 ? u == p[0] : (Util.byte2short2int(p, 32) >> u & 1) != 0) {
                    if (op != 0x10) {
                        groups.get(u).clear();
                        for (int g = 0; g < 256; g++) {
                            if ((p[g / 8] & (1 << (g % 8))) != 0) {
                                groups.get(u).add(g);
                            }
                        }
                    }
                    out.add(reply(f, u, cat(le(20, 2), bitmap(u))));
                }
            }
        } else if ((op >= 0x16 && op <= 0x18 || op >= 0x1a && op <= 0x1c) && p.length >= 3) {
            // group add or delete (group, unit mask): the group status (25) with the units now holding the group
            int held = 0;
            for (int u = 0; u < on.length; u++) {
                if ((Util.byte2short2int(p, 1) >> u & 1) != 0 && op <= 0x18) {
                    groups.get(u).add(p[0] & 0xff);
                } else if ((Util.byte2short2int(p, 1) >> u & 1) != 0) {
                    groups.get(u).remove(p[0] & 0xff);
                }
                held |= groups.get(u).contains(p[0] & 0xff) ? 1 << u : 0;
            }
            out.add(reply(f, 0, cat(le(25, 2), new byte[]{0, p[0]}, le(held, 2))));
        } else if (op >= 833 && op <= 835 && p.length >= 1) {
            for (int u : addressed) {
                on[u] = p[0] != 0;
                out.add(reply(f, u, cat(le(836, 2), new byte[]{p[0]})));
            }
        } else if (op >= 865 && op <= 867 && p.length >= 2) {
            for (int u : addressed) {
                level[u] = Util.byte2short2int(p, 0);
                on[u] = level[u] != 0;
                out.add(reply(f, u, cat(le(868, 2), le(level[u], 2))));
            }
        } else if (op >= 923 && op <= 925 && p.length >= 2) {
            // colour temperature set: the CTL status (916), lightness (0 when off), temperature, delta UV
            for (int u : addressed) {
                ct[u] = Util.byte2short2int(p, 0);
                out.add(reply(f, u, cat(le(916, 2), le(on[u] ? level[u] : 0, 2), le(ct[u], 2), le(0, 2))));
            }
        } else if (op >= 52 && op <= 54) {
            // device delete: the delete status (55), then the node leaves the mesh and forgets its groups
            out.add(reply(f, 0, cat(le(55, 2), new byte[]{0})));
            homeid = null;
            groups.forEach(Set::clear);
        } else if (op == 0x8005 && productId >= 5 && p.length >= 1) {
            // a panel: 7 sets sleep and wake-up levels, 9 the wake-up time, 10 reads all four (11, as PanelSetAtv parses)
            if (p[0] == 7 && p.length >= 5) {
                panel[0] = Util.byte2short2int(p, 1);
                panel[1] = Util.byte2short2int(p, 3);
            } else if (p[0] == 9 && p.length >= 3) {
                panel[3] = Util.byte2short2int(p, 1);
            } else if (p[0] == 10) {
                out.add(reply(f, 0, cat(le(0x8005, 2), new byte[]{11}, le(panel[0], 2), le(panel[1], 2),
                        le(panel[2], 2), le(panel[3], 2))));
            }
        }
        return out;
    }

    /** A unit's groups as the stack reads them: bit g % 8 of byte g / 8 for group g. */
    private byte[] bitmap(int unit) {
        byte[] bits = new byte[32];
        groups.get(unit).forEach(g -> bits[g / 8] |= (byte) (1 << (g % 8)));
        return bits;
    }

    private byte[] reply(byte[] f, int unit, byte[] body) {
        byte[] to = f[10] == 1 ? Arrays.copyOfRange(f, 11, 15) : BROADCAST;
        return cat(new byte[]{3}, to, new byte[]{0x20, 0, f[7], f[8], (byte) unit, 1}, vAddr, body);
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

    private static int meshSize(byte[] homeid) {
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
