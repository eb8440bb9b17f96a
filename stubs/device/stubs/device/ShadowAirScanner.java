// Stands in for the radio: every BLE scan hears the stand-in mesh devices (MeshDevice) that are switched on.
package stubs.device;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class ShadowAirScanner extends ShadowBluetoothLeScanner {
    private static final List<MeshDevice> devices = new CopyOnWriteArrayList<>();

    /** The devices switched on in this run of the app (a test's application). */
    static List<MeshDevice> devices() {
        devices.removeIf(device -> device.app != RuntimeEnvironment.getApplication());
        return devices;
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        for (MeshDevice device : devices()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device.scanResult());
        }
    }
}
