/*
 * Runs one Bluetooth LE central link. It scans, connects to a single device, checks that the
 * requested write, read and notify characteristics exist, enables notifications one at a time,
 * negotiates the MTU and serializes writes. A connect passes through connectInternal,
 * onConnectionStateChange, discoverRunnable, onServicesDiscovered, the enableNotification and
 * onDescriptorWrite chain, startMtuRequest and onMtuChanged, which reports status 2. While
 * connectRequested is 0, an unexpected drop schedules a ConnectRetryTask until retryCount reaches
 * 0, and disconnect() sets connectRequested to 1. Writes go through writeQueue and a one-permit
 * semaphore that each onCharacteristicWrite releases. State lives in plain fields shared by the
 * GATT callbacks, the main-looper handler and the write executor.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GattRequest;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public final class BleCentralService
{
    private static final String TAG = "PlBleService";
    /**
     * Extra requestMtu attempts that mtuRetryRunnable makes after the first request, unless
     * onMtuChanged cancels them first.
     */
    private static final int MTU_RETRIES      = 3;
    /**
     * Reconnect attempts granted per connect(). reconnect() decrements retryCount, so the first 8
     * drops each reconnect, and a 9th drop while still connecting reports status 6.
     */
    private static final int MAX_RETRY        = 8;

    /**
     * Eagerly created shared instance. The public constructor still lets other instances exist,
     * but all of them share the static context, handler and scanner.
     */
    private static BleCentralService instance = new BleCentralService();

    public static BleCentralService getInstance()
    {
        return instance;
    }

    /**
     * Set by init() and handed to connectGatt; stays null until init() runs.
     */
    private static Context appContext = null;

    /**
     * Handler for all delayed work: scan start, discovery, reconnects and MTU retries. init()
     * replaces it with one bound to the main looper, and scanLegacy does the same.
     */
    static Handler mHandler = new Handler();

    //-----------------------------------------------------------------------------
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Static and cached after the first lookup in scanForDevices or flushScanner, so it is shared
     * across instances and reused by later scans.
     */
    private static BluetoothLeScanner scanner = null;

    /**
     * Current link. It is set asynchronously inside the runnable posted by connectInternal and
     * cleared by disconnect() or the disconnect callback. A non-null value makes connectInternal
     * tear the link down and retry.
     */
    BluetoothGatt            gatt             = null;
    /**
     * Last device passed to connectInternal. ConnectRetryTask reconnects to it, and write tasks
     * are built with it.
     */
    BluetoothDevice          device           = null;

    CentralCallback listener     = null;
    ScanResultListener       scanListener = null;

    /**
     * Requested UUIDs for the current connection, replaced by connectInternal and matched in
     * onServicesDiscovered.
     */
    ArrayList<UUID> writeUuids  = new ArrayList<UUID>();
    ArrayList<UUID> readUuids   = new ArrayList<UUID>();
    ArrayList<UUID> notifyUuids = new ArrayList<UUID>();

    private int totalUuidCount  = 0;
    /**
     * Index into notifyCharacteristics of the notification being enabled; onDescriptorWrite
     * advances it after each successful descriptor write.
     */
    int notifyIndex             = 0;
    /**
     * Filled in onServicesDiscovered with the matching notify characteristics, in service and
     * characteristic order.
     */
    ArrayList<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

    /** in bytes */
    int mtu = 23;

    /**
     * 0 after the link comes up, 1 after it drops, and 2 once discovery finishes with no
     * notifications to enable.
     */
    int connectionState = 1;
    /** 0 while a connection is wanted, 1 after disconnect() */
    int connectRequested = 1;
    int retryCount = MAX_RETRY;

    /**
     * True from connect() until setup finishes or disconnect() runs. When retryCount is 0, this
     * flag makes a drop report status 6 rather than 1.
     */
    boolean connectInProgress = false;

    public BleCentralService()
    {
    }

    /**
     * Stores the context and swaps in a main-looper handler before any check, so both take effect
     * even when Bluetooth is off. The manager and adapter are looked up once, and only while the
     * default adapter is enabled.
     */
    public void init(Context context)
    {
        appContext = context;

        mHandler = new Handler(Looper.getMainLooper());

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if ( null == adapter || !adapter.isEnabled() )
        {
            PlLog.e(TAG, "init fail");
            return;
        }

        if ( null == bluetoothManager )
        {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if ( null == bluetoothManager )
            {
                PlLog.e(TAG, "Bluetooth Manager is null");
                return;
            }
        }

        if ( null == bluetoothAdapter )
        {
            bluetoothAdapter = bluetoothManager.getAdapter();

            if ( null == bluetoothAdapter )
            {
                PlLog.e(TAG, "Bluetooth Adapter is null");
                return;
            }
        }
    }

    private void disconnectAndReset()
    {
        disconnect();
    }

    public void setListener(CentralCallback cb)
    {
        listener = cb;
    }

    public void setScanListener(ScanResultListener cb)
    {
        scanListener = cb;
    }

    /** false stops the scan and drops the link; true leaves the central ready for the next scan or connect. */
    public void setEnabled(boolean enabled)
    {
        if ( !enabled )
        {
            scanForDevices(false);
            disconnect();
        }
    }

    //-----------------------------------------------------------------------------
    //  SCAN
    //-----------------------------------------------------------------------------
    @SuppressLint("NewApi")
    private final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            if ( null != scanListener )
            {
                // A result without a scan record is passed on as null; otherwise the listener gets
                // the raw advertisement bytes.
                scanListener.onScanResult(result.getDevice(), null == result.getScanRecord() ? null : result.getScanRecord().getBytes(), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int result)
        {
            // Failures are only logged. scanning stays true, so the next scanForDevices(true)
            // takes the stop-and-restart path.
            PlLog.e(TAG, "onScanFailed " + result);
        }
    };

    /**
     * Starts or stops the platform scan on the cached scanner, which the caller must already have
     * set. IllegalStateException is logged rather than thrown, so scanForDevices still returns
     * PL_OK.
     */
    @SuppressLint("NewApi")
    private void setScanEnabled(boolean status)
    {
        if ( status )
        {
            try
            {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();

                // A null filter list reports every advertiser; low-latency mode gives faster
                // results at a higher power cost.
                scanner.startScan(null, settings, scanCallback);

                Log.e(TAG, "startScan");
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                PlLog.e(TAG, "startScan err " + e.toString());
            }
        }
        else
        {
            try
            {
                scanner.stopScan(scanCallback);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                PlLog.e(TAG, "stopScan err " + e.toString());
            }
        }
    }

    /**
     * Posted by scanForDevices so that the actual start runs on the handler thread. Removing it
     * before each change keeps a stale start from firing after a stop.
     */
    private Runnable scanStartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            setScanEnabled(true);
        }
    };

    /**
     * True between a start request and the next stop; scanForDevices uses it to decide whether a
     * start must first restart the scan.
     */
    private boolean scanning = false;

    /**
     * Returns PL_BT_ERR only if no adapter or scanner is available. false stops and flushes at
     * once. true starts on the next handler turn, or, if already scanning, stops, flushes and
     * starts again 500 ms later.
     */
    @SuppressLint("NewApi")
    public int scanForDevices(boolean status)
    {
        Log.e(TAG, "scanDevices " + status);

        if ( null == bluetoothAdapter )
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if ( null == bluetoothAdapter )
            {
                return Util.PL_BT_ERR;
            }
        }

        if ( null == scanner )
        {
            scanner = bluetoothAdapter.getBluetoothLeScanner();

            if ( null == scanner )
            {
                return Util.PL_BT_ERR;
            }
        }

        mHandler.removeCallbacks(scanStartRunnable);

        if ( !status )
        {
            scanning = status;
            setScanEnabled(false);
            flushScanner();

            Log.e(TAG, "stopScan ");
            return Util.PL_OK;
        }

        if ( scanning )
        {
            setScanEnabled(false);
            flushScanner();

            Log.e(TAG, "stopScan *");

            // scanning stays true here, and each call first removes the pending start, so repeated
            // calls keep pushing the restart another 500 ms out.
            mHandler.postDelayed(scanStartRunnable, 500);
            return Util.PL_OK;
        }

        scanning = status;

        mHandler.postDelayed(scanStartRunnable, 0);
        return Util.PL_OK;
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            if ( null != scanListener )
            {
                scanListener.onScanResult(device, scanRecord, rssi);
            }
        }
    };

    /**
     * Same start and stop logic as scanForDevices, but for the older scan API. The stop call is
     * posted to the main looper, and a restart waits 500 ms.
     */
    private int scanLegacy(boolean status)
    {
        if ( null == bluetoothAdapter )
        {
            Log.d(TAG, "!!!===!!! BLE doesn't ready");
            return Util.PL_BT_ERR;
        }

        Log.e(TAG, "scanDevices ## " + status);

        mHandler = new Handler(Looper.getMainLooper());
        mHandler.removeCallbacks(scanStartRunnable);

        if ( !status )
        {
            scanning = status;

            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            });
            Log.w(TAG, "stopScan ");
            return Util.PL_OK;
        }

        if ( scanning )
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            });
            Log.w(TAG, "stopScan *");

            mHandler.postDelayed(scanStartRunnable, 500);

            return Util.PL_OK;
        }

        scanning = status;

        mHandler.postDelayed(scanStartRunnable, 0);

        return Util.PL_OK;
    }

    private BluetoothDevice getRemoteDevice(String address)
    {
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Invokes the non-public refresh method through reflection and returns its result. It returns
     * false for a null gatt or when the lookup or invocation throws.
     */
    public static boolean refreshGatt(BluetoothGatt gatt)
    {
        try
        {
            if ( null != gatt )
            {
                Method refresh = gatt.getClass().getMethod("refresh");

                if ( null != refresh )
                {
                    return (boolean) refresh.invoke(gatt);
                }
            }
        }
        catch (Exception e)
        {
            PlLog.e(TAG, "An exception occured while refreshing device");
        }

        return false;
    }

    @SuppressLint("NewApi")
    private void flushScanner()
    {
        if ( null == scanner )
        {
            if ( null != bluetoothAdapter )
            {
                scanner = bluetoothAdapter.getBluetoothLeScanner();
            }
        }

        if ( null != scanner )
        {
            try
            {
                scanner.flushPendingScanResults(scanCallback);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                PlLog.e(TAG, "flushPendingScanResults err " + e.toString());
            }

            try
            {
                // hidden cleanup method, looked up by reflection
                Method m = scanner.getClass().getMethod("cleanup");

                if ( m != null )
                {
                    m.invoke(scanner);
                    PlLog.w(TAG, "cleanup ok");
                }
            }
            catch (Exception e)
            {
                PlLog.e(TAG, "An exception occured while cleanup device " + e.toString());
            }
        }
    }
    //-----------------------------------------------------------------------------
    //  CONNECTION
    //-----------------------------------------------------------------------------
    private void reconnect(final int payloadSize,
                           final ArrayList<UUID> writeUuids, final ArrayList<UUID> notifyUuids, final ArrayList<UUID> readUuids)
    {
        // Retries only while a connection is still wanted. The decrement happens here, so the
        // count drops when each retry is scheduled, not when it runs.
        if ( 0 == connectRequested )
        {
            PlLog.d(TAG, "reconnect " + device.getAddress());
            retryCount--;
            // The task carries the field lists themselves; connectInternal copies them before
            // clearing the fields, so their contents survive.
            mHandler.postDelayed(new ConnectRetryTask(this, payloadSize, writeUuids, notifyUuids, readUuids), 500);
        }
        else
        {
            PlLog.w(TAG, "reconnect ret app status");
        }
    }

    /**
     * Copies the UUID lists into the fields, sets mtu from payloadSize and posts connectGatt to
     * the handler. It therefore returns PL_OK before gatt is assigned, and success or failure
     * arrives later through gattCallback.
     */
    @SuppressLint("NewApi")
    public int connectInternal(final BluetoothDevice bd,
                               final int payloadSize,
                               ArrayList<UUID> writeUuids,
                               ArrayList<UUID> notifyUuids,
                               ArrayList<UUID> readUuids)
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            PlLog.d(TAG, "LE " + "connect_internal " + bd.getAddress());
        }
        else
        {
            PlLog.d(TAG, "NORMAL" + "connect_internal " + bd.getAddress());
        }

        // A previous gatt is still open: drop it and try again after 500 ms. The retry uses bd,
        // the requested device, and marks the connection as wanted again.
        if ( null != gatt )
        {
            PlLog.d(TAG, "gatt busy");
            disconnect();

            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PlLog.w(TAG, "busy connect_internal " + retryCount);

                    connectRequested = 0;
                    connectInProgress = true;
                    connectInternal(bd, payloadSize, writeUuids, notifyUuids, readUuids);
                }
            }, 500);
            return Util.PL_OK;
        }

        // The lists are copied into locals first because reconnect passes these very fields in,
        // and clearing a field before copying would empty its own source. Null lists become empty.
        ArrayList<UUID> write  = new ArrayList<UUID>();
        ArrayList<UUID> read   = new ArrayList<UUID>();
        ArrayList<UUID> notify = new ArrayList<UUID>();


        if ( null != writeUuids )
        {
            write.addAll(writeUuids);
        }

        if ( null != notifyUuids )
        {
            notify.addAll(notifyUuids);
        }

        if ( null != readUuids )
        {
            read.addAll(readUuids);
        }

        // The 3 bytes cover the ATT header. connect's 214 gives 217, and onMtuChanged subtracts 3
        // again when reporting.
        mtu = payloadSize + 3;

        this.writeUuids.clear();
        this.writeUuids.addAll(write);

        this.notifyUuids.clear();
        this.notifyUuids.addAll(notify);

        this.readUuids.clear();
        this.readUuids.addAll(read);

        this.totalUuidCount = this.writeUuids.size() +  this.notifyUuids.size() + this.readUuids.size();

        // Restart the notify chain from the first characteristic for this connection.
        notifyIndex = 0;
        device = bd;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // request the LE transport explicitly where the API allows it
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // autoConnect false makes this a direct connection attempt.
                    gatt = bd.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                }
            });
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    gatt = bd.connectGatt(appContext, false, gattCallback);
                }
            });
        }

        return Util.PL_OK;
    }

    /**
     * Starts a fresh requested connection. It resets retries to MAX_RETRY and marks the connection
     * wanted and in progress, so drops during setup trigger reconnects.
     */
    public int connect(final BluetoothDevice device,
                       final int payloadSize,
                       final ArrayList<UUID> writeUuids,
                       final ArrayList<UUID> notifyUuids,
                       final ArrayList<UUID> readUuids)
    {
        // make sure we start fresh connection
        connectRequested = 0;
        retryCount = MAX_RETRY;
        connectInProgress = true;
        PlLog.d(TAG, connectRequested + " connect " + device.getAddress());

        // connectInternal receives this fixed 214, so the requested MTU is 217. Read UUIDs are
        // passed as null, so none are required.
        final int MTU = 214;

        return connectInternal(device, MTU, writeUuids, notifyUuids, null);
    }
    //-----------------------------------------------------------------------------
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        // On connect, schedules discovery and reports status 0. On a drop, it cleans up the link
        // and then picks one outcome: status 1 if disconnect() was called, status 5 with a
        // scheduled reconnect while retries remain, status 6 once retries are spent during setup,
        // and status 1 otherwise.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int connectStatus, int newState)
        {
            PlLog.d(TAG, "connection status = " + connectStatus + ", newState = " + newState + ", " + connectRequested + " " + retryCount);
            if ( BluetoothProfile.STATE_CONNECTED == newState )
            {
                // discover services after a short delay
                mHandler.postDelayed(discoverRunnable, 100);

                connectionState = 0;

                if ( null != listener )
                {
                    listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 0);
                }
            }
            else if ( BluetoothProfile.STATE_DISCONNECTED == newState )
            {
                // Stop MTU retries and any pending discovery so that neither touches a closed
                // link.
                cancelMtuRetry();

                mHandler.removeCallbacks(discoverRunnable);
                refreshGatt(gatt);
                // Closed through the callback's own gatt parameter, since disconnect() may already
                // have cleared the field.
                gatt.close();
                BleCentralService.this.gatt = null;

                connectionState = 1;

                // Unblock write tasks waiting on a permit, since no write callback will arrive on
                // this link.
                releaseQueuedPermits();

                if ( 0 != connectRequested )
                {
                    PlLog.d(TAG, "PL_BLE_STATUS_DISCONNECTED " + gatt.getDevice().getAddress());

                    if ( null != listener )
                    {
                        listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 1);
                    }
                }
                else
                {
                    if ( retryCount > 0 )
                    {
                        // mtu - 3 turns the stored MTU back into the payload size, for example 217
                        // back to 214, so the retry requests the same MTU.
                        reconnect(mtu - 3, writeUuids, notifyUuids, readUuids);

                        if ( null != listener )
                        {
                            listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 5);
                        }
                    }
                    else if ( connectInProgress && 0 == retryCount )
                    {
                        PlLog.e(TAG, "PL_BLE_STATUS_CONNECTION_FAIL " + gatt.getDevice().getAddress());

                        if ( null != listener )
                        {
                            listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 6);
                        }
                    }
                    else
                    {
                        if ( null != listener )
                        {
                            listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 1);
                        }
                    }
                }
            }
        }

        // Matches discovered characteristics against the requested UUIDs by string comparison, and
        // a UUID found in several places is collected each time. Setup fails with status 3 only
        // when a requested category matches nothing. For example, asking for two write UUIDs and
        // finding one still passes.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status)
        {
            PlLog.d(TAG, "onServicesDiscovered: status = " + status);

            if ( BluetoothGatt.GATT_SUCCESS != status )
            {
                PlLog.e(TAG, "service call# " + status);
                // A failed discovery goes through disconnect(), which sets connectRequested to 1,
                // so the drop reports status 1 and no reconnect follows.
                disconnect();
                return;
            }

            // Cleared so that a rediscovery does not keep characteristics from the previous link.
            notifyCharacteristics.clear();

            ArrayList<UUID> _write  = new ArrayList<UUID>();
            ArrayList<UUID> _read   = new ArrayList<UUID>();
            ArrayList<UUID> _notify = new ArrayList<UUID>();

            for ( BluetoothGattService service : gatt.getServices() )
            {
                for ( BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                {
                    for ( int i = 0; i < writeUuids.size(); i++ )
                    {
                        if ( writeUuids.get(i).toString().equals(characteristic.getUuid().toString()) )
                        {
                            _write.add(writeUuids.get(i));
                        }
                    }

                    for ( int i = 0; i < readUuids.size(); i++ )
                    {
                        if ( readUuids.get(i).toString().equals(characteristic.getUuid().toString()) )
                        {
                            _read.add(readUuids.get(i));
                        }
                    }

                    for ( int i = 0; i < notifyUuids.size(); i++ )
                    {
                        // the LP notify characteristic only counts inside the LP service
                        if ( Util.UUID_NOTIFY_LP.toString().equals(notifyUuids.get(i).toString()) )
                        {
                            if ( !Util.UUID_SERVICE_LP.toString().equals(service.getUuid().toString()) )
                            {
                                continue;
                            }
                        }

                        if ( notifyUuids.get(i).toString().equals(characteristic.getUuid().toString()) )
                        {
                            notifyCharacteristics.add(characteristic);
                            _notify.add(notifyUuids.get(i));
                        }
                    }
                }
            }

            if ( (writeUuids.size() > 0 && _write.size() == 0)
                    || (readUuids.size() > 0 && _read.size() == 0)
                    || (notifyUuids.size() > 0 && _notify.size() == 0) )
            {
                if ( null != listener )
                {
                    listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 3);
                }

                PlLog.e(TAG, "write " + _write.size() + "/" + writeUuids.size() + ", read:" + _read.size() + "/" + readUuids.size() + ", notify:" + _notify.size() + "/" + notifyUuids.size() + ", disconnect" );

                // Logs every discovered service and characteristic to show what the device does
                // offer.
                for ( BluetoothGattService service : gatt.getServices() )
                {
                    PlLog.w(TAG, "serv " + service.getUuid().toString());

                    for ( BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    {
                        PlLog.w(TAG, "char " + characteristic.getUuid().toString());
                    }
                }

                disconnect();
                return;
            }

            if ( null != listener )
            {
                // The listener gets only the UUIDs that were found, and it gets them before
                // notifications are enabled.
                listener.onCharFound(_write, _read, _notify);
            }

            notifyIndex = 0;

            // Notifications are enabled one at a time, each waiting for its onDescriptorWrite.
            // With none requested, setup goes straight to the MTU step.
            if ( notifyCharacteristics.size() > 0 )
            {
                enableNotification(notifyCharacteristics.get(notifyIndex));
            }
            else
            {
                connectionState = 2;
                // With retryCount at 0 and connectInProgress false, a later drop while the link is
                // still wanted reports status 1 instead of reconnecting.
                retryCount = 0;
                connectInProgress = false;

                startMtuRequest();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            PlLog.d(TAG, "recv data:" + Util.byte2HexStr_haspace(characteristic.getValue()));

            // Null and empty values are checked before the first byte is read.
            if ( null != characteristic.getValue() && characteristic.getValue().length > 0 && 6 == characteristic.getValue()[0] )
            {
                TestLog.writeData(MeshService.getInstance().test_func, "#  #   recv " + Util.byte2HexStr_haspace(characteristic.getValue()));
            }

            if ( null != listener )
            {
                // The value is passed on as is, possibly null.
                listener.onDataReceived(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if ( null != listener )
            {
                GattRequest req = writeQueue.peekFirst();
            }

            // Every write callback, successful or not, frees the next queued write.
            completeWrite();
        }

        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status)
        {
            PlLog.d(TAG, "onCharacteristicRead " + status);

            if ( null != listener )
            {
                byte[] value = characteristic.getValue();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            // Stop further requestMtu attempts now that one has been answered. status is not
            // checked, so the reported size is whatever the stack returned.
            cancelMtuRetry();

            final int max_mtu = mtu - 3;

            PlLog.d(TAG, "onMtuChanged " + max_mtu);

            if ( null != listener )
            {
                // Resetting the queue to one permit discards writes queued before the MTU answer.
                // These reset and report steps run only when a listener is set.
                clearWriteQueue();

                listener.setMtu(max_mtu);

                // Status 2 follows the MTU answer, the last step of setup.
                listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 2);
            }
        }

        // Shared runnable that onDescriptorWrite posts to disconnect 200 ms after a failed
        // descriptor write.
        private Runnable disconnect = new Runnable()
        {
            @Override
            public void run()
            {
                disconnect();
            }
        };

        @Override
        public void onDescriptorWrite(
                BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status)
        {
            if ( BluetoothGatt.GATT_SUCCESS != status )
            {
                PlLog.e(TAG, "onDescriptorWrite NOTIFY_ERR " + status);

                if ( null != listener )
                {
                    listener.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);
                }

                mHandler.postDelayed(disconnect, 200);
                return;
            }

            // The index advances only on success, and the last successful descriptor write starts
            // the MTU step.
            notifyIndex++;


            if ( notifyIndex < notifyCharacteristics.size() )
            {
                enableNotification(notifyCharacteristics.get(notifyIndex));
            }
            else
            {
                retryCount = 0;
                connectInProgress = false;
                startMtuRequest();
            }
        }
    };

    /**
     * Marks the connection as not wanted first, so the resulting disconnect callback reports
     * status 1 instead of reconnecting. The field is cleared without waiting, and the close
     * happens in onConnectionStateChange. With no link, only the flags and permits are reset.
     */
    public int disconnect()
    {
        connectRequested = 1;
        connectInProgress = false;
        PlLog.d(TAG, connectRequested + " disconnect" + (null == gatt ? "ignore" : ""));

        if ( null != gatt )
        {
            // just do it without wait
            gatt.disconnect();
            gatt = null;
        }

        releaseQueuedPermits();

        return Util.PL_OK;
    }

    /**
     * Releases one permit per queued request so that executor tasks blocked in acquire can finish
     * after the link drops.
     */
    final void releaseQueuedPermits()
    {
        for ( int i = 0; i < writeQueue.size(); i++ )
        {
            writePermits.release();
        }
    }

    /**
     * Empties the queue and leaves exactly one permit, whatever the count was before. Holding the
     * queue lock keeps enqueueRequest from adding a request in between.
     */
    private void clearWriteQueue()
    {
        synchronized (writeQueue)
        {
            writeQueue.clear();

            writePermits.drainPermits();
            writePermits.release();
        }
    }

    /**
     * Turns on local notification delivery, then writes the enable value to the client
     * configuration descriptor. It returns PL_OK only when the descriptor write was issued, and
     * PL_BT_ERR if any step fails or the descriptor is missing.
     */
    private int enableNotification (BluetoothGattCharacteristic characteristic)
    {
        boolean result = gatt.setCharacteristicNotification(characteristic, true);
        PlLog.d(TAG, "enableNotification result " + result);

        if ( result )
        {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Util.UUID_CLIENT_CONFIGURATION);

            if ( null != descriptor )
            {
                if ( descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) )
                {
                    if ( null != gatt )
                    {
                        // when this returns true, onDescriptorWrite() is called back asynchronously
                        if ( gatt.writeDescriptor(descriptor) )
                        {
                            return Util.PL_OK;
                        }
                    }
                }
            }
        }

        return Util.PL_BT_ERR;
    }

    /**
     * Sends the first request at once and schedules retries from 200 ms on. With no answer,
     * requests go out at 0, 200, 700 and 1200 ms.
     */
    private void startMtuRequest()
    {
        mHandler.postDelayed(new MtuRequestTask(this), 0);

        mtuRetriesLeft = MTU_RETRIES;
        mHandler.postDelayed(mtuRetryRunnable, 200);
    }

    int mtuRetriesLeft = 0;

    private Runnable mtuRetryRunnable = new Runnable()
    {
        public void run()
        {
            if ( mtuRetriesLeft > 0 )
            {
                PlLog.d(TAG, "###retry requestMtu " + mtuRetriesLeft);
                mtuRetriesLeft--;

                if ( null != gatt )
                {
                    gatt.requestMtu(mtu);
                    // Repost only while a link exists; a null gatt ends the chain.
                    mHandler.postDelayed(mtuRetryRunnable, 500);
                }
            }
        }
    };

    /**
     * Called when the MTU is answered and when the link drops.
     */
    final void cancelMtuRetry()
    {
        mtuRetriesLeft = 0;
        mHandler.removeCallbacks(mtuRetryRunnable);
    }

    /**
     * Posted 100 ms after connect; does nothing if the link was already dropped by then.
     */
    Runnable discoverRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if ( null != gatt )
            {
                gatt.discoverServices();
            }
        }
    };

    /**
     * Returns PL_BT_ERR when there is no link or the service or characteristic is missing.
     * Otherwise it returns PL_OK without checking the result of the read call.
     */
    private int readCharacteristic(UUID serviceUuid, UUID charUuid)
    {
        PlLog.d(TAG, "readChar " + charUuid.toString());

        if ( null == gatt )
        {
            PlLog.e(TAG, "readChar lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);

        if ( null == service )
        {
            PlLog.e(TAG, "readChar service not found!");
            return Util.PL_BT_ERR;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);

        if ( null == characteristic )
        {
            PlLog.e(TAG, "readChar char not found!");
            return Util.PL_BT_ERR;
        }
        // check onCharacteristicRead() for read callback
        gatt.readCharacteristic(characteristic);

        return Util.PL_OK;
    }

    //-----------------------------------------------------------------------------
    //  QUEUE
    //-----------------------------------------------------------------------------
    /**
     *  pending GATT write requests
     */
    LinkedList<GattRequest> writeQueue    = new LinkedList<GattRequest>();

    /**
     * One worker thread runs write tasks in submission order, so waiting on the permit blocks that
     * thread and not the caller.
     */
    private Executor        executor      = Executors.newSingleThreadExecutor();
    /**
     * Single fair permit, so at most one write is in flight; completeWrite releases it after each
     * write callback.
     */
    Semaphore               writePermits  = new Semaphore(1, true);

    /**
     * Checks that the link, message, service and characteristic exist before queueing, and returns
     * PL_BT_ERR otherwise. PL_OK only means the write was queued, not sent.
     */
    public int sendPacket(byte[] message, int writeChoice, boolean doAck, UUID serviceUuid, UUID charUuid)
    {
        PlLog.w(TAG, "send packet:" + Util.byte2HexStr_haspace(message));

        if ( null == gatt || null == message )
        {
            PlLog.e(TAG, "sendPacket lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);

        if ( null == service )
        {
            PlLog.e(TAG, "sendPacket service not found!");
            return Util.PL_BT_ERR;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);

        if ( null == characteristic )
        {
            PlLog.e(TAG, "sendPacket char not found!");
            return Util.PL_BT_ERR;
        }

        enqueuePacket(message, 0, true, serviceUuid, charUuid);

        return Util.PL_OK;
    }

    private void enqueuePacket(byte[] message, int writeChoice, boolean doAck, UUID serviceUuid, UUID charUuid)
    {
        enqueueRequest(new GattWriteTask(message, device, writeChoice, doAck, serviceUuid, charUuid));
    }

    private void enqueueRequest(GattRequest request)
    {
        synchronized (writeQueue)
        {
            // Adding to the queue and submitting to the executor happen under one lock, so queue
            // order matches execution order and completeWrite pops the write that finished.
            writeQueue.add(request);
            Runnable writeTask = new PacketWriteTask(request);
            executor.execute(writeTask);
        }
    }

    /**
     * Waits on the executor thread for the permit, then writes. owner.gatt is read at run time,
     * after the permit is granted.
     */
    final class PacketWriteTask
            implements Runnable {
        private GattRequest request;
        private BleCentralService owner = BleCentralService.this;

        public PacketWriteTask(GattRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            owner.writePermits.acquireUninterruptibly();
            request.writeToGatt(owner.gatt);
        }
    }

    /**
     * Pops the head, which is the write holding the permit, and releases the permit for the next
     * task. The size check covers a queue already emptied by clearWriteQueue.
     */
    protected void completeWrite() {
        synchronized (writeQueue) {
            if (writeQueue.size() > 0) {
                writeQueue.pop();
            }
            this.writePermits.release();
        }
    }
}
