/*
 * Runs as an Android bound service and is the library's public API for a Bluetooth LE mesh.
 * onCreate wires the Bluetooth adapter, the GATT server and the central and peripheral singletons.
 * The API_ and lighting methods either build byte frames that pass through sendMeshData, which
 * picks a route by join_mode or hands the frame to the registered callback, or delegate framing to
 * MeshFunc. Much state is static and shared with those singletons: homeid, pwd, own_vAddr,
 * join_mode, join_state and connection_st. Set the mesh identity with API_set_mesh_info before
 * creating or joining. Join, exit and rejoin steps are sequenced with delayed Runnables on one
 * Handler, and each is removed before it is posted again.
 */
package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrintManager;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.LibInitializer;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeshService extends Service {

	/**
	 * Cleared by both set-mesh-info calls. While it is true, API_join_mesh waits 8000 ms instead
	 * of 3000 ms before falling back to peripheral advertising.
	 */
	public boolean g_central_joined = false;

	/**
	 * One-byte codes placed into frames. Some values repeat: CMD and WELCOME are both 0x01, and
	 * RESPONSE and BROADCAST_MESHINFO are both 0x02. The meaning of a byte therefore depends on
	 * its position in a frame, not on the value alone. CMD always goes in byte 0 of the frames
	 * built here.
	 */
	public final static byte WELCOME = 0x01;
	public final static byte CMD = 0x01;
	public final static byte RESPONSE = 0x02;
	public final static byte BROADCAST_MESHINFO = 0x02;
	public final static byte DATA_EVENT = 0x03;
	public final static byte MESH_EVENT = 0x04;
	public final static byte GET_PASSWORD = 0x00;
	public final static byte SET_MESH = 0x03;
	public final static byte DISABLE_MESH = 0x04;  
	public final static byte GET_PWM_STATUS = 0x05;
	public final static byte GET_OWN_ADDRESS = 0x06;
	public final static byte GET_DEVICE_INFO = 0x07;
	public final static byte SET_FRIENDLY_NAME = 0x08;
	public final static byte GET_FRIENDLY_NAME = 0x09;
	public final static byte GET_VIRTUAL_ADDR = 0x0a;
	public final static byte GET_SLAVE_ROLE_INTERVAL = 0x0b;
	/**
	 * Like GET_MLIB_VER, GET_LINK and SET_LINK_ENABLE, this code is written into byte 6 of an 11-
	 * or 12-byte command frame whose byte 5 is 0x11.
	 */
	public final static byte GET_SIGN_STATUS = 0x30;
	public final static byte SET_MESH_NETNAME = 0x0c;
	public final static byte SET_LINK = 0x10;
	public final static byte SET_LINK_ENABLE = 0x50;
	public final static byte GET_LINK = 0x40;
	public final static byte PUBLISH_FINGERPRINT = 0x41;
	public final static byte GET_FINGERPRINT = 0x42;
	public final static byte GET_MLIB_VER = 0x24;


	/**
	 * Login and password codes exchanged with the central and peripheral classes; this class only
	 * declares them.
	 */
	public final static byte CENTRAL_LOGIN = 0x16;
	public final static byte PERIPHERAL_LOGIN = 0x19;
	public final static byte CENTRAL_GET_PWD = 0x20;

	/**
	 * Sub-command codes used by the log, RSSI and beacon APIs. Each goes into byte 6, right after
	 * the 0x11 type byte at byte 5.
	 */
	public final static byte MESH_COMMAND_MESH_BUSY = 0x17;
	public final static byte MESH_COMMAND_LOG_RSSI_GET = 0x25;
	public final static byte MESH_COMMAND_LOG_RSSI_SET = 0x26;
	public final static byte MESH_COMMAND_LOG_LEVEL_SET = 0x27;
	public final static byte MESH_COMMAND_LOG_LEVEL_GET = 0x28;
	public final static byte MESH_COMMAND_LOG_LEVEL_DATA = 0x29;
    public final static byte MESH_COMMAND_BEACON_CONFIG = 0x43;
    public final static byte MESH_COMMAND_BEACON_START = 0x44;
    public final static byte MESH_COMMAND_BEACON_CHECK = 0x45;
	/**
	 * Advertisement kinds, passed as the second argument of MeshCommon.startAdvertise to choose
	 * how the payload is advertised.
	 */
	public final static byte ADV_SINGLE = 0x01;
	public final static byte ADV_BROADCAST = 0x02;
	public final static byte ADV_NORMAL = 0x03;
	public final static byte ADV_NORMAL_SETMESH = 0x04;
	public final static byte ADV_NORMAL_SETMESH_E1 = 0x0d;
	public final static byte ADV_BROADCAST_E1 = 0x0a;
	public final static byte ADV_PHONE = 0x05;
	public final static byte ADV_PHONE_E1 = 0x08;
	public final static byte ADV_DISCOVERABLE = 0x09;
	public final static byte ADV_NORMAL_SETMESH_E2 = 0x21;
	public final static byte ADV_NORMAL_SETMESH_E2_CID_PID = 0x24;
	public final static byte ADV_NORMAL_DISCOVERABLE_RAW = 0x23;
	public final static byte ADV_HOMEID = 0x0c;


	/**
	 * Above 0x7f, so the cast is needed and the stored byte reads as -126.
	 * API_get_mesh_homeid_from_scan compares against that same -126.
	 */
	public final static byte ADV_CONNECTABLE = (byte)0x82;
	public final static byte ADV_RESET = 0x07;

	/**
	 * Shares 0x21 with ADV_NORMAL_SETMESH_E2 but belongs to a different code set, so the two are
	 * not interchangeable.
	 */
	public final static byte SEND_SEGMENT = 0x21;
	public final static byte SET_MESH_ENCRY = 0x22;
	public final static byte SET_MESH_ENCRY_2 = 0x31;
	/**
	 * Data channel codes. CHANNEL_0 is the channel byte of profile frames. CHANNEL_MAC marks a
	 * frame that carries a six-byte target address ahead of the CHANNEL_0 byte.
	 */
	public final static byte DATA_CHANNEL_REMOTE_CMD = 0x11;
	public final static byte DATA_CHANNEL_REMOTE_RESPONSE = 0x12;
	public final static byte DATA_CHANNEL_PWM = (byte)0xa2;
	public final static byte DATA_CHANNEL_PWM_STATUS = (byte)0xb0;
	public final static byte DATA_CHANNEL_PING_RESPONSE = (byte)0xff;
	public final static byte DATA_CHANNEL_UART0 = (byte)0xa0;
	public final static byte DATA_CHANNEL_UART1 = (byte)0xa1;
	public final static byte CHANNEL_0 = (byte)0x20;
	public final static byte CHANNEL_MAC = (byte)0x14;
	public final static byte MESH_EVENT_SEGMENT_PACKET = 0x04;
	/**
	 * Result codes a node returns for a command: success, or which check failed.
	 */
	public final static byte MESH_RESPONSE_SUCCESS = 0x00;
	public final static byte MESH_RESPONSE_INVALID_LENGTH = 0x01;
	public final static byte MESH_RESPONSE_INVALID_CMD = 0x02;
	public final static byte MESH_RESPONSE_INVALID_PARAMETER = 0x03;

	/**
	 * Written only by apiSetVariablePwdMeshInfo, as a private copy of the caller's password, so
	 * its length is whatever was passed (at least 4). It stays null until that call.
	 */
	public static byte[] variablePwd;
	
	/**
	 * Intent actions sent through broadcastUpdate. Each action string is also used as the key of
	 * its single string extra.
	 */
	public final static String MESH_SERVICE_CREATE = "com.example.bluetooth.le.MESH_SERVICE_CREATE";
	public final static String UPDATE_DEVICE_LIST = "com.example.bluetooth.le.UPDATE_DEVICE_LIST";
	public final static String MESH_SERVICE_DESTROY = "com.example.bluetooth.le.MESH_SERVICE_DESTROY";
	public final static String JOIN_MESH_SUCCESS = "com.example.bluetooth.le.JOIN_MESH_SUCCESS";
	public final static String MESHINFO_UPDATE = "com.example.bluetooth.le.MESHINFO_UPDATE";
	public final static String LOCAL_GATT_SERVER_DISCONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED";
	public final static String LOCAL_GATT_SERVER_CONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED";
	
	public final static String REMOTE_ADDR = "com.example.bluetooth.le.REMOTE_ADDR";
	
	/**
	 * Status codes passed to MeshCallback.onMeshStatusChanged. Of these, only
	 * MeshStatusJoinStarted, MeshStatusScaning and MeshStatusPeripheral are reported by methods in
	 * this class.
	 */
	public static final int MeshStatusScaning = 0;
	public static final int MeshStatusConnecting = 1;
	public static final int MeshStatusReconnecting = 2;
	public static final int MeshStatusConnected = 3;
	public static final int MeshStatusConnectionReady = 4;
	public static final int MeshStatusDisconnected = 5;
	public static final int MeshStatusWelcome = 6;
	public static final int MeshStatusMeshChanged = 7;
	public static final int MeshStatusMeshListChanged = 8;
	public static final int MeshStatusWrongPwd = 9;
	public static final int MeshStatusAlreadyConnected = 10;
	public static final int MeshStatusPeripheral = 11;
	public static final int MeshStatusJoinFail = 12;
	public static final int MeshStatusJoinStarted = 13;
	public static final int MeshStatusBusy = 14;

	/**
	 * The top bit equals UNIT_INDEX_IS_MASK, so genUnitMask keeps only the low 16 bits.
	 * (short)0x8000ffff is 0xffff, a mask that selects units 0 to 15.
	 */
	public static final int UNIT_MASK_ALL = 0x8000ffff;
	// When this bit is set, the unit index is already a unit mask
	private static final int UNIT_INDEX_IS_MASK = 0x80000000;

	
	/**
	 * Returned by API_get_dev_num and reset to 0 by API_exit_mesh and API_exit_cmd.
	 */
	public static int device_num = 0;
	
	/**
	 * Selects the transport in sendMeshData. 0 sends through PlMeshCentral, as set by
	 * API_central_connect_dev. 1 sends through PlMeshPeripheral, as set by the peripheral join
	 * paths. With any other value no branch runs and the frame is dropped.
	 */
	public static int join_mode = 0;
	/**
	 * Set to 1 when a central scan starts and to 0 by the central branch of API_exit_mesh.
	 * centralJoinTimeoutTask acts only while it is still 1, so an exit cancels its peripheral
	 * fallback.
	 */
	public static int join_state = 0;
	
	private static final String TAG = MeshService.class.getSimpleName();

	public static final int MAX_MTU_SIZE = 214;
	/**
	 * Values for getFingerPrintState. Both join methods reset it to FINGER_PRINT_STATE_INIT when a
	 * join starts.
	 */
	public static final int FINGER_PRINT_STATE_INIT = 0;
	public static final int FINGER_PRINT_STATE_GET = 1;
	public static final int FINGER_PRINT_STATE_WAIT_PING = 2;
	public static final int FINGER_PRINT_STATE_FINISH = 3;

	/**
	 * Shared network identity. API_set_mesh_info copies into these arrays instead of replacing
	 * them, so any reference taken earlier sees the new values. They are the source of the
	 * create-mesh, join and remove-device payloads.
	 */
	public static byte[] homeid = new byte[4];
	public static byte[] pwd = new byte[4];

	
	/**
	 * Stamped when a ping or version query goes out, giving a reference time for the replies.
	 */
	public static long startTime = 0;
	/**
	 * Source address written after the target and type bytes of command frames. Nothing in this
	 * class writes it, so it holds zeros until it is set elsewhere.
	 */
	public static byte[] own_vAddr = new byte[4];

    /**
     * Cleared in onCreate. The join methods refuse to start while it is true. isReady requires it
     * when frames travel over BLE.
     */
    public static boolean connection_st = false;
    /**
     * An all-ones virtual address targets every node. The six-byte form is used where a MAC-sized
     * address is expected, as in pingLowPowerAll.
     */
    public static final byte[] broadcast_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
    public static final byte[] broadcast_mac_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff, (byte)0xff,(byte)0xff,(byte)0xff};
    /**
     * Three-byte frame that API_exit_cmd sends to each peripheral client and then through the
     * peripheral's own sender.
     */
    public static final byte[] exit_cmd = new byte[]{1, 0x15, (byte)0x55};

    /**
     * Flow control enable
     */
    public static boolean flow_control_enable = false;
	
    /**
     * Scan rssi enable
     */
    public static boolean scan_rssi_enable=true ;
    /**
     * API_auto_join_mesh sets it to true just before a peripheral join.
     */
    public static boolean peripheral_stop_adv_after_welcome=true;
	/**
	 * mac check on scan
	 */
	public static boolean scan_mac_check = false;
	/**
	 * lib version
	 */
	public static String lib_ver = "2.0.9";

	/**
	 * test_func is the tag that TestLog.writeData records with each ping entry.
	 */
	public static boolean test_logging = false;
	public static String test_func = "";
	
	/**
	 * Get lib version
	 * @return lib version
	 */
	public static  String API_get_ver(){
		return lib_ver;
	}
	
	/**
	 * A plain object built at class load. Until onCreate replaces it with the framework-created
	 * service, getInstance returns this object, whose context is null, so its broadcastUpdate
	 * sends nothing.
	 */
	private static MeshService instance = new MeshService();
	public String btMac;
	private Context context;
	
	public MeshService() {
	}
	
	/**
	 * Returns the service after onCreate. Before that it returns the placeholder created at class
	 * load.
	 */
	public static MeshService getInstance()
	{
		return instance;
	}
	
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattServer mGattServer;
    
    /**
     * Target RSSI, -80 until a set-mesh-info call. It is written into byte 8 of every create-mesh
     * payload.
     */
    private byte rssi = -80;
    /**
     * synchronizedList makes each single call atomic. The index loops in this class call size and
     * get separately, though, so getDeviceBeanFromList still guards against the list shrinking
     * between the two calls.
     */
    private List<DeviceBean> deviceList = Collections.synchronizedList(new ArrayList<DeviceBean>());

	public int getFingerPrintState = FINGER_PRINT_STATE_INIT;
    public boolean enableFingerPrint = false;
    
    /**
     * When false, sendMeshData gives frames to mCallback.onDataGenerated instead of Bluetooth, and
     * isReady returns true without a connection. appLayerRecvData is the matching input path.
     */
    private boolean dataTransmitByBle = true;
    /**
     * Custom data types registered by the app. The register method prevents duplicates.
     */
    public List<Byte> type_list = new ArrayList<>();

    /**
     * Does nothing while context is null, which holds before onCreate has run.
     */
    public void broadcastUpdate(final String action, String info) {
		Intent intent = new Intent(action);
		intent.putExtra(action, info);
		if(context!=null){
			context.sendBroadcast(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
        PlLog.d(TAG, "onBind");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
        PlLog.d(TAG, "onUnbind");
    	return super.onUnbind(intent);
	}
	
	/**
	 * Gives a bound client direct access to the running service instance.
	 */
	public class LocalBinder extends Binder {
		public MeshService getMesh() {
			return MeshService.this;
		}
    }
	
	public void init(boolean isDebug, int STATE_NUM)
	{
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;  
        instance = this;
        connection_st = false;
    	// Stored state lives in a private preferences file named mesh_lib.
    	SharedPreferences preferences = getSharedPreferences("mesh_lib", MODE_PRIVATE); 
        MeshJoinMethod.getInstance().init(preferences);
    	bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);  
        // May be null on hardware without Bluetooth. API_is_mesh_supported then returns false and
        // API_add_device refuses.
        mBluetoothAdapter = bluetoothManager.getAdapter();
		// Reads the adapter address from secure settings. The result can be null, and that case is
		// handled just below.
		btMac = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), "bluetooth_address");
		if (btMac == null)
		{
			btMac = DateFormat.format("01:MM:dd:hh:mm:ss", new Date()).toString();
		}
        MeshCommon.getInstance().setBluetoothAdapter(mBluetoothAdapter);
        PlMeshPeripheral.getInstance().init();
        PlMeshCentral.getInstance().init(this);
        GroupNameManagement.getInstance().init(this);
        AttributesManagement.getInstance().init(this);
        FingerPrintManager.getInstance().init(this);
		
		
		// PlMeshPeripheral receives the GATT server callbacks. openGattServer can return null, for
		// example while Bluetooth is off, and then all peripheral setup is skipped.
		mGattServer = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(this,  
        		PlMeshPeripheral.getInstance());
        if (mGattServer != null) 
        {
        	// Drops any services left registered, before the peripheral resets and possibly starts
        	// its own.
        	mGattServer.clearServices();
		    PlMeshPeripheral.getInstance().setGattServer(mGattServer);
            PlMeshPeripheral.getInstance().resetGattServer(bluetoothManager);
            // The GATT server is started here only when the stored join method is 1, the
            // peripheral method. The peripheral join path resets it again before advertising.
            if (1 == MeshJoinMethod.join_method)
            {
                PlMeshPeripheral.getInstance().startGattServer(bluetoothManager);
            }
        }
        PlLog.d(TAG, "MeshService  #" + lib_ver + "#, mac:" + btMac);
        
        broadcastUpdate(MESH_SERVICE_CREATE, "");
        
		// The receiver registered here must stay paired with the unregisterReceiver call in
		// onDestroy.
		IntentFilter filter = createStateFilter();  
		registerReceiver(mStateReceiver, filter);
		
        LibInitializer.init();
        TestLog.init();
    }
	
    @Override
    public void onDestroy() {    	
    	if (PlMeshCentral.getInstance().bleCentral != null)
    	{    	
    		PlMeshCentral.getInstance().bleCentral.setEnabled(false);
    	}
    	if (mGattServer != null)
    	{	
    		mGattServer.close();
    	}
        broadcastUpdate(MESH_SERVICE_DESTROY, "");
    	PlLog.d(TAG, "=== MeshService onDestroy()");
    	unregisterReceiver(mStateReceiver);
    	super.onDestroy();
    }
        
    /**
     * Reads bytes.length, so callers must pass a non-null array.
     */
    private static boolean hasWrongLength(byte[] bytes, int expectedLength) 
    {
    	return (bytes.length != expectedLength);
    }
    
    /**
     * Single exit point for raw frames. Empty or null input is ignored. With BLE transport off and
     * a callback registered, the frame goes to the app. Otherwise join_mode picks the central's
     * encrypted writer or the peripheral.
     */
    private void sendMeshData(byte[] data)
    {
    	if (data == null || data.length == 0)
    	{
    		return;
    	}
    	if (!dataTransmitByBle && mCallback != null) {
    		mCallback.onDataGenerated(data);
    	} else {
    		PlLog.d(TAG, join_mode + " " + ((null==PlMeshPeripheral.currentLink)?"":PlMeshPeripheral.currentLink.encryptType) + ", mesh_send_data " + Util.byte2HexStr_haspace(data));
	        if(join_mode == 0)
	        {
	        	PlMeshCentral.getInstance().sendEncrypted(data);
	        }
	        else if(1 == join_mode)
	        {
	        	// A peripheral link with encryptType 1 uses the encrypted sender. A missing link
	        	// or any other type uses plain sendData.
	        	if(null!=PlMeshPeripheral.currentLink && 1 == PlMeshPeripheral.currentLink.encryptType)
	        	{
	        		PlMeshPeripheral.getInstance().sendBtDataEncry(data);
	        	}
	        	else
	        	{
	            	PlMeshPeripheral.getInstance().sendData(data);
	            }
	        }
	    }
    }

    //
    // API IMPLEMENT
    //
    
    /**
     * get mesh homeid from device broadcast 
     * @param mac broadcast device mac
     * @param payload broadcast data
     * @return homeid string
     */
    public String API_get_mesh_homeid_from_scan(String mac, byte[] payload)
    {
	    	byte[] my_mac = Util.hexStringToBytesInv(mac);
	    	if((105 == my_mac[3] && -107 == my_mac[4] && 0 == my_mac[5])
	    	||(-41 == my_mac[3] && -84 == my_mac[4] && -16 == my_mac[5])) // limit device id
	      {   
	    		for(int i=0;i<7;i++){
	    			if(flow_control_enable){
	    				if(-63 == payload[i] && -1 == payload[i+1]){
	    					// The accepted type bytes -126, 1 and 2 have the values of
	    					// ADV_CONNECTABLE, ADV_SINGLE and ADV_BROADCAST.
	    					if(-126 == payload[i+2]
	    					||1 == payload[i+2]
	    					||2 == payload[i+2]
	    					)
	    					{
			    				// This local array hides the static homeid, so parsing a scan
			    				// never changes the stored network identity.
			    				byte[] homeid = new byte[4];
			    				homeid[0] = payload[i+3];
			    				homeid[1] = payload[i+4];
			    				homeid[2] = payload[i+5];
			    				homeid[3] = payload[i+6];	    					
		    					// Util.byte2int turns the four bytes into an int, which is
		    					// returned in decimal form.
		    					return String.valueOf(Util.byte2int(homeid));
		    				}
	    				}
	    			}
	    			else
	    			{
		    			if(-64 == payload[i] && -1 == payload[i+1]){
	    					if(-126 == payload[i+2]
	    					||1 == payload[i+2]
	    					||2 == payload[i+2]
	    					)
	    					{
			    				byte[] homeid = new byte[4];
			    				homeid[0] = payload[i+3];
			    				homeid[1] = payload[i+4];
			    				homeid[2] = payload[i+5];
			    				homeid[3] = payload[i+6];	    					
		    					return String.valueOf(Util.byte2int(homeid));
		    				}
		    			}
	    			}
	    		}
				
				
	      }
	    	return null;
    }  
    
    
    /**
     * @param homeid_byte
     *          byte array , length must be 4
     * @param pwd_byte
     *          byte array , length must be 4
     * @param rssi
     *          target rssi     
     * @return boolean 
     *          return true when set successful
     */    
    public boolean API_set_mesh_info(byte[] homeid_byte, byte[] pwd_byte, byte rssi)
    {   
    	// Requires both arrays to be exactly four bytes, and both must be non-null because the
    	// length check reads them. On success it copies them into the shared arrays, stores the
    	// RSSI and clears g_central_joined. It then pushes the pair to MeshCommon and switches the
    	// group-name and fingerprint stores to this home, keyed by its hex string.
    	if(hasWrongLength(homeid_byte, 4))
    		return false;    	
    	if(hasWrongLength(pwd_byte, 4))
    		return false;    	    	

        // The password is masked in the log.
        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid_byte) + ", pwd:****, rssi:" + rssi); 
    	System.arraycopy(homeid_byte, 0, homeid, 0, 4);
    	System.arraycopy(pwd_byte, 0, pwd, 0, 4);
    	this.rssi = rssi;
    	g_central_joined = false;
    	
    	MeshCommon.getInstance().setHomeidPassword(homeid, pwd);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
        FingerPrintManager.getInstance().switchHome(Util.byte2HexStr(homeid));

    	return true;
    }

	/**
	 * Variable-length password variant. The password may be any length from 4 up and is kept in
	 * variablePwd, not pwd. API_get_mesh_info and the create-mesh payloads therefore still carry
	 * whatever pwd held before.
	 */
	public boolean apiSetVariablePwdMeshInfo(byte[] homeid_byte, byte[] pwd_byte, byte rssi)
	{
		if(hasWrongLength(homeid_byte, 4))
			return false;
		if(null == pwd_byte || pwd_byte.length < 4)
			return false;

		PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid_byte) + ", pwd:****, rssi:" + rssi);
		System.arraycopy(homeid_byte, 0, homeid, 0, 4);
		// A fresh array, so later changes to the caller's array do not reach the stored password.
		variablePwd = new byte[pwd_byte.length];
		System.arraycopy(pwd_byte, 0, variablePwd, 0, pwd_byte.length);
		this.rssi = rssi;
		g_central_joined = false;

		MeshCommon.getInstance().setHomeidVariablePassword(homeid, variablePwd, variablePwd.length);
		GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
		FingerPrintManager.getInstance().switchHome(Util.byte2HexStr(homeid));

		return true;
	}
    
    /**
     * @return byte array
     *          length = 8
     *          [0-3]:homeid
     *          [4-7]:password
     *   
     */    
    public byte[] API_get_mesh_info()
    {
    	byte[] info = new byte[8];
        System.arraycopy(homeid, 0, info, 0, 4);
        System.arraycopy(pwd, 0, info, 4, 4);
    	return info;
    }
    
    /**
     * start adv mesh information
     */    
    public void API_create_mesh()
    {
        // Nine-byte payload of homeid, pwd and rssi, advertised as given. It skips the
        // genCreateData step that API_create_mesh_encry uses.
        byte[] data = new byte[9];
        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        data[8] = rssi;
        MeshCommon.getInstance().startAdvertise(data, ADV_NORMAL_SETMESH_E1);
        PlLog.d(TAG, "API_create_mesh");
    }

	/**
	 * Builds the 11-byte set-mesh payload. The eight plaintext bytes (homeid then pwd) go through
	 * MeshCommon.genCreateData, and the first 8 result bytes are kept. Byte 8 is rssi. Bytes 9 and
	 * 10 hold the sum of the plaintext bytes read as unsigned values. Returns null when
	 * genCreateData does. A non-null result must have at least 8 bytes.
	 */
	public byte[] genMeshSetData()
	{
        byte[] tempMessage = new byte[8];
        byte[] senddata = new byte[11];
        System.arraycopy(homeid, 0, tempMessage, 0, 4);
        System.arraycopy(pwd, 0, tempMessage, 4, 4);

		byte[] tempData = MeshCommon.getInstance().genCreateData(tempMessage, tempMessage.length);
        if (tempData == null)
        {
			PlLog.e(TAG, "genMeshSetData fail");
        	return null;
        }
    	System.arraycopy(tempData, 0, senddata, 0, 8);
    	senddata[8] = rssi;
    	short data_sum = 0;
        // The largest possible sum is 8 × 255 = 2040, so the short never overflows. Example:
        // homeid 01 02 03 04 and pwd 05 06 07 08 sum to 36, or 0x0024.
        for(byte c : tempMessage)
        {
            data_sum += (c&0xff);
        }
        Util.short2byte(data_sum, senddata, 9);

        return senddata;
	}

    /**
     * start adv mesh information with encry, For centric
     */
    public void API_create_mesh_encry()
    {
        byte[] senddata = genMeshSetData();
        if (senddata == null)
        {
        	return;
        }
        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(senddata));
        MeshCommon.getInstance().startAdvertise(senddata, ADV_NORMAL_SETMESH_E2);
    }

	/**
	 * Same layout as genMeshSetData, but the transform also receives a combined id: pid in the
	 * high 16 bits, cid in the low 16. Example: cid 0x0012 and pid 0x0034 give 0x00340012. The &
	 * 0xffff masks stop a negative short from sign-extending over the other half.
	 */
	public byte[] genMeshSetData(short cid, short pid)
	{
		byte[] tempMessage = new byte[8];
		byte[] senddata = new byte[11];
		int cid_pid = ((pid&0xffff)<<16) | (cid & 0xffff);
		PlLog.e(TAG, "cidpid " + Integer.toHexString(cid_pid) + ", " + Integer.toHexString(pid)
					+ ", " + Integer.toHexString(pid&0xffff) + ", " + Integer.toHexString((pid&0xffff)<<16)
				+ ", " + Integer.toHexString((pid&0xffff)<<16 | cid));
		System.arraycopy(homeid, 0, tempMessage, 0, 4);
		System.arraycopy(pwd, 0, tempMessage, 4, 4);

		byte[] tempData = MeshCommon.getInstance().genCreateDataCidPid(tempMessage, tempMessage.length, cid_pid);
		if (tempData == null)
		{
			PlLog.e(TAG, "genMeshSetData fail");
			return null;
		}
		System.arraycopy(tempData, 0, senddata, 0, 8);
		senddata[8] = rssi;
		short data_sum = 0;
		for(byte c : tempMessage)
		{
			data_sum += (c&0xff);
		}
		Util.short2byte(data_sum, senddata, 9);

		return senddata;
	}

	/**
	 * start adv mesh information with encry And cidpid, For centric
	 * @param cid
	 * @param pid
	 */
	public void API_create_mesh_encry(short cid, short pid)
	{
		byte[] senddata = this.genMeshSetData(cid , pid);
		if (senddata == null)
		{
			return;
		}
		PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(senddata));
		MeshCommon.getInstance().startAdvertise(senddata, ADV_NORMAL_SETMESH_E2_CID_PID);
	}

	/**
	 * start adv mesh information with encry and add new device to groupid
	 * @param groupid group id of the new device.
	 */
    public void API_create_mesh_with_groupAdd(int groupid)
    {
    	byte[] setmesh = this.genMeshSetData();
		if (setmesh == null || setmesh.length != 11)
		{
			PlLog.e(TAG, "genMeshSetData fail " + ((setmesh==null) ? "null" : setmesh.length));
			return;
		}
        byte[] senddata = new byte[16];
        System.arraycopy(setmesh, 0, senddata, 0, 11);
        Util.short2byte((short)23, senddata, 11);
        senddata[13] = (byte)groupid;
        Util.short2byte((short)0xffff, senddata, 14);
        PlLog.w(TAG, "encry adv create mesh with_groupAdd" + groupid + Util.byte2HexStr(senddata));
        MeshCommon.getInstance().startAdvertise(senddata, ADV_NORMAL_SETMESH_E2);
    }

    /**
     * Bound to the looper of the thread that constructs this object. All delayed tasks below run
     * on that thread, one after another.
     */
    Handler mHandler = new Handler();
    /**
     * Ends the short advertisement started by discoverableControl.
     */
    private Runnable discoverableStopTask = new Runnable() {
    	public void run() {
			MeshCommon.getInstance().stopAdvertise();	
			PlLog.d(TAG, "discoverableControl stop");		
    	}
    };
    
    public void clearDiscoverableControlTimeout()
    {
        mHandler.removeCallbacks(discoverableStopTask);    	
    }
    private byte discoverableSeq = 0;
    /**
     * Advertises a raw frame for one second. The frame holds mac in bytes 0 to 5, the sequence
     * byte, cmd in bytes 7 and 8, then payload. mac needs at least six bytes and payload must be
     * non-null. The message size is 9 plus the payload length.
     */
    public void discoverableControl(byte[] mac, short cmd, byte[] payload)
    {
    	byte[] message = new byte[6+3+payload.length];
		System.arraycopy(mac, 0, message, 0, 6);
		message[6] = discoverableSeq++;
		// The byte written is the value before the increment. When the counter steps onto -1 it is
		// moved back to 0, so the sequence byte in a message is never 0xff. From 0 it counts up to
		// 127, wraps to -128 and rises to -2 before starting again.
		if (-1 == discoverableSeq) discoverableSeq = 0; 

		Util.short2byte(cmd, message, 7);
		System.arraycopy(payload, 0, message, 9, payload.length);
        // Cancels any stop timer still pending from an earlier call, so that timer cannot end this
        // new advertisement early. Then it stops the old advertisement and arms a fresh 1000 ms
        // stop.
        clearDiscoverableControlTimeout();
        MeshCommon.getInstance().stopAdvertise();
        mHandler.postDelayed(discoverableStopTask, 1000);
        MeshCommon.getInstance().startAdvertise(message, ADV_NORMAL_DISCOVERABLE_RAW);
        PlLog.d(TAG, "discoverableControl " + Util.byte2HexStr(message));
    }

    
    /**
     * Marks that the next central connection is adding the device named in g_add_device_str, at
     * level deviceAddLevel. The join methods clear the flag.
     */
    public static boolean g_is_add_device = false;
    public static String g_add_device_str = "";
    public static int deviceAddLevel = 0;
	// Add a single device to mesh( that device is not in mesh)
    public void API_add_device(String mac)
    {
    	if(null == mBluetoothAdapter)
    	{
    		PlLog.e(TAG, "API_add_device fail, adapter null");
    		return;
    	}
    	g_is_add_device = true;
    	g_add_device_str = mac;

		deviceAddLevel = 0;

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(g_add_device_str);
        API_central_connect_dev(device);
    }

	/**
	 * Same as the one-argument form, but records the caller's level in deviceAddLevel.
	 */
	public void API_add_device(String mac, int level)
	{
		if(null == mBluetoothAdapter)
		{
			PlLog.e(TAG, "API_add_device fail, adapter null");
			return;
		}
		g_is_add_device = true;
		g_add_device_str = mac;
		deviceAddLevel = level;
		PlLog.d(TAG, "API_add_device " + level);

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(g_add_device_str);
		API_central_connect_dev(device);
	}

	/**
	 * OOB methods 0 and 2 take no number, so none is passed. Any other method needs number_string
	 * and silently does nothing without it.
	 */
	public void apiChooseOob(int oob_method, int oob_action, int oob_size, byte[] number_string)
	{
		if (oob_method == 0 || 2 == oob_method)
		{
			MeshCommon.getInstance().provisionSetOOb(oob_method, oob_action, oob_size, null, 0);
			return;
		}
		if (number_string == null)
		{
			return;
		}
		MeshCommon.getInstance().provisionSetOOb(oob_method, oob_action, oob_size, number_string, number_string.length);
	}

	/**
	 * oob must be non-null, because its length is passed on.
	 */
	public void apiSetOob(final byte[] oob)
	{
		PlLog.d(TAG, "apiSetOob " + Util.byte2HexStr(oob));
		MeshCommon.getInstance().provisionOobInput(oob, oob.length);
	}

	//cancels the provisioning process
	public void API_exit_create_mesh()
	{
		MeshCommon.getInstance().stopAdvertise();
	}

	
	/**
	 * Fallback armed by API_join_mesh. If the central join is still in state 1 when the timeout
	 * fires, it stops the connectable scan, switches join_mode to 1 and reports
	 * MeshStatusPeripheral. It then advertises a ten-byte payload: homeid followed by six bytes of
	 * btMac.
	 */
	private Runnable centralJoinTimeoutTask = new Runnable() {
		public void run() {
			if(1 == join_state)
			{
				API_scan_connectable_dev(false);
				join_mode = 1;
				byte[] adv_data = new byte[10];
				System.arraycopy(homeid, 0, adv_data, 0, 4);
				// Six bytes are taken from the start of the parsed btMac, as in
				// API_peripheral_join_mesh.
				System.arraycopy(Util.hexStringToBytes(btMac), 0, adv_data, 4, 6);
				MeshCommon.getInstance().stopAdvertise();
				// Blocks the handler's thread for 100 ms between stopping the old advertisement
				// and starting the new one.
				Util.sleep(100);
				
				if (mCallback != null)
				{
					mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
				}
				
				MeshCommon.getInstance().startAdvertise(adv_data, MeshService.ADV_PHONE);
	        	PlLog.d(TAG, "timeout adv join: " + join_state);
			}
		}
	};
	 
	/**
	 * Cancels the peripheral fallback before it fires.
	 */
	public void clear_central_join_timeout()
	{
		mHandler.removeCallbacks(centralJoinTimeoutTask);
	}
	
	/**
	 * API, call to detect the best method to join a mesh 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int API_join_mesh_method_detect()
	{
        PlLog.e(TAG, "API_join_mesh_method_detect enter  " + MeshJoinMethod.getInstance().getJoinCheckType());
        if (connection_st)
        {
        	API_exit_mesh();
    		MeshJoinMethod.getInstance().joinMeshMethodDetectStart(500);
        }
        else
        {
        	MeshJoinMethod.getInstance().joinMeshMethodDetectStart(0);
        }
		return Util.PL_OK;
	}
	
	public static boolean need_ask_join_method = false;
	/**
	 * API, auto choose join method and join the mesh
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int API_auto_join_mesh()
	{
		if(0 == MeshJoinMethod.join_method)
		{
			need_ask_join_method = true;
		}
		else
		{
			need_ask_join_method = false;
		}
        if(2 == MeshJoinMethod.join_method || 0 == MeshJoinMethod.join_method)
        {
        	API_central_join_mesh();
        }
        else if(1 == MeshJoinMethod.join_method)
        {
        	peripheral_stop_adv_after_welcome=true;
        	API_peripheral_join_mesh();
        }
        else
        {
        	return Util.PL_INTERNAL_ERR;
        }
		return Util.PL_OK;
	}
	
	private Runnable autoJoinTask = new Runnable() {
		public void run() {
			API_auto_join_mesh();
		}
	};
	
	/**
	 * API, detect best method to rejoin mesh
	 */
	public void  API_auto_rejoin_mesh()
	{
	 	PlLog.w(TAG,"API_auto_rejoin_mesh");
     	mHandler.removeCallbacks(autoJoinTask);
    	if (connection_st == true)
    	{
    		API_exit_mesh();
        	mHandler.postDelayed(autoJoinTask, 300);
    	}
    	else
    	{
    		API_auto_join_mesh();
    	}
		
	}
	/**
	 * Call API_central_join_mesh
	 */
	public int API_join_mesh(int time_out)
	{
		return API_central_join_mesh();
	}
	
	/**
	 * API, enable or disable scan rssi.
	 * @param enable true to enable rssi scan
	 */
	public void API_set_scan_rss_enable(boolean enable)
	{
		scan_rssi_enable = enable;
	}
	
	/**
	 * API, connect and join the mesh network by a device
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int API_central_join_mesh()
	{
		PlLog.w(TAG, "API_central_join_mesh " + connection_st);
		g_is_add_device = false;

		
		if (connection_st == false)
		{
			if (mCallback != null)
			{
				mCallback.onMeshStatusChanged(MeshStatusJoinStarted, "");            	
			}
			
			join_state = 1;
	        API_scan_connectable_dev(true);		
			
			mHandler.removeCallbacks(centralJoinTimeoutTask);
			if (mCallback != null)
			{
				mCallback.onMeshStatusChanged(MeshStatusScaning, "");
			}
			getFingerPrintState = FINGER_PRINT_STATE_INIT;
		}
		else
		{
			return Util.PL_BT_ALREADY_CONNECTED;
		}
		return Util.PL_OK;
	}
	
	/**
	 * API, join the mesh network by peripheral role
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int API_peripheral_join_mesh()
	{
		PlLog.w(TAG, "API_peripheral_join_mesh " + connection_st);
		g_is_add_device = false;
		
		if (connection_st == false)
		{
            PlMeshPeripheral.getInstance().resetGattServer(bluetoothManager);
            if (mCallback != null)
            {
                mCallback.onMeshStatusChanged(MeshStatusJoinStarted, "");            	
            }
            PlMeshPeripheral.getInstance().init();
			join_mode = 1;	
        	byte[] adv_data = new byte[10];
			System.arraycopy(homeid, 0, adv_data, 0, 4);
			// btMac must convert to at least six bytes, or this copy throws.
			System.arraycopy(Util.hexStringToBytes(btMac), 0, adv_data, 4, 6);
			MeshCommon.getInstance().stopAdvertise();
            // Blocks the calling thread for 100 ms between stopping and restarting advertising.
            Util.sleep(100);
			MeshCommon.getInstance().startAdvertise(adv_data, MeshService.ADV_PHONE);
			if (mCallback != null)
			{
				mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
			}
			PlLog.d(TAG, "API_peripheral_join_mesh: " + join_state);
			getFingerPrintState = FINGER_PRINT_STATE_INIT;
		}
		else
		{
			PlLog.d(TAG, "API_peripheral_join_mesh fail, connected");
			return Util.PL_BT_ALREADY_CONNECTED;
		}
		return Util.PL_OK;
	}
	
	private Runnable peripheralJoinTask = new Runnable() {
		public void run() {
			API_peripheral_join_mesh();
		}
	};
	
	/**
	 * API, a peripheral device to rejoin the mesh network
	 */
	public void  API_peripheral_rejoin_mesh()
	{
	 	PlLog.w(TAG,"API_peripheral_rejoin_mesh");
     	mHandler.removeCallbacks(peripheralJoinTask);
    	if (connection_st == true)
    	{
    		API_exit_mesh();
        	mHandler.postDelayed(peripheralJoinTask, 300);
    	}
    	else
    	{
    		API_peripheral_join_mesh();
    	}
		
	}
	private  Runnable centralJoinTask = new Runnable() {
		public void run() {
			API_central_join_mesh();
		}
	};

	/**
	 * API, rejoin the mesh after exit the mesh
	 */
	public void  API_rejoin_mesh()
	{
	 	PlLog.w(TAG,"API_rejoin_mesh");
    	API_exit_mesh();
    	mHandler.removeCallbacks(centralJoinTask);
    	mHandler.postDelayed(centralJoinTask, 300);
	}
	
	/**
	 * API, join the mesh network by a device
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int API_join_mesh()
	{
		PlLog.w(TAG, "API_join_mesh " + connection_st);
		g_is_add_device = false;
        if (connection_st == false)
        {
    		int time_out = 3000;
            if (g_central_joined == true)
            {    
                time_out = 8000;
            } 
            
            PlLog.d(TAG, "API_join_mesh " + time_out);
            join_state = 1; 
            
			if (mCallback != null)
			{
				mCallback.onMeshStatusChanged(MeshStatusScaning, "");
			}
        	
	        API_scan_connectable_dev(true);
	        
			mHandler.removeCallbacks(centralJoinTimeoutTask);
			mHandler.postDelayed(centralJoinTimeoutTask, time_out);
				
        }
        else
        {
        	PlLog.e(TAG, "API_join_mesh fail, connected");
        	return Util.PL_BT_ALREADY_CONNECTED;
        }        	
		return Util.PL_OK;
	}
	
	/**
	 * API, exit a mesh network
	 */
	public void  API_exit_mesh()
	{
		PlLog.w(TAG,"API_exit_mesh ");
		mHandler.removeCallbacks(centralJoinTask);
		if(1 == join_mode)
		{
	    	PlMeshPeripheral.getInstance().exitFlag = 1;
			API_scan_dev(false);
			API_exit_cmd();
			PlLog.d(TAG,"API_exit_mesh peripheral");
		}
		else if(0 == join_mode)
		{        
			PlLog.d(TAG, "API_exit_mesh central");
			join_state = 0;

			PlMeshCentral.getInstance().stopScanning(true);
            	    
    	    PlMeshCentral central = PlMeshCentral.getInstance();
			if (central.bleCentral != null)
			{
				central.bleCentral.disconnect();
			}
		}
		device_num =0;		
	}
	
	/**
	 * Ends a home-id share early: stops advertising and cancels the five-second timeout.
	 */
	public void stopRunableShareHomeid()
	{
		MeshCommon.getInstance().stopAdvertise();
		mHandler.removeCallbacks(homeidShareTimeoutTask);
	}
	
	/**
	 * Fires five seconds after API_adv_homeid if the share was not ended first. It reports result
	 * code 1 to the callback and stops the result scan and the advertisement.
	 */
	private Runnable homeidShareTimeoutTask = new Runnable() {
		public void run() {			
	        if (MeshService.getInstance().mCallback != null)
	        {
	        	MeshService.getInstance().mCallback.onHomeidShareSendResult("", 1);
	        }    
			scanShareHomeIdResult(false);
			MeshCommon.getInstance().stopAdvertise();
			PlLog.d(TAG, "API_adv_homeid timeout");
		}
	};
	
	/**
	 * API, start adv homeid and password info in manufacturer data field
	 */
	public void API_adv_homeid(byte[] homeid, byte[] pwd)
	{		
		byte[] adv_data = new byte[11];
		adv_data[0] = -16;
		adv_data[1] = -6; 
		System.arraycopy(homeid, 0, adv_data, 2, 4);
		System.arraycopy(pwd, 0, adv_data, 6, 4);
		adv_data[10] = 0x01;
		
		MeshCommon.getInstance().startAdvertise(adv_data, ADV_HOMEID);
		scanShareHomeIdResult(true);

		mHandler.removeCallbacks(homeidShareTimeoutTask);
		mHandler.postDelayed(homeidShareTimeoutTask, 5000);

		PlLog.d(TAG, "adv homeid: " + Util.byte2HexStr(adv_data));
	}
	
	/**
	 * API, send the exit command
	 */
	public void  API_exit_cmd()
	{
		MeshCommon.getInstance().stopAdvertise();		
		for(int i =0 ;i<PlMeshPeripheral.clientList.size();i++)
		{
            PlMeshPeripheral.getInstance().sendToDevice(exit_cmd,PlMeshPeripheral.clientList.get(i).device);
			Log.d(TAG,"exit back"+PlMeshPeripheral.clientList.get(i).device.getAddress());
		}
        PlMeshPeripheral.getInstance().sendData(exit_cmd);
		device_num =0;
	}	
	
	/**
	 * API, reset device
	 */
	public void resetDevice(byte[] mac) {
		MeshCommon.getInstance().stopAdvertise();
		MeshCommon.getInstance().startAdvertise(mac, ADV_RESET);
		PlLog.d(TAG, "adv reset");
	}
	
	/**
	 * API, get mesh connection status
	 * @return true if mesh is connected
	 */
	public boolean API_get_connection_status()
	{
		
		return connection_st;
	}
	
	/**
	 * API, get MTU size
	 * @return integer: mtu size
	 */
	public int API_get_mtu()
	{
		// Read from MeshCommon, so it reflects whatever size that class last stored.
		return MeshCommon.getInstance().mtuSize;
	}

	/**
	 * API, get alive device number in connected mesh
	 * @return integer: device number
	 */
	public int API_get_dev_num()
	{
		return device_num;
	}
	
	/**
	 * API, get connected mesh node list
	 * @return {@link java.util.List} node list
	 */
	public List<DeviceBean> API_get_list()
	{
		return deviceList;
	}

	/**
	 * Returns null for an index past the end. It also catches IndexOutOfBoundsException, which
	 * covers the list shrinking between the size check and the get.
	 */
	public DeviceBean getDeviceBeanFromList(int position)
	{	
		if(null == deviceList)
		{
			return null;
		}
		else if(position >= deviceList.size()){
			return null;
		}else
		{
			try{
				return deviceList.get(position);
			}catch (IndexOutOfBoundsException e)
			{
				PlLog.w(TAG, "getDeviceBeanFromList err " + position);
				return null;
			}

		}
	}
	
	/**
	 * API, get a node information of a mesh network by virtual address
	 * @param vAddr byte array virtual address of a mesh node
	 * @return {@link DeviceBean} found mesh node
	 */
	public DeviceBean API_get_device_by_vaddr(byte[] vAddr)
	{	
		int i;
		if(null == vAddr) return null;
		if(vAddr.length < 4) return null;
		
		for(i=0 ; i < getInstance().API_get_list().size() ; i++)
		{
			DeviceBean found_bean = getInstance().getDeviceBeanFromList(i);
			if(null == found_bean)
			{
				continue;
			}
			if(true == Util.byte_equal(found_bean.getvAddr(), vAddr, 0,4))
			{
				return found_bean;
			}
		}
		return null;
	}
	
	/**
	 * API, get a node information of a mesh network by bluetooth address
	 * @param mac bluetooth address of a mesh node
	 * @return {@link DeviceBean} found mesh node
	 */
	public DeviceBean API_get_device_by_mac(byte[] mac)
	{
		if(mac == null) return null;
		if(mac.length < 6) return null;
		
		for(int i=0 ; i < getInstance().API_get_list().size() ; i++)
		{
			DeviceBean found_bean = getInstance().getDeviceBeanFromList(i);
			if(null == found_bean)
			{
				continue;
			}
			if(true == Util.byte_equal(Util.hexStringToBytesInv(found_bean.btAddrStr), mac, 0, 6))
			{
				return found_bean;
			}
		}
		return null;
	}
	
	/**
	 * API, get a node information of a mesh network by address
	 * will call {@link #API_get_device_by_mac(byte[])} functuion when the address length is 6
	 * will call {@link #API_get_device_by_vaddr(byte[])} functuion when the address length is 4 
	 * @param address byte array virtual address or bluetooth address of a mesh node  
	 * @return {@link DeviceBean} found mesh node
	 */
	public DeviceBean getDeviceBean(byte[] address)
	{
		if(null == address) return null;
		if(4 == address.length)
		{
			return API_get_device_by_vaddr(address);
		}
		else if(6 == address.length)
		{
			return API_get_device_by_mac(address);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Only 17-character strings, the colon-separated six-byte form, are searched. The comparison
	 * ignores case, and any other length returns null.
	 */
	public DeviceBean getDeviceByMac(String mac)
	{
		if(null == mac)
			return null;
		if(0 == mac.length())
			return null;
		if(17 == mac.length())
		{
			for(int i=0;i < getInstance().API_get_list().size() ; i++)
			{
				DeviceBean findMac = getInstance().getDeviceBeanFromList(i);
				if(null == findMac)
				{
					continue;
				}
				if(true == findMac.btAddrStr.equalsIgnoreCase(mac))
				{
					return findMac;
				}
			}
		}
		return null;
	}
	
    /**
     * Null until API_register_mesh_callback. Each use in this class checks for null first.
     */
    public MeshCallback mCallback;

    // Turns the central back on
    Runnable centralEnableTask = new Runnable() {
    	public void run() {
    		if (PlMeshCentral.getInstance().bleCentral != null)
    		{
    			PlMeshCentral.getInstance().bleCentral.setEnabled(true);
    		}
    	}
    };

    // Turns the central off and on again after one second
    private Runnable centralRestartTask = new Runnable() {
    	public void run() {
    		if (PlMeshCentral.getInstance().bleCentral != null)
    		{
    			PlMeshCentral.getInstance().bleCentral.setEnabled(false);
    		}
    		mHandler.postDelayed(centralEnableTask, 1000);
    	}
    };

    /**
     * Passes every adapter state to the callback before its own handling. Only STATE_TURNING_OFF
     * changes anything: the central scan is stopped. The other states are only logged.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
        	// EXTRA_STATE is read before the action is checked, and defaults to 0 when the extra
        	// is absent.
        	int nCode = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
        	if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        	{
        		if(null != mCallback ) 
        			mCallback.onBluetoothAdapterChanged(nCode);

            	switch(nCode)
            	{
                	case BluetoothAdapter.STATE_ON:
                		PlLog.e(TAG, "BT STATE_ON");
                		break;
                		
                	case BluetoothAdapter.STATE_OFF:
                		PlLog.e(TAG, "BT STATE_OFF");
                		break;
                		
                	case BluetoothAdapter.STATE_TURNING_ON:
                		PlLog.e(TAG, "BT STATE_TURNING_ON");
                		break;
                		
                	case BluetoothAdapter.STATE_TURNING_OFF:
						PlMeshCentral.getInstance().stopScanning(false);
						PlLog.e(TAG, "BT STATE_TURNING_OFF");
                		break;
            	}
        	} 
        	else if(LocationManager.MODE_CHANGED_ACTION.equals(action)) 
        	{
        	    checkLocationMode();
        	}
        }
    };
    
    /**
     * Holds ACTION_STATE_CHANGED only.
     */
    private static IntentFilter createStateFilter() 
    {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
    }

    /**
     * Re-arms checkLocationMode 300 ms after it last logged, which limits that log to one entry
     * per window.
     */
    private Runnable discoverableRestoreTask = new Runnable() {
    	public void run() {
			locationCallbackPending = true;
			PlLog.d(TAG, "discoverableControl stop");	
    	}
    };

    private boolean locationCallbackPending = true;

    /**
     * Reads the system location mode. When the setting is missing, it counts location as on if
     * either the GPS or network provider is enabled. The mode is only logged, and only when a
     * callback is registered and no log happened in the last 300 ms.
     */
    private void checkLocationMode()
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    int locationMode = 0;
	    try 
	    {
	        locationMode = Settings.Secure.getInt(MeshService.this.getContentResolver(), Settings.Secure.LOCATION_MODE);                
	    }
	    catch (Settings.SettingNotFoundException e) 
	    {
	        e.printStackTrace();
	        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	        if (isGpsProviderEnabled || isNetworkProviderEnabled) 
	        {
	        	locationMode = 1;
	        }
	    }
	    
	    if((true == locationCallbackPending) && (null != mCallback))
	    {
	    	locationCallbackPending = false;
    	    mHandler.postDelayed(discoverableRestoreTask, 300);
    	    PlLog.d(TAG, "gps " + locationMode);
	    }    	
    }
    
    /**
     * API, Register mesh event data callback
     * @param mesh_data_callback {@link MeshCallback} 
     */
    public void API_register_mesh_callback(MeshCallback mesh_data_callback)
    {
    	mCallback = mesh_data_callback;
        PlLog.d(TAG, "API_register_mesh_data_callback");
    }
    
    /**
     * API, Register mesh data callback 
     * @param type custom defined data type, they should be the same with the type defined in firmware
     * @return always true
     */
    public boolean API_register_mesh_data_channel(byte type)
    {
    	if(!type_list.contains(type))
	    {
	    	type_list.add(type);
	    }
    	return true;
    }
    
    /**
     * API, Unregister mesh data callback 
     * @param type custom defined data type, they should be the same with the type defined in firmware
     * @return always true
     */
    public boolean API_unregister_mesh_data_channel(byte type)
    {
    	if(type_list.contains(type))
	    {
	    	type_list.remove(type_list.indexOf(type));
	    }
    	return true;
    }
  
    /**
     * With BLE transport off, it always passes. Otherwise it requires connection_st.
     */
    private boolean isReady() {
    	if (!dataTransmitByBle) {
    		return true;
    	}
    	if(false == connection_st) {
            return false;
        } else {
        	return true;
	    }    	
    }
    
    /**
     * API, Ping all Device in mesh
     * @return true if mesh is connected
     */
    public boolean API_ping_all() 
    {
    	if (!isReady())
    		return false;
    			
    	PlLog.d(TAG, "API_ping_all");
    	byte[] pingMessage = new byte[10];
        deviceList.clear();
    	pingMessage[0] = MeshService.CMD;
        System.arraycopy(broadcast_addr, 0, pingMessage, 1, 4);
        pingMessage[5] = -2;
        System.arraycopy(own_vAddr, 0, pingMessage, 6, 4);

       	TestLog.writeData(test_func, "#  #   API_ping_all ");
        sendMeshData(pingMessage);

        startTime = System.currentTimeMillis();
        return true;
    }
    
    /**
     * API, Get rssi of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @return true if mesh is connected
     */
    public boolean API_get_rssi(byte[] target) 
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;

    	if (false == Util.byte_equal(target, broadcast_addr, 0, 4))
    	{
    		for (int i = 0; i < deviceList.size(); i++)
    		{
    			if (true == Util.byte_equal(target, deviceList.get(i).getvAddr(), 0, 4))
    			{
    				deviceList.get(i).child_rssi_list.clear();
    				deviceList.get(i).setting_rssi = 0;
    				break;
    			}
    		}
    	}
    	else
    	{
    		for (int i = 0; i < deviceList.size(); i++)
    		{
    			deviceList.get(i).child_rssi_list.clear();
    			deviceList.get(i).setting_rssi = 0;
    		}
    	}
    	
        PlLog.d(TAG, "API_get_rssi");
        byte[] message = new byte[11];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_LOG_RSSI_GET;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        sendMeshData(message);
        
        return true;
    }

    /**
     * API, Set rssi of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @param rssi the rssi value to config
     * @return true if mesh is connected
     */    
    public boolean API_set_rssi(byte[] target, byte rssi) 
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_set_rssi");
    	byte[] message = new byte[12];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_LOG_RSSI_SET;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        message[11] = (byte)rssi;
        sendMeshData(message);
        
        return true;
    }
    
    /**
     * API, Set beacon of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @param interval the beacon interval
     * @param type the beacon type
     * @param beacon_data the beacon data
     * @return true if mesh is connected
     */     
    public boolean API_beacon_config(byte[] target, short interval, byte type, byte[] beacon_data)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_beacon_config " + interval +", " + type + ", "+ Util.byte2HexStr(beacon_data));
    	byte[] message = new byte[15 + beacon_data.length];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_BEACON_CONFIG;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        Util.short2byte(interval, message, 11);
        message[13] = type;
        message[14] = (byte)(beacon_data.length);
        System.arraycopy(beacon_data, 0, message, 15, beacon_data.length);
        sendMeshData(message);
        
        return true;
    }
    /**
     * API, Start Beacon of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @param enable beacon start value
	 * @return true if mesh is connected
     */    
    public boolean API_beacon_start(byte[] target, byte enable)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_beacon_start " + enable);
    	byte[] message = new byte[12];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_BEACON_START;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        message[11] = enable;
        sendMeshData(message);
        
        return true;    	
    }
    /**
     * API, Check Beacon of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if mesh is connected
     */    
    public boolean API_beacon_check(byte[] target)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_beacon_check ");
    	byte[] message = new byte[11];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_BEACON_CHECK;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        sendMeshData(message);
        
        return true;    	
    }
    
     /**
     * API, Set log level of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @param loglevel the log level to config
	 * @return true if mesh is connected
     */    
    public boolean API_set_loglevel(byte[] target, byte loglevel)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_set_loglevel " + loglevel);
    	byte[] message = new byte[12];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_LOG_LEVEL_SET;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        message[11] = loglevel;
        sendMeshData(message);
        
        return true;
    }
    
     /**
     * API, Get log level of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if mesh is connected
     */    
    public boolean API_get_loglevel(byte[] target)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_get_loglevel ");
    	byte[] message = new byte[11];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_LOG_LEVEL_GET;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        sendMeshData(message);
        
        return true;
    }
    
     /**
     * API, Get log data of mesh nodes
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @param type the log data type to read
	 * @return true if mesh is connected
     */    
    public boolean API_get_logdata(byte[] target, byte type)
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;
 
    	PlLog.d(TAG, "API_get_logdata " + type);
    	byte[] message = new byte[12];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = 0x11;
        message[6] = MESH_COMMAND_LOG_LEVEL_DATA;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        message[11] = type;
        sendMeshData(message);
        
        return true;
    }
    
    
    
	/**
	 * API, read Sign Status of device
	 * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if sent data success
	 */ 
	public boolean apiGetSignStatus(byte[] target) 
	{
		if (!isReady())
			return false;
		if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;

		if (Util.byte_equal(target, broadcast_addr, 0, 4))
		{
			// set all device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				deviceList.get(i).signStatus = "";
			}
		}
		else
		{
			// set single device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				if (Util.byte_equal(target, deviceList.get(i).getvAddr(), 0, 4))
				{
					deviceList.get(i).signStatus = "";				
				}
			}
		}
		PlLog.d(TAG, "apiGetSignStatus");
		byte[] pingMessage = new byte[11];
		pingMessage[0] = MeshService.CMD;
		System.arraycopy(target, 0, pingMessage, 1, 4);
		pingMessage[5] = 0x11;				
		pingMessage[6] = MeshService.GET_SIGN_STATUS;
		System.arraycopy(own_vAddr, 0, pingMessage, 7, 4);

		sendMeshData(pingMessage);
		return true;
	}   
	
	
	/**
	 * API, read mlib version of device
	 * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if sent data success
	 */ 
	public boolean apiGetMlibVer(byte[] target) 
	{
		if (!isReady())
			return false;
		if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;

		if (Util.byte_equal(target, broadcast_addr, 0, 4))
		{
			// set all device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				deviceList.get(i).mlibVer = "";
				deviceList.get(i).rtt = deviceList.get(i).rtt2;
				deviceList.get(i).rtt2 = 0;
			}
		}
		else
		{
			// set single device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				if (Util.byte_equal(target, deviceList.get(i).getvAddr(), 0, 4))
				{
					deviceList.get(i).mlibVer = "";	
					deviceList.get(i).rtt = deviceList.get(i).rtt2;
					deviceList.get(i).rtt2 = 0;
				}
			}
		}	
		PlLog.d(TAG, "apiGetMlibVer");
		byte[] pingMessage = new byte[11];
		pingMessage[0] = MeshService.CMD;
		System.arraycopy(target, 0, pingMessage, 1, 4);
		pingMessage[5] = 0x11;				
		pingMessage[6] = MeshService.GET_MLIB_VER;
		System.arraycopy(own_vAddr, 0, pingMessage, 7, 4);

		startTime = System.currentTimeMillis();
		sendMeshData(pingMessage);
		return true;
	}  
	/**
	 * API, read linked remote device of device
	 * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if sent data success
	 */ 	
	public boolean apiGetLink(byte[] target) 
	{
		if (!isReady())
			return false;
		if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;

		if (Util.byte_equal(target, broadcast_addr, 0, 4))
		{
			// set all device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				deviceList.get(i).linkList.clear();
			}
		}
		else
		{
			// set single device
			for (int i=0 ; i < deviceList.size() ; i++)
			{
				if (Util.byte_equal(target, deviceList.get(i).getvAddr(), 0, 4))
				{
					deviceList.get(i).linkList.clear();				
				}
			}
		}
		PlLog.d(TAG, "apiGetLink");
		byte[] pingMessage = new byte[11];
		pingMessage[0] = MeshService.CMD;
		System.arraycopy(target, 0, pingMessage, 1, 4);
		pingMessage[5] = 0x11;				
		pingMessage[6] = MeshService.GET_LINK;
		System.arraycopy(own_vAddr, 0, pingMessage, 7, 4);
		sendMeshData(pingMessage);
		return true;
	}   
	/**
	 * API, enable or disable link of device
	 * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
	 * @return true if sent data success
	 */ 		
	public boolean apiSetLink(byte[] target, boolean en) 
	{
		if (!isReady())
			return false;
		if (target == null) return false;
		if (hasWrongLength(target, 4))
			return false;

		
		PlLog.d(TAG, "apiSetLink " + en);
		byte[] pingMessage = new byte[12];
		pingMessage[0] = MeshService.CMD;
		System.arraycopy(target, 0, pingMessage, 1, 4);
		pingMessage[5] = 0x11;				
		pingMessage[6] = MeshService.SET_LINK_ENABLE;
		System.arraycopy(own_vAddr, 0, pingMessage, 7, 4);
		
		pingMessage[pingMessage.length-1] = (byte)((en==true)?1:0);
		
		
		sendMeshData(pingMessage);
		return true;
	}   
	
    public void apiSetFingerPrintEnable(boolean en)
    {
        PlLog.d(TAG, "apiSetFingerPrintEnable " + en);
        enableFingerPrint = en;
    }
    
    public void apiClearFingerPrint(String homeid) {
		PlLog.d(TAG, "apiClearFingerPrint " + homeid);
    	FingerPrintManager.getInstance().removeHome(homeid);
    }
    
    /**
     * Sends a two-byte request outside sendMeshData: raw writeRaw on the central, plain sendData
     * on the peripheral even on an encrypted link. With BLE transport off, isReady passes but the
     * request still goes to Bluetooth, not to the callback.
     */
    public boolean apiGetFingerPrint()
    {
		if (!isReady()) return false;

        byte[] pingMessage = new byte[2];
        pingMessage[0] = MeshService.CMD;
        pingMessage[1] = MeshService.GET_FINGERPRINT;
        
		if(join_mode == 0)
		{
        	PlMeshCentral.getInstance().writeRaw(pingMessage);
		}
		else if(1 == join_mode)
		{
        	PlMeshPeripheral.getInstance().sendData(pingMessage);
		}
        return true;
    }
    
    /**
     * API, remove device from mesh
     * @param target when broadcast address {0xff,0xff,0xff,0xff} send to all mesh node
     * @return true if mesh is connected
     */    
    public boolean API_CMD_remove_device(byte[] target) 
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
    	if (hasWrongLength(target, 4))
    		return false;
    	
        byte[] message = new byte[15];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, target.length);
        message[5] = 0x11;
        message[6] = MeshService.MESH_EVENT;
        System.arraycopy(own_vAddr, 0, message, 7, 4);
        System.arraycopy(pwd, 0, message,  11, 4);
        sendMeshData(message);
        return true;
    }
    
    /**
     * API, Ping Device in mesh
     * @param target when {0xff,0xff,0xff,0xff} send to all mesh node
     * @return true if the data was sent
     */    
    public boolean API_ping(byte[] target) 
    {
       	if (target == null) return false;
    	if (hasWrongLength(target, 4))
    		return false;

        byte[] message = new byte[10];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, target.length);
        message[target.length+1] = -2;
        System.arraycopy(own_vAddr, 0, message, 6, 4);
        sendMeshData(message);
        return true;
    }

    /**
     * API, send ota command to all mesh nodes
     * @param cmd_data cmd byte array
     * @return true if success send
     */    
    public boolean API_CMD_ota_cmd(byte[] cmd_data) 
    {
       	if (!isReady())
    		return false;
    	if (cmd_data == null)
    		return false;

        byte[] message = new byte[6+cmd_data.length];
        message[0] = MeshService.CMD;
        System.arraycopy(broadcast_addr, 0, message, 1, broadcast_addr.length);
        message[5] = -4;
        
        System.arraycopy(cmd_data, 0, message, 6, cmd_data.length);
        sendMeshData(message);
        return true;
    }

    /**
     * API, Can be used to do device ota 
     * @param ota_data ota update data
     *
     * @return true if success send
     */
    public boolean API_CMD_ota_data(byte[] ota_data) 
    {
       	if (!isReady())
    		return false;
    	if (ota_data == null)
    		return false;

        byte[] message = new byte[6+ota_data.length];
        message[0] = MeshService.CMD;
        System.arraycopy(broadcast_addr, 0, message, 1, broadcast_addr.length);
        message[5] = -3;
        
        System.arraycopy(ota_data, 0, message, 6, ota_data.length);
        sendMeshData(message);
        return true;
    }
  
    /**
     * API, Send user defined data without vaddr
     * @param target when target all mesh node, should be broadcast address( eg. {0xff,0xff,0xff,0xff} )
     * @param type user defined data type 
     * @param data user defined data 
     *
     * @return true if mesh is connected
     */
    public boolean API_send_user_defined_data_without_vaddr(byte[] target, byte type, byte[] data)
    {
    	if (!isReady())
    	{
    		Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
    		return false;
    	}
    	if (target == null || hasWrongLength(target, 4) || data == null)
    	{
    		Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
    		return false;
    	}
    	PlLog.d(TAG, "API_send no vaddr, target addr " + Util.byte2HexStr(target) + " " + type + " " + Util.byte2HexStr(data));
    	byte[] message = new byte[6+data.length];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = type;
        System.arraycopy(data, 0, message, 6, data.length);

        sendMeshData(message);
        return true;
    }

    /**
     * API, Send user defined data
     * @param target when target all mesh node, should be broadcast address( eg. {0xff,0xff,0xff,0xff} )
     * @param type user defined data type
     * @param data user defined data
     *
     * @return true if mesh is connected
     */
    public boolean API_send_user_defined_data(byte[] target, byte type, byte[] data)
    {
    	if (!isReady())
    	{
    		PlLog.e(TAG, "API_send_user_defined_data fail");
    		return false;
    	}
    	if (target == null || hasWrongLength(target, 4) || data == null)
    	{
    		PlLog.e(TAG, "API_send_user_defined_data fail");
    		return false;
    	}
    	PlLog.d(TAG, "API_send with vaddr, target addr " + Util.byte2HexStr(target) + " " + type + " " + Util.byte2HexStr(data));
        byte[] message = MeshCommon.buildMeshPacket(target, type, data);

        sendMeshData(message);
        return true;
    }
    
    /**
     * API, Check a device is in discover state
     * @param mac device mac byte array
     * @return ture if the device is in discover state
     */
    public boolean API_is_in_discoverable(byte[] mac)
    {
		if (-1 != Util.is_device_discoverable(mac))
		{
			return true;
		}
		return false;
    }
    
    /**
     * API, Start or stop a homeid scan
     * @param enable start or stop 
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int API_scan_homeid(boolean enable)
    {
    	PlLog.d(TAG, "API_scan_homeid homeid:" + enable);
    	PlMeshCentral.getInstance().startHomeidScan(enable);
    	return Util.PL_OK;
    }
    
    /**
     * API, Start or stop a scan for connectable devices
     * @param enable start or stop 
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int API_scan_connectable_dev(boolean enable)
    {
    	PlLog.d(TAG, "API_scan_connectable_dev " + enable);
    	PlMeshCentral.getInstance().startConnectableScan(enable);
    	return Util.PL_OK;
    }
    
    /**
     * API, Start or stop a scan for discoverable devices
     * @param enable start or stop 
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int API_scan_discoverable_dev(boolean enable)
    {
    	PlLog.d(TAG, "API_scan_discoverable_dev " + enable);
    	PlMeshCentral.getInstance().startDiscoverableScan(enable);
    	return Util.PL_OK;
    }
    
    /**
     * API, Start or stop the scan for the homeid share result
     * @param enable start or stop 
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int scanShareHomeIdResult(boolean enable)
    {
    	PlLog.d(TAG, "scanShareHomeIdResult " + enable);
    	PlMeshCentral.getInstance().scanShareHomeIdResult(enable);
    	return Util.PL_OK;
    }
    
    /**
     * API, rescan all devices
     * @param enable start or stop 
	 * @see #API_exit_mesh 
	 * @see #API_join_mesh 
     */
    public void API_rescan_dev(boolean enable)
	{
    	PlMeshCentral.getInstance().scanHomeIdDevices(enable);
    	PlMeshCentral.getInstance().homeidScanArmed = enable;
	}
    
	private int scanRound = 0;
    /**
     * API, Start or Stop a scan
     * @param enable start or stop 
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int API_scan_dev(boolean enable)
    {   	
    	PlLog.d(TAG, scan_rssi_enable + " API_scan_dev homeid:" + Util.byte2HexStr(homeid) + ", " + enable);
    	if (scan_rssi_enable)	
	    {	    	
	        scanRound = 0;
	        	
		    PlMeshCentral.getInstance().homeidScanArmed = enable;  
		    PlMeshCentral.getInstance().scanHomeIdDevices(enable);
	    } 
	    	
	    return Util.PL_OK;
    }
    
    /**
     * API, connect and join the network as a central device
     * @param device mesh device that to connect
     * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
    public int API_central_connect_dev(BluetoothDevice device)
    {
		join_mode = 0;
        MeshCommon.debugTag = device.getAddress();
		PlLog.e(TAG, "API_central_connect_dev " + device.getAddress());
		PlMeshCentral.getInstance().connectDevice(device);
	    return Util.PL_OK;
    }
    
    /**
     * API, Check if the device support mesh solution
     * @return true if support mesh solution
     */
    public boolean API_is_mesh_supported()
    {
        if (mBluetoothAdapter == null) {
        	return false;
        }
        return true;
    }
     
    /**
     * API, Set pwm
     * @param target when {0xff,0xff,0xff,0xff} send to all mesh node
     * @param pwm pwm data, length must be 4
     * @return true if mesh is connected
     */    
    public boolean API_CMD_send_pwm(byte[] target, byte[] pwm) 
    {
    	if (!isReady())
    		return false;
    	if (target == null) return false;
    	if (hasWrongLength(target, 4))
    		return false;
    	if (pwm == null) return false;
    	if (hasWrongLength(pwm, 4))
    		return false;
    	
        byte[] message = MeshCommon.buildMeshPacket(target, DATA_CHANNEL_PWM, pwm);
        sendMeshData(message);
        return true;
    }
    
    public static void set_filelog_level(int filelog_level)
    {
    	Util.g_filelog_level = filelog_level;
    }
    
    /**
     * Turns a unit index into a 16-bit mask. Without the top bit, it shifts: index 3 gives 0x0008,
     * index 15 gives 0x8000, and index 16 gives 0. Java shifts an int by the index mod 32, so 33
     * gives 0x0002. With the top bit set, the low 16 bits are the mask: 0x80000005 selects units 0
     * and 2. A negative index also has the top bit set, so -1 gives 0xffff.
     */
    public short genUnitMask(int unitIndex) 
    {
    	short unitMask = (short) unitIndex;
        if ((unitIndex & UNIT_INDEX_IS_MASK) == 0)
        	unitMask = (short)(1 << unitIndex);
    	return unitMask;
    }

	/**
	 * API, read mesh composition data
	 * @param target mesh node
	 * @param unitIndex sub unit index
	 * @return error code
	 */
	public int composGet(byte[] target, int unitIndex)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendRaw(target, unitMask, false, (byte)0);
        return Util.PL_OK;
    } 

	/**
	 * Group variants here pass a null target and a zero unit mask, with the group flag set and the
	 * group id.
	 */
	public int composGetGroup(byte group)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendRaw(null, (short)0, true, group);
        return Util.PL_OK;
    } 
	/**
	 * API, ping mesh node
	 * @param target mesh node
	 * @return error code
	 */
    public int ping(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        GroupNameManagement.getInstance().stopGroupNameUpdate();	
	    startTime = System.currentTimeMillis();
        MeshFunc.getInstance().sendTyped(target, false, (byte)0);
        return Util.PL_OK;
    } 

	/**
	 * API, ping all mesh node of a group
	 * @param groupId groupid that to ping
	 * @return error code
	 */
    public int pingGroup(byte groupId)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        GroupNameManagement.getInstance().stopGroupNameUpdate();	

        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().sendTyped(null, true, groupId);
        return Util.PL_OK;
    } 
	/**
	 * API, ping all mesh node
	 * @return error code
	 */
    public int pingAll()
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        deviceList.clear();
        startTime = System.currentTimeMillis();
        
       	TestLog.writeData(test_func, "#  #   pingAll ");
        MeshFunc.getInstance().sendTyped(broadcast_addr, false, (byte)0);
        return Util.PL_OK;
    } 
	/**
	 * Broadcasts profile opcode 5 with unit mask 1 to the six-byte all-ones MAC address, with no
	 * payload.
	 */
	public int pingLowPowerAll()
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().sendProfileData(broadcast_mac_addr, (short)1, (short)5, null, 0, false, 0);
		return Util.PL_OK;
	}
	/**
	 * API, clear profile packet counter
	 * @return error code
	 */
    public int testCountClear()
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
       	TestLog.writeData(test_func, "##testCountClear");
       	MeshFunc mMeshFunc = MeshFunc.getInstance();
	    byte[] mac = MeshService.broadcast_addr;
	    byte[] buffer = new byte[200];
	    
	    ArrayList<Integer> nodelist = new ArrayList<Integer>();
	    nodelist.add(0);	
	    
	    short opcode = (short)761;
	    short buffer_len = mMeshFunc.buildProfilePacket(buffer, mMeshFunc.toBitmask(nodelist), (byte)0, (byte)1, MeshService.own_vAddr, opcode, null, (short)0); 
	    if(buffer_len>0)
	    {	    	
	        MeshService.getInstance().API_send_profile_data(mac, buffer, buffer_len);
	    }
        return Util.PL_OK;
    } 
	/**
	 * API, add to profile packet counter
	 * @return error code
	 */
    public int testCountAdd(short count)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        // count must be 0 to 200. Larger values return PL_INPUT_ERR, and a negative count makes
        // the array allocation throw.
        if(count>200) return Util.PL_INPUT_ERR;
        byte[] payload = new byte[count];
        for(int i=0;i<count;i++){
        	// Each payload byte equals count, so count 5 yields 05 05 05 05 05.
        	payload[i] = (byte)count;
        }
       	MeshFunc mMeshFunc = MeshFunc.getInstance();
	    byte[] mac = MeshService.broadcast_addr;
	    byte[] buffer = new byte[200];
	    
	    ArrayList<Integer> nodelist = new ArrayList<Integer>();
	    nodelist.add(0);	
	    
	    short opcode = 764;
	    short buffer_len = mMeshFunc.buildProfilePacket(buffer, mMeshFunc.toBitmask(nodelist), (byte)0, (byte)1, MeshService.own_vAddr, opcode, payload, (short)payload.length); 
	    if(buffer_len>0)
	    {	    	
	        MeshService.getInstance().API_send_profile_data(mac, buffer, buffer_len);
	    }
        return Util.PL_OK;
    } 
	/**
	 * API, Get profile packet counter
	 * @return error code
	 */
    public int testCountGet()
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
       	TestLog.writeData(test_func, "##testCountGet ");
       	MeshFunc mMeshFunc = MeshFunc.getInstance();
	    byte[] mac = MeshService.broadcast_addr;
	    byte[] buffer = new byte[200];
	    
	    ArrayList<Integer> nodelist = new ArrayList<Integer>();
	    nodelist.add(0);	
	    short opcode = (short)762;
	    short buffer_len = mMeshFunc.buildProfilePacket(buffer, mMeshFunc.toBitmask(nodelist), (byte)0, (byte)1, MeshService.own_vAddr, opcode, null, (short)0); 
	    if(buffer_len>0)
	    {	    	
	        MeshService.getInstance().API_send_profile_data(mac, buffer, buffer_len);
	    }
        return Util.PL_OK;
    } 
    
	/**
	 * Sends without an isReady check, unlike most commands here.
	 */
	public void dbgClear(byte[] target)
    {
        MeshFunc.getInstance().sendProfileData(target, (short)1, (short)758, null, 0, false, 0);
    } 
    
	public void dbgGet(byte[] target)
    {
        MeshFunc.getInstance().sendProfileData(target, (short)1, (short)759, null, 0, false, 0);
    } 
    
	/**
	 * API, on off lighting by set onoff lighting status
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param onoff false:off, true:on
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
    public int onoffSet(byte[] target, int unitIndex, boolean onoff, int delay, int time, byte priority)
    {
    	PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendOnOffSetWithAuto(target, unitMask, (byte)((onoff) ? 1 : 0), delay, time, priority, false, false, (byte)0);
        return Util.PL_OK;
    } 

	public int onoffSetGroup(byte groupId, boolean onoff, int delay, int time, byte priority)
    {
    	PlLog.d(TAG, "onoffSetGroup " + groupId + ", " + onoff);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendOnOffSetWithAuto(null, (short)0, (byte)((onoff) ? 1 : 0), delay, time, priority, false, true, groupId);
        return Util.PL_OK;
    } 

	/**
	 * Toggles the selected units; the node decides the new state.
	 */
	public int onoffToggle(byte[] target, int unitIndex, byte priority)
    {
        PlLog.d(TAG, "onoffToggle ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendOnOffToggle(target, unitMask, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int onoffToggleGroup(byte groupId, byte priority)
    {
        PlLog.d(TAG, "onoffToggleGroup " + groupId);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendOnOffToggle(null, (short)0, priority, true, groupId);
        return Util.PL_OK;
    } 
    
	/**
	 * API, on off lighting by set onoff lighting status, with auto feature
	 * @param on_off_target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param onoff false:off, true:on
	 * @param auto_off_target auto target value
	 * @param delay_s delay value
	 * @param priority 
	 * @return  integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
    public int onoffSetWithAuto(byte[] on_off_target, int unitIndex, boolean onoff, int auto_off_target, int delay_s, byte priority)
    {
    	PlLog.d(TAG, "onoffSet with auto " + onoff + ", unitIndex " + unitIndex);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendOnOffSetWithAuto(on_off_target, unitMask, (byte)((onoff) ? 1 : 0), auto_off_target, delay_s, priority, true, false, (byte)0);
        return Util.PL_OK;
    } 
    
	public int onoffSetWithAutoGroup(byte groupId, boolean onoff, int auto_off_target, int delay_s, byte priority)
    {
    	PlLog.d(TAG, "onoffSetGroup  with auto " + groupId + ", " + onoff);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendOnOffSetWithAuto(null, (short)0, (byte)((onoff) ? 1 : 0), auto_off_target, delay_s, priority, true, true, groupId);
        return Util.PL_OK;
    } 

	/**
	 * No-payload query using opcode 849.
	 */
	public int lightDefaultTransitionTimeGet(byte[] target, int unitIndex)
    {
        PlLog.d(TAG, "lightDefaultTransitionTimeGet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendProfileData(target, unitMask, (short)849, null, 0, false, 0);
        return Util.PL_OK;
    } 
	/**
	 * API, set the default transition time value 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param time_s the transition time
	 * @param priority time value priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
    public int lightDefaultTransitionTimeSet(byte[] target, int unitIndex, int time_s, byte priority)
    {
        PlLog.d(TAG, "lightDefaultTransitionTimeSet " + time_s);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendOnOffTransTimeSet(target, unitMask, time_s, priority, false, 0);
        return Util.PL_OK;
    } 

	public int lightDefaultTransitionTimeSetGroup(byte groupId, int time_s, byte priority)
    {
        PlLog.d(TAG, "lightDefaultTransitionTimeSetGroup " + groupId + ", "+ time_s);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendOnOffTransTimeSet(null, (short)0, time_s, priority, true, groupId);
        return Util.PL_OK;
    } 

	public int lightLevelRangeGet(byte[] target, int unitIndex)
    {
        PlLog.d(TAG, "lightLevelRangeGet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendProfileData(target, unitMask, (short)854, null, 0, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * API, set the lighting level range 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param min min value
	 * @param max max value
	 * @param priority value priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
    public int lightLevelRangeSet(byte[] target, int unitIndex, short min, short max, byte priority)
    {
        PlLog.d(TAG, "lightLevelRangeSet " + (min&0xffff) + " " + (max&0xffff));
        if ((min&0xffff) >= (max&0xffff))
        {
        	PlLog.w(TAG, "input err, min:"+(min&0xffff)+", max:"+(max&0xffff));
        	return Util.PL_INPUT_ERR;
        }
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendDoubleShortSet(target, unitMask, min, max, priority, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * Same unsigned range check as lightLevelRangeSet, sent to a group.
	 */
	public int lightLevelRangeSetGroup(byte groupId, short min, short max, byte priority)
    {
        PlLog.d(TAG, "lightLevelRangeSetGroup " + groupId + ", " + (min&0xffff) + " " + (max&0xffff));
        if ((min&0xffff) >= (max&0xffff))
        {
        	PlLog.w(TAG, "input err, min:"+(min&0xffff)+", max:"+(max&0xffff));
        	return Util.PL_INPUT_ERR;
        }
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendDoubleShortSet(null, (short)0, min, max, priority, true, groupId);
        return Util.PL_OK;
    } 
    
	/**
	 * No-payload level query using opcode 864.
	 */
	public int levelGet(byte[] target, int unitIndex)
    {
        PlLog.d(TAG, "ctlGet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendProfileData(target, unitMask, (short)864, null, 0, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * API, set the lighting level with transition time 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param level level value
	 * @param transaction_duration_s the transition time
	 * @param delay_s delay
	 * @param priority level priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
    public int levelSet(byte[] target, int unitIndex, short level, int transaction_duration_s, int delay_s, byte priority)
    {
        PlLog.d(TAG, "levelSet " + (level&0xffff) + ", " + transaction_duration_s);
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendLevelSet(target, unitMask, level, transaction_duration_s, delay_s, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int levelSetGroup(byte groupId, short level, int transaction_duration_s, int delay_s, byte priority)
    {
        PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (level&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendLevelSet(null, (short)0, level, transaction_duration_s, delay_s, priority, true, groupId);
        return Util.PL_OK;
    } 
    
	/**
	 * Changes the level by delta rather than setting an absolute value.
	 */
	public int levelDeltaSet(byte[] target, int unitIndex, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendLevelDelta(target, unitMask, delta, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int levelDeltaSetGroup(byte groupId, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendLevelDelta(null, (short)0, delta, priority, true, groupId);
        return Util.PL_OK;
    } 

	/**
	 * API, Toggle level
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param on_off 
	 * @param priority level priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int levelToggle(byte[] target, int unitIndex, int on_off, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        Util.int2byte(on_off, payload, 0);
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)873, payload, 4, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)872, payload, 4, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)874, payload, 4, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * ct is narrowed to a short before sending.
	 */
	public int ctlTemperatureSet(byte[] target, int unitIndex, int ct, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendCtlTemperatureSet(target, unitMask, (short)ct, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int ctlTemperatureSetGroup(byte groupId, int ct, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendCtlTemperatureSet(null, (short)0, (short)ct, priority, true, groupId);
        return Util.PL_OK;
    } 
    
	/**
	 * API, set the changing value of the color temperature
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param delta the changing value 
	 * @param priority value priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int ctlTemperatureDeltaSet(byte[] target, int unitIndex, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendTemperatureDelta(target, unitMask, delta, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int ctlTemperatureDeltaSetGroup(byte groupId, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendTemperatureDelta(null, (short)0, delta, priority, true, groupId);
        return Util.PL_OK;
    } 

    /**
	 * API, Toggle CTL color temperature
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param priority value priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int ctlTemperatureToggle(byte[] target, int unitIndex, short ctl, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendTemperatureToggle(target, unitMask, ctl, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int ctlTemperatureToggleGroup(byte groupId, short ctl, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendTemperatureToggle(null, (short)0, ctl, priority, true, groupId);
        return Util.PL_OK;
    } 

    /**
	 * API, set the lighting level without transaction duration, only set the level value 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param level value 
	 * @param priority value priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int levelOnlySet(byte[] target, int unitIndex, short level, byte priority)
    {
        PlLog.d(TAG, "levelOnlySet " + (level&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendLevelOnlySet(target, unitMask, level, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int levelOnlySetGroup(byte groupId, short level, byte priority)
    {
        PlLog.d(TAG, "levelOnlySetGroup " + groupId + ", " + (level&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendLevelOnlySet(null, (short)0, level, priority, true, groupId);
        return Util.PL_OK;
    }
    
	
	/**
	 * Sends lightness, temperature and deltaUv together with transition and delay.
	 */
	public int ctlSet(byte[] target, int unitIndex, short lightness, short temperature, short deltaUv, int transaction_duration_s, int delay_s, byte priority)
    {
        PlLog.d(TAG, "ctlSet " + (lightness&0xffff) + " " + (temperature&0xffff) + " " + (deltaUv&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendCtlSet(target, unitMask, lightness, temperature, deltaUv, transaction_duration_s, delay_s, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int ctlSetGroup(byte groupId, short lightness, short temperature, short deltaUv, int transaction_duration_s, int delay_s, byte priority)
    {
        PlLog.d(TAG, "ctlSetGroup " + groupId + ", " + (lightness&0xffff) + " " + (temperature&0xffff) + " " + (deltaUv&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendCtlSet(null, (short)0, lightness, temperature,deltaUv, transaction_duration_s, delay_s, priority, true, groupId);
        return Util.PL_OK;
    } 

	/**
	 * No-payload query using opcode 912.
	 */
	public int ctlGet(byte[] target, int unitIndex)
    {
        PlLog.d(TAG, "ctlGet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendProfileData(target, unitMask, (short)912, null, 0, false, 0);
        return Util.PL_OK;
    } 
    
	/**
	 * No-payload query using opcode 75.
	 */
	public int configLightnessRangeGet(byte[] target, int unitIndex)
    {
        PlLog.d(TAG, "configLightnessRangeGet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendProfileData(target, unitMask, (short)75, null, 0, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * Same unsigned min-before-max check as the level range, then sends the lightness percent
	 * range.
	 */
	public int configLightnessRangeSet(byte[] target, int unitIndex, short min_percent, short max_percent, byte priority)
    {
        PlLog.d(TAG, "configLightnessRangeSet " + (min_percent&0xffff) + " " + (max_percent&0xffff));
        if ((min_percent&0xffff) >= (max_percent&0xffff))
        {
        	PlLog.w(TAG, "input err, min:"+(min_percent&0xffff)+", max:"+(max_percent&0xffff));
        	return Util.PL_INPUT_ERR;
        }
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendLightnessRange(target, unitMask, min_percent, max_percent, priority, false, 0);
        return Util.PL_OK;
    } 

	public int configLightnessRangeSetGroup(byte groupId, short min_percent, short max_percent, byte priority)
    {
        PlLog.d(TAG, "configLightnessRangeSetGroup " + groupId + ", " + (min_percent&0xffff) + " " + (max_percent&0xffff));
        if ((min_percent&0xffff) >= (max_percent&0xffff))
        {
        	PlLog.w(TAG, "input err, min:"+(min_percent&0xffff)+", max:"+(max_percent&0xffff));
        	return Util.PL_INPUT_ERR;
        }
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendLightnessRange(null, (short)0, min_percent, max_percent, priority, true, groupId);
        return Util.PL_OK;
    } 
    
    /**
	 * API, notify the node of the phone's mesh status
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param status status value
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int phoneInMesh(byte[] target, int unitIndex, int status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendPhoneInMesh(target, unitMask, status, false, (byte)0);
        return Util.PL_OK;
    } 

	public int phoneInMeshGroup(byte groupId, int status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendPhoneInMesh(null, (short)0, status, true, groupId);
        return Util.PL_OK;
    } 

    /**
	 * API, get channel list 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int channelGet(byte[] target, int unitIndex)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendQuery(target, unitMask, false, (byte)0);
        return Util.PL_OK;
    } 

	public int channelGetGroup(byte groupId)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendQuery(null, (short)0, true, groupId);
        return Util.PL_OK;
    } 
  
	/**
	 * API, add or delete channel 
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param flag_add add or delete flag
	 * @param addr channel data
	 * @param has_appkey 
	 * @param appkey_seq
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int channelAddDel(byte[] target, int unitIndex, byte flag_add, byte[] addr, boolean has_appkey, byte appkey_seq)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendChannelAddDel(target, unitMask, flag_add, addr, has_appkey, appkey_seq, false, (byte)0);
        return Util.PL_OK;
    } 

	/**
	 * Unlike other group calls, this one passes the caller's unit mask through as given.
	 */
	public int channelAddDelGroup(byte groupId, short unitMask, byte flag_add, byte[] addr, boolean has_appkey, byte appkey_seq)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendChannelAddDel(null, unitMask, flag_add, addr, has_appkey, appkey_seq, true, groupId);
        return Util.PL_OK;
    } 
    
    /**
	 * API, set hsl
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param h hsl color value h
	 * @param s hsl color value s
	 * @param l hsl color value l
	 * @param priority
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
     */
	public int hslSet(byte[] target, int unitIndex, short h, short s, short l, byte priority)
    {
        PlLog.d(TAG, "hslSet " + (h&0xffff) + " " + (s&0xffff) + " " + (l&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendHslSet(target, unitMask, h, s, l, priority, false, (byte)0);
        return Util.PL_OK;
    } 

	public int hslSetGroup(byte groupId, short h, short s, short l, byte priority)
    {
        PlLog.d(TAG, "ctlSetGroup " + groupId + ", " + (h&0xffff) + " " + (s&0xffff) + " " + (l&0xffff));
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sendHslSet(null, (short)0, h, s, l, priority, true, groupId);
        return Util.PL_OK;
    } 

	/**
	 * Same priority-to-opcode pattern as levelToggle (991, 990, 992), with a four-byte delta.
	 */
	public int hslHueDeltaSet(byte[] target, int unitIndex, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        Util.int2byte(delta, payload, 0);
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)991, payload, 4, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)990, payload, 4, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)992, payload, 4, false, 0);
        return Util.PL_OK;
    }

	/**
	 * API, Toggle Hue
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param h 
	 * @param priority level priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int hslHueToggleSet(byte[] target, int unitIndex, short h, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[2];
        Util.short2byte(h, payload, 0);
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1000, payload, 2, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)999, payload, 2, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1001, payload, 2, false, 0);
        return Util.PL_OK;
    } 
	
	/**
	 * Priority picks opcode 997, 996 or 998, with a four-byte delta.
	 */
	public int hslSaturationDeltaSet(byte[] target, int unitIndex, int delta, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        Util.int2byte(delta, payload, 0);
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)997, payload, 4, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)996, payload, 4, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)998, payload, 4, false, 0);
        return Util.PL_OK;
    }
    
    /**
	 * API, Toggle Saturation
	 * @param target lighting mesh node
	 * @param unitIndex sub unit index
	 * @param s 
	 * @param priority level priority 
	 * @return integer: zero when successful, otherwise for fail (error code see MeshConstant)
	 */
	public int hslSaturationToggleSet(byte[] target, int unitIndex, short s, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[2];
        Util.short2byte(s, payload, 0);
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1003, payload, 2, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1002, payload, 2, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1004, payload, 2, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * Asks one node to leave the mesh.
	 */
	public int exitDevice(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendExit(target);
        return Util.PL_OK;
    }
     
	/**
	 * Asks every node to leave, via the broadcast address.
	 */
	public int exitDeviceAll()
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendExit(MeshService.broadcast_addr);
        return Util.PL_OK;
    }
    
	/**
	 * Payload is the current pwd followed by the index byte. The unit mask is fixed at 1, and
	 * priority picks opcode 53, 52 or 54.
	 */
	public int deleteDevice(byte[] target, int index, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[5];
        System.arraycopy(pwd, 0, payload, 0, 4);
        payload[4] = (byte)index;
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)53, payload, 5, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)52, payload, 5, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)54, payload, 5, false, 0);
        return Util.PL_OK;
    }

	/**
	 * Sends the current pwd with opcode 56.
	 */
	public int rebootDevice(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        System.arraycopy(pwd, 0, payload, 0, 4);
        mMeshFunc.sendProfileData(target, (short)1, (short)56, payload, 4, false, 0);
        return Util.PL_OK;
    }

	/**
	 * opcode is narrowed to a short before sending.
	 */
	public int vendorSend(byte[] target, int unitIndex, int opcode, byte[] payload)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendVendor(target, unitMask, (short) opcode, payload, false, 0);
        return Util.PL_OK;
    }
    
	public int vendorSendGroup(byte groupId, short opcode, byte[] payload)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendVendor(null, (short)0, opcode, payload, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * API, add scene information to a device
	 * @param target mesh device
	 * @param unitIndex sub unit index
	 * @param enable 
	 * @param index scene index
	 * @param trans_time scene value change time
	 * @param status 
	 * @return error code
	 */
	public int sceneAdd(byte[] target, int unitIndex, byte enable, int index, short trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendSceneChange(target, unitMask, enable, index, trans_time, true, status, false, 0);
        return Util.PL_OK;
    }

	public int sceneAddGroup(byte groupId, byte enable, int index, short trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendSceneChange(null, (short) 0, enable, index, trans_time, true, status, true, groupId);
        return Util.PL_OK;
    }
	/**
	 * Reuses the scene-change message with the add flag false and index and time set to 0.
	 */
	public int sceneDel(byte[] target, int unitIndex, byte enable, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendSceneChange(target, unitMask, enable, 0, (short) 0, false, status, false, 0);
        return Util.PL_OK;
    }

	public int sceneDelGroup(byte groupId, byte enable, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendSceneChange(null, (short) 0, enable, 0, (short)0, false, status, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * Queries the scenes of the selected units.
	 */
	public int sceneGet(byte[] target, int unitIndex)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendQueryInt(target, unitMask, false, 0);
        return Util.PL_OK;
    }

	public int sceneGetGroup(byte groupId)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendQuery(null, (short) 0, true, groupId);
        return Util.PL_OK;
    }
	/**
	 * Recall without the auto flag. sceneRecallAuto sends the same fields with it set.
	 */
	public int sceneRecall(byte[] target, int unitIndex, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendSceneRecall(target, unitMask, enable, index, trans_time, false, status, false, (byte) 0);
        return Util.PL_OK;
    }

	public int sceneRecallGroup(byte groupId, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendSceneRecall(null, (short) 0, enable, index, trans_time, false, status, true, groupId);
        return Util.PL_OK;
    }
	public int sceneRecallAuto(byte[] target, int unitIndex, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendSceneRecall(target, unitMask, enable, index, trans_time, true, status, false, (byte) 0);
        return Util.PL_OK;
    }

	public int sceneRecallAutoGroup(byte groupId, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendSceneRecall(null, (short) 0, enable, index, trans_time, true, status, true, groupId);
        return Util.PL_OK;
    }
	/**
	 * Toggles the scene at index.
	 */
	public int sceneToggle(byte[] target, int unitIndex, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendSceneToggle(target, unitMask, enable, index, trans_time, true, status, false, (byte) 0);
        return Util.PL_OK;
    }

	public int sceneToggleGroup(byte groupId, byte enable, int index, int trans_time, byte status)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().sendSceneToggle(null, (short) 0, enable, index, trans_time, true, status, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * API, set groups to a device
	 * @param target mesh device
	 * @param unitIndex sub unit index
	 * @param grouplist group ids, each group id is one bit of a 32 byte bitmap
	 * @param priority value priority
	 * @return error code
	 */
	public int setGroups(byte[] target, int unitIndex, List<Integer> grouplist, byte priority)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask = genUnitMask(unitIndex);
        byte[] groupBytes = new byte[32];
        for(int i=0;i<32;i++)
        {
        	groupBytes[i] = 0;
        }
        for(int i=0;i<grouplist.size();i++)
        {
            int group = grouplist.get(i)&0xff;
        	groupBytes[group/8] |= (1<<(group%8));
        }
        
        PlLog.w(TAG, "setGroups unit:" + Integer.toHexString(unitIndex) + ", grouplist:" + grouplist);
        
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[34];
        PlLog.d("MeshFunc", "groupSet");
        // Priority picks opcode 18, 17 or 19. Any other priority sends nothing and still returns
        // PL_OK.
        if(0 == priority)
        {
        	System.arraycopy(groupBytes, 0, payload, 0, 32);
            Util.short2byte(unitMask, payload, 32);
            mMeshFunc.sendProfileData(target, (short)1, (short)18, payload, 34, false, 0);
        }
        else if(1 == priority)
        {
        	System.arraycopy(groupBytes, 0, payload, 0, 32);
            Util.short2byte(unitMask, payload, 32);
            mMeshFunc.sendProfileData(target, (short)1, (short)17, payload, 34, false, 0);
        }
        else if(2 == priority)
        {
        	System.arraycopy(groupBytes, 0, payload, 0, 32);
            Util.short2byte(unitMask, payload, 32);
            mMeshFunc.sendProfileData(target, (short)1, (short)19, payload, 34, false, 0);
        }
        return Util.PL_OK;
    }
    
	/**
	 * API, add a new group to a device
	 * @param target mesh device
	 * @param unitIndex sub unit index
	 * @param group group id
	 * @param priority value priority
	 * @return error code
	 */
	public int addGroups(byte[] target, int unitIndex, int group, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendGroupChange(target, unitMask, (byte)group, true, priority);
		return Util.PL_OK;
	}
    
	/**
	 * API, delete a group from a device
	 * @param target mesh device
	 * @param unitIndex sub unit index
	 * @param group group id
	 * @param priority value priority
	 * @return error code
	 */
	public int delGroups(byte[] target, int unitIndex, int group, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendGroupChange(target, unitMask, (byte)group,  false, priority);
		return Util.PL_OK;
	}  

	/**
	 * API, get the group infomation of a mesh node
	 * @param target mesh node
	 * @return error code
	 */
	public int getGroup(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		byte[] payload = new byte[1];
		payload[0] = (byte)unitIndex;
		MeshFunc.getInstance().sendProfileData(target, (short)1, (short)16, payload, 1, false, 0);
		return Util.PL_OK;
	}

	/**
	 * API, get the mesh name of a mesh node
	 * @param target mesh node
	 * @return error code
	 */
	public int meshNameGet(byte[] target)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().sendProfileData(target, (short)1, (short)60, null, 0, false, 0);
		return Util.PL_OK;
	}  

	/**
	 * API, set mesh name to a mesh node
	 * @param target mesh node
	 * @param name mesh name
	 * @param priority value priority
	 * @return error code
	 */
	public int meshNameSet(byte[] target, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendMeshName(target, name, priority, false, 0);
		return Util.PL_OK;
	} 

	public int meshNameSetGroup(byte groupId, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendMeshName(null, name, priority, true, groupId);
		return Util.PL_OK;
	} 
    
	/**
	 * API, get the device name of a mesh node
	 * @param target mesh node
	 * @return error code
	 */
	public int deviceNameGet(byte[] target)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().sendProfileData(target, (short)1, (short)65, null, 0, false, 0);
		return Util.PL_OK;
	}  

	/**
	 * API, set devicename to a mesh node
	 * @param target mesh node
	 * @param name device name
	 * @param priority value priority
	 * @return error code
	 */
	public int deviceNameSet(byte[] target, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendDeviceName(target, name, priority, false, 0);
		return Util.PL_OK;
	} 

	public int deviceNameSetGroup(byte groupId, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendDeviceName(null, name, priority, true, groupId);
		return Util.PL_OK;
	} 
    
	/**
	 * API, get the unit name of a mesh node
	 * @param target mesh node
	 * @param unitIndex sub unit index
	 * @return error code
	 */
	public int unitNameGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(unitIndex>=16)
	        return Util.PL_INPUT_ERR;
        byte[] payload = new byte[1];
        payload[0] = (byte)unitIndex;
		MeshFunc.getInstance().sendProfileData(target, (short)1, (short)89, payload, 1, false, 0);
		return Util.PL_OK;
	}  

	/**
	 * API, set unit name to a mesh node
	 * @param target mesh node
	 * @param unitIndex sub unit index
	 * @param name unit name
	 * @param priority value priority
	 * @return error code
	 */
	public int unitNameSet(byte[] target, int unitIndex, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29 || unitIndex>=16)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendUnitName(target, unitIndex, name, priority, false, (byte)0);
		return Util.PL_OK;
	} 

	public int unitNameSetGroup(byte groupId, int unitIndex, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>29 || unitIndex>=16)
	        return Util.PL_INPUT_ERR;
		MeshFunc.getInstance().sendUnitName(null, unitIndex, name, priority, true, groupId);
		return Util.PL_OK;
	} 
	/**
	 * API, get the group name of a mesh node
	 * @param target mesh node
	 * @param groupid group id
	 * @return error code
	 */
	public int groupNameGet(byte[] target, byte groupid)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
        byte[] payload = new byte[1];
        payload[0] = (byte)groupid;
		MeshFunc.getInstance().sendProfileData(target, (short)1, (short)70, payload, 1, false, 0);
		return Util.PL_OK;
	} 
	
	/**
	 * Payload layout: group id, opcode in bytes 1 and 2, name length in byte 3, then the name, so
	 * a 5-byte name gives 9 bytes. Names up to 30 bytes are accepted. Priority picks opcode 72, 71
	 * or 73.
	 */
	public int groupNameSet(byte[] target, byte groupid, short opcode, byte[] name, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
		}
		if(null == name || name.length>30)
	        return Util.PL_INPUT_ERR;
		
        PlLog.w(TAG, "groupNameSet, group:" + groupid + ", version:" + opcode + ", name:" + Util.FromUtf8(name));
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4+name.length];
        payload[0] = groupid;
        Util.short2byte(opcode, payload, 1);
        payload[3] = (byte)(name.length);
        System.arraycopy(name, 0, payload, 4, name.length);
        
        
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)72, payload, (short)payload.length, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)71, payload, (short)payload.length, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, (short)1, (short)73, payload, (short)payload.length, false, 0);
		return Util.PL_OK;
	} 


	/**
	 * Sets a sensor type's on/off state and 16-bit setting for the selected units.
	 */
	public int sensorSettingSet(byte[] target, int unitIndex, byte type, boolean onoff, short setting, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSet " + onoff + " " + (setting&0xffff));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorConfig(target, unitMask, type, onoff, setting, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorSettingSetGroup(byte groupId, byte type, boolean onoff, short setting, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSetGroup " + groupId + ", " + onoff + " " + (setting&0xffff));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorConfig(null, (short)0, type, onoff, setting, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Unlike sensorSettingSet, this one carries no priority and takes a one-byte setting.
	 */
	public int sensorSettingOnoffSet(byte[] target, int unitIndex, byte type, boolean onoff, byte setting)
	{
		PlLog.d(TAG, type + ", sensorSetOnoff " + onoff);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorOnoff(target, unitMask, type, onoff, setting, false, 0);
        return Util.PL_OK;
    }

	public int sensorSettingOnoffSetGroup(byte groupId, byte type, boolean onoff, byte setting)
	{
		PlLog.d(TAG, type + ", sensorSetOnoffGroup " + groupId + ", " + onoff);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorOnoff(null, (short)0, type, onoff, setting, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Sends only the sensitivity setting for the sensor type.
	 */
	public int sensorSettingSensitivitySet(byte[] target, int unitIndex, byte type, short setting, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSetSensitivity " + (setting&0xffff));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorSensitivity(target, unitMask, type, setting, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorSettingSensitivitySetGroup(byte groupId, byte type, short setting, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSetSensitivityGroup " + groupId + ", " + (setting&0xffff));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorSensitivity(null, (short)0, type, setting, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Passes the period, thresholds, deltas and status trigger straight to MeshFunc.
	 */
	public int sensorSettingCadenceSet(byte[] target, int unitIndex, byte type, int period, short threshold, short f_to_c_threshold, short f_to_c_delta, short c_to_f_threshold, short c_to_f_delta, short status_trigger, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSettingCadenceSet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorCadence(target, unitMask, type, period, threshold, f_to_c_threshold, f_to_c_delta, c_to_f_threshold, c_to_f_delta, status_trigger, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorSettingCadenceSetGroup(byte groupId, byte type, int period, short threshold, short f_to_c_threshold, short f_to_c_delta, short c_to_f_threshold, short c_to_f_delta, short status_trigger, byte priority)
	{
		PlLog.d(TAG, type + ", sensorSettingCadenceSetGroup " + groupId);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorCadence(null, (short)0, type, period, threshold, f_to_c_threshold, f_to_c_delta, c_to_f_threshold, c_to_f_delta, status_trigger, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Sends the sensor type as a one-byte payload with opcode 1104.
	 */
	public int sensorSettingGet(byte[] target, int unitIndex, byte type)
	{
		PlLog.d(TAG, "sensorSettingGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        byte[] payload = new byte[1];
        payload[0] = type;
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1104, payload, 1, false, 0);
        return Util.PL_OK;
    }

    /**
     * The condition object is framed by MeshFunc.sendCondition.
     */
    public int conditionSet(byte[] target, int unitIndex, MeshFunc.ConditionParameter condition, byte priority)
    {
		PlLog.d(TAG, "conditionSet ");
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().sendCondition(target, unitMask, condition, priority, false, 0);
        return Util.PL_OK;
    }

	public int conditionSetGroup(byte groupId, MeshFunc.ConditionParameter condition, byte priority)
	{
		PlLog.d(TAG, "conditionSetGroup " + groupId);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendCondition(null, (short)0, condition, priority,true, groupId);
        return Util.PL_OK;
    }

	/**
	 * No-payload query using opcode 1155.
	 */
	public int conditionGet(byte[] target, int unitIndex)
	{
		PlLog.d(TAG, "conditionGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1155, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * The int arguments are narrowed: mode to a short, the others to bytes.
	 */
	public int sensorMotionActiveLimitAdd(byte[] target, int unitIndex, int type, int mode, byte[] data, int enable, int status, int trigger, int rsv, byte priority)
	{
		PlLog.d(TAG, "sensorMotionActiveLimitAdd " + type + ", " + mode + ", " + Util.byte2HexStr(data) + ", " + enable + ":" + status + "-" + trigger + ":" + rsv);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorActiveLimit(target, unitMask, true, (byte)type, (short)mode, data, (byte)enable, (byte)status, (byte)trigger, (byte)rsv, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorMotionActiveLimitAddGroup(byte groupId, int type, int mode, byte[] data, int enable, int status, int trigger, int rsv, byte priority)
	{
		PlLog.d(TAG, groupId + ", sensorMotionActiveLimitAddGroup " + type + ", " + mode + ", " + Util.byte2HexStr(data) + ", " + enable + ":" + status + "-" + trigger + ":" + rsv);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorActiveLimit(null, (short)0, true, (byte)type, (short)mode, data, (byte)enable, (byte)status, (byte)trigger, (byte)rsv, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Sends with the add flag false. mode goes into the type slot, and the mode slot and status
	 * fields are zero.
	 */
	public int sensorMotionActiveLimitDel(byte[] target, int unitIndex, byte[] data, int mode, byte priority)
	{
		PlLog.d(TAG, "sensorMotionActiveLimitDel " + Util.byte2HexStr(data));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendSensorActiveLimit(target, unitMask, false, (byte)mode, (short)0, data, (byte)0, (byte)0, (byte)0, (byte)0, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorMotionActiveLimitDelGroup(byte groupId, byte[] data, int mode, byte priority)
	{
		PlLog.d(TAG, groupId + ", sensorMotionActiveLimitDelGroup " + Util.byte2HexStr(data));
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendSensorActiveLimit(null, (short)0, false, (byte)mode, (short)0, data, (byte)0, (byte)0, (byte)0, (byte)0, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * No-payload query using opcode 1127.
	 */
	public int sensorMotionActiveLimitGet(byte[] target, int unitIndex)
	{
		PlLog.d(TAG, "sensorMotionActiveLimitGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1127, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * Sends the sensor type as a one-byte payload with opcode 1115.
	 */
	public int sensorDataGet(byte[] target, int unitIndex, byte type)
	{
		PlLog.d(TAG, "sensorSettingGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        byte[] payload = new byte[1];
        payload[0] = type;
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1115, payload, 1, false, 0);
        return Util.PL_OK;
    }

	/**
	 * With null data nothing is sent, yet PL_OK is returned.
	 */
	public int sensorDataStatus(byte[] target, int unitIndex, byte[] data)
	{
		PlLog.d(TAG, "sensorSettingGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        if(null!=data)
    		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1116, data, data.length, false, 0);
        return Util.PL_OK;
    }

	/**
	 * Forwards all motion-step fields to MeshFunc unchanged.
	 */
	public int sensorMotionStepSettingSet(byte[] target, int unitIndex, byte type, short timeout, short fast_to_slow_off_target, short fast_to_slow_delay_s, 
		short fast_to_slow_thr, short fast_to_slow_delta, short no_step_thr, short no_step_delta, short status_trigger, short status_interval, byte priority)
	{
		PlLog.d(TAG, "sensorMotionStepSettingSet " + type + ", " + timeout + ", " + fast_to_slow_off_target + ", " + fast_to_slow_delay_s + ", " + fast_to_slow_thr + ", "
			+ fast_to_slow_delta + ", " + no_step_thr + ", " + no_step_delta + ", " + status_trigger + ", " + status_interval);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendMotionStepSetting(target, unitMask, type, timeout, fast_to_slow_off_target, fast_to_slow_delay_s, 
			fast_to_slow_thr, fast_to_slow_delta, no_step_thr, no_step_delta, status_trigger, status_interval, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorMotionStepSettingSetGroup(byte groupId, byte type, short timeout, short fast_to_slow_off_target, short fast_to_slow_delay_s, 
		short fast_to_slow_thr, short fast_to_slow_delta, short no_step_thr, short no_step_delta, short status_trigger, short status_interval, byte priority)
	{
		PlLog.d(TAG, "sensorMotionStepSettingSetGroup " + type + ", " + timeout + ", " + fast_to_slow_off_target + ", " + fast_to_slow_delay_s + ", " + fast_to_slow_thr + ", "
			+ fast_to_slow_delta + ", " + no_step_thr + ", " + no_step_delta + ", " + status_trigger + ", " + status_interval);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendMotionStepSetting(null, (short)0, type, timeout, fast_to_slow_off_target, fast_to_slow_delay_s, 
			fast_to_slow_thr, fast_to_slow_delta, no_step_thr, no_step_delta, status_trigger, status_interval, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * Queries the motion-step settings of the selected units.
	 */
	public int sensorMotionStepSettingGet(byte[] target, int unitIndex)
	{
		PlLog.d(TAG, "sensorMotionStepSettingGet " );
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendMotionStepGet(target, unitMask, false, 0);
        return Util.PL_OK;
    }

	public int sensorMotionStepSettingGetGroup(byte groupId)
	{
		PlLog.d(TAG, "sensorMotionStepSettingGetGroup " + groupId);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendMotionStepGet(null, (short)0, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * Sends id, opt and len to the selected units.
	 */
	public int sensorLuxSettingSet(byte[] target, int unitIndex, byte id, short opt, short len, byte priority)
	{
		PlLog.d(TAG, "sensorLuxSettingSet " + id + ", " + opt);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendLuxSetting(target, unitMask, id, opt, len, priority, false, 0);
        return Util.PL_OK;
    }

	public int sensorLuxSettingSetGroup(byte groupId, byte id, short opt, short len, byte priority)
	{
		PlLog.d(TAG, "sensorLuxSettingSetGroup " + id + ", " + opt);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().sendLuxSetting(null, (short)0, id, opt, len, priority, true, groupId);
        return Util.PL_OK;
    }

	/**
	 * No-payload query using opcode 1122.
	 */
	public int sensorLuxSettingGet(byte[] target, int unitIndex)
	{
		PlLog.d(TAG, "sensorLuxSettingGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1122, null, 0, false, 0);
        return Util.PL_OK;
    }
	/**
	 * No-payload query using opcode 1168.
	 */
	public int timeGet(byte[] target, int unitIndex)
	{
		PlLog.d(TAG, "timeGet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1168, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * Calendar.MONTH is zero-based, so January is sent as 0. DAY_OF_WEEK minus one maps Sunday to
	 * 0 through Saturday to 6. The year is narrowed to a short. A null calendar is rejected before
	 * isReady.
	 */
	public int timeSet(byte[] target, int unitIndex, Calendar calendar, byte priority)
	{
		if(null==calendar) return Util.PL_INPUT_ERR;
		PlLog.d(TAG, "timeSet " + calendar.toString());
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setTime(target, unitMask, (short)calendar.get(Calendar.YEAR), 
			(byte)calendar.get(Calendar.MONTH), (byte)calendar.get(Calendar.DAY_OF_MONTH),
			(byte)calendar.get(Calendar.HOUR_OF_DAY), (byte)calendar.get(Calendar.MINUTE),
			(byte)calendar.get(Calendar.SECOND), (byte)(calendar.get(Calendar.DAY_OF_WEEK)-1), priority, 
			false, 0);
        return Util.PL_OK;
    }

	/**
	 * Same Calendar field mapping as timeSet, sent to a group.
	 */
	public int timeSetGroup(byte groupId, Calendar calendar, byte priority)
	{
		if(null==calendar) return Util.PL_INPUT_ERR;
		PlLog.d(TAG, "timeSetGroup " + calendar.toString());
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setTime(null, (short)0, (short)calendar.get(Calendar.YEAR), 
			(byte)calendar.get(Calendar.MONTH), (byte)calendar.get(Calendar.DAY_OF_MONTH),
			(byte)calendar.get(Calendar.HOUR_OF_DAY), (byte)calendar.get(Calendar.MINUTE),
			(byte)calendar.get(Calendar.SECOND), (byte)(calendar.get(Calendar.DAY_OF_WEEK)-1), priority, 
			true, groupId);
        return Util.PL_OK;
    }


	/**
	 * Forwards the sync intervals, thresholds, time zone offset and tai value as given.
	 */
	public int timeSyncSettingSet(byte[] target, int unitIndex, byte interval_sync, byte interval_request, short threshold_offset, byte threshold_time, byte timezone_offset, byte tai, byte priority)
	{
		PlLog.d(TAG, "timeSyncSettingSet ");
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setTimeSync(target, unitMask, interval_sync, interval_request, threshold_offset, threshold_time, timezone_offset, tai, priority, false, (byte)0);
        return Util.PL_OK;
    }

	public int timeSyncSettingGroup(byte groupId, byte interval_sync, byte interval_request, short threshold_offset, byte threshold_time, byte timezone_offset, byte tai, byte priority)
	{
		PlLog.d(TAG, "timeSyncSettingGroup " + groupId);
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setTimeSync(null, (short)0, interval_sync, interval_request, threshold_offset, threshold_time, timezone_offset, tai, priority, true, groupId);
        return Util.PL_OK;
    }    

	/**
	 * Two-byte payload of index and on/off. It shares opcodes 1218, 1217 and 1219 with
	 * scheduleSet, and only the payload length differs (2 against 17).
	 */
	public int scheduleOnoff(byte[] target, int unitIndex, byte index, byte onoff, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[2];
         PlLog.d("MeshFunc", "scheduleOnoff " + index + ", onoff " + onoff);
        payload[0] = index;
        payload[1] = onoff;
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1218, payload, 2, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1217, payload, 2, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1219, payload, 2, false, 0);
        return Util.PL_OK;
    }
   
	/**
	 * Fills 17 bytes of a 200-byte buffer and sends only those 17. weekly must hold at least seven
	 * bytes, which go into bytes 7 to 13.
	 */
	public int scheduleSet(byte[] target, int unitIndex, byte index, byte sceneIndex, byte month, byte day, byte hour, byte min, byte day_month_week, byte[] weekly, byte mode, byte param1, byte param2, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[200];
        payload[0] = index;
        payload[1] = sceneIndex;
		payload[2] = month;
		payload[3] = day;
		payload[4] = hour;
		payload[5] = min;
		payload[6] = day_month_week;
		System.arraycopy(weekly, 0, payload, 7, 7);
		payload[14] = mode;
		payload[15] = param1;
		payload[16] = param2;

         PlLog.d("MeshFunc", "scheduleAdd " + hour + ":" + min  + " week: " + day_month_week);
        
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1218, payload, 17, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1217, payload, 17, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1219, payload, 17, false, 0);
        return Util.PL_OK;
    }  
	/**
	 * Sends the schedule index with opcode 1221, 1220 or 1222 by priority.
	 */
	public int scheduleDel(byte[] target, int unitIndex, byte index, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[1];

        payload[0] = index;
        if(0 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1221, payload, 1, false, 0);
        else if(1 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1220, payload, 1, false, 0);
        else if(2 == priority)
        	mMeshFunc.sendProfileData(target, unitMask, (short)1222, payload, 1, false, 0);

        return Util.PL_OK;
    }
    
	/**
	 * No-payload query using opcode 1216.
	 */
	public int scheduleGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
    	MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1216, null, 0, false, 0);
        return Util.PL_OK;
    } 

	/**
	 * Forwards the sunrise offsets, coordinates and sunset scene to MeshFunc.
	 */
	public int astroSet(byte[] target, int unitIndex, 
		boolean enable_diff_time, byte offset_sunrisemin, byte offset_sunriseduration,
		float longitude, float latitude, byte sunset_sceneindex, byte sunset_delay)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setAstro(target, unitMask, 
			enable_diff_time, offset_sunrisemin, offset_sunriseduration,
			longitude, latitude, sunset_sceneindex, sunset_delay, 
			false, (byte)0);
        return Util.PL_OK;
    }

	public int astroSetGroup(byte groupId, 
		boolean enable_diff_time, byte offset_sunrisemin, byte offset_sunriseduration,
		float longitude, float latitude, byte sunset_sceneindex, byte sunset_delay)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setAstro(null, (short)0, 
			enable_diff_time, offset_sunrisemin, offset_sunriseduration,
			longitude, latitude, sunset_sceneindex, sunset_delay, 
			true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * No-payload query using opcode 1264.
	 */
	public int astroGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1264, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * The whole clock list is framed by MeshFunc.setAstroRegister.
	 */
	public int astroRegSet(byte[] target, int unitIndex, List<DeviceBean.AstroClock> clockList, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setAstroRegister(target, unitMask, clockList, priority, false, (byte)0);
        return Util.PL_OK;
    }

	public int astroRegSetGroup(byte groupId, List<DeviceBean.AstroClock> clockList, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setAstroRegister(null, (short)0, clockList, priority, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * Sends num as a one-byte payload with opcode 1269.
	 */
	public int astroRegGet(byte[] target, int unitIndex, byte num)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);

        byte[] payload = new byte[1];
        payload[0] = num;
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1269, payload, 1, false, 0);
        return Util.PL_OK;
    }


	/**
	 * Forwards all effect parameters to MeshFunc.setDynamic.
	 */
	public int dynamicSet(byte[] target, int unitIndex, 
		boolean enable, byte mode, byte effect_id, 
		int half_circle, int phase, int freq, int amp_min, int amp_max, 
		int delta_value, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		PlLog.d(TAG, "dynamic set " + mode + ", " + effect_id + ", " + half_circle + ", " + phase + ", " + freq + ", " + amp_min + ", " + amp_max + ", " + delta_value);
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setDynamic(target, unitMask, 
			enable, mode, effect_id, 
			half_circle, phase, freq, amp_min, amp_max,
			delta_value, priority, false, (byte)0);
        return Util.PL_OK;
    }

	public int dynamicSetGroup(byte groupId, 
		boolean enable, byte mode, byte effect_id, 
		int half_circle, int phase, int freq, int amp_min, int amp_max, 
		int delta_value, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setDynamic(null, (short)0, 
			enable, mode, effect_id, 
			half_circle, phase, freq, amp_min, amp_max,
			delta_value, priority, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * No-payload query using opcode 1281.
	 */
	public int dynamicGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1281, null, 0, false, 0);
        return Util.PL_OK;
    }


	/**
	 * Sends only the effect id for the selected units.
	 */
	public int dynamicFastSet(byte[] target, int unitIndex, 
		byte effect_id, 
		byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setDynamicFast(target, unitMask, 
			effect_id, 
			false, (byte)0);
        return Util.PL_OK;
    }

	public int dynamicFastSetGroup(byte groupId, 
		byte effect_id, 
		byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setDynamicFast(null, (short)0, 
			effect_id, 
			true, groupId);
        return Util.PL_OK;
    }
	/**
	 * Forwards the day and night times, levels and change timing.
	 */
	public int dynamicDayNightSet(byte[] target, int unitIndex, 
		int day_time, int day_level, int night_time, int night_level, 
		int change_duration, int change_delay_time, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		PlLog.d(TAG, "dynamicDayNightSet " + day_time + ", " + day_level + ", " + night_time + ", " + night_level + ", "
			 + change_duration + ", " + change_delay_time);
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setDynamicDayNight(target, unitMask, 
			day_time, day_level, night_time, night_level, 
			change_duration, change_delay_time, priority, 
			false, (byte)0);
        return Util.PL_OK;
    }

	public int dynamicDayNightSetGroup(byte groupId, 
		int day_time, int day_level, int night_time, int night_level, 
		int change_duration, int change_delay_time, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setDynamicDayNight(null, (short)0, 
			day_time, day_level, night_time, night_level, 
			change_duration, change_delay_time, priority, 
			true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * No-payload query using opcode 1276.
	 */
	public int dynamicDayNightGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1276, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * Sends the control byte and receiver address to the selected units.
	 */
	public int clientControlTargetSet(byte[] target, int unitIndex, byte control, byte[] receiver, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().setClientControlTarget(target, unitMask, control, receiver, priority, false, (byte)0);
        return Util.PL_OK;
    }

	public int clientControlTargetSetGroup(byte groupId, byte control, byte[] receiver, byte priority)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
		MeshFunc.getInstance().setClientControlTarget(null, (short)0, control, receiver, priority, true, groupId);
        return Util.PL_OK;
    }
    
	/**
	 * No-payload query using opcode 1344.
	 */
	public int clientControlTargetGet(byte[] target, int unitIndex)
	{
		if (!isReady())
		{
			return Util.PL_MESH_NOT_JOINED;
        }        
        short unitMask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sendProfileData(target, unitMask, (short)1344, null, 0, false, 0);
        return Util.PL_OK;
    }

	/**
	 * The IP calls address unit mask 1 with no payload. This one uses opcode 1477.
	 */
	public int getIpInfo(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    	MeshFunc.getInstance().sendProfileData(target, (short)1, (short)1477, null, 0, false, 0);
        return Util.PL_OK;
    }	

	public int getIpSetting(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    	MeshFunc.getInstance().sendProfileData(target, (short)1, (short)1472, null, 0, false, 0);
        return Util.PL_OK;
    }	

	public int setIpDHCP(byte[] target)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    	MeshFunc.getInstance().sendProfileData(target, (short)1, (short)1475, null, 0, false, 0);
        return Util.PL_OK;
    }	

	/**
	 * Sends only when payload is exactly 12 bytes; any other payload returns PL_OK without
	 * sending.
	 */
	public int setIpStatic(byte[] target, byte[] payload)
    {
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    	MeshFunc mMeshFunc = MeshFunc.getInstance();
        if(null!=payload && 12 == payload.length)
        	mMeshFunc.sendProfileData(target, (short)1, (short)1474, payload, payload.length, false, 0);
        return Util.PL_OK;
    }	

	/**
	 * Broadcasts on the given channel instead of addressing a node. Priority picks opcode 834, 833
	 * or 835.
	 */
	public int channelOnoffSet(byte onoff, byte priority, byte[] channel)
	{
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[1];
        payload[0] = onoff;
        if(0 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)834, payload, 1, channel);
        else if(1 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)833, payload, 1, channel);
        else if(2 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)835, payload, 1, channel);
        return Util.PL_OK;
	}	

	/**
	 * Four-byte delta broadcast on the channel; priority picks 870, 869 or 871.
	 */
	public int channelLevelDeltaSet(int delta, byte priority, byte[] channel)
	{
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        Util.int2byte(delta, payload, 0);
        if(0 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)870, payload, 4, channel);
        else if(1 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)869, payload, 4, channel);
        else if(2 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)871, payload, 4, channel);
        return Util.PL_OK;
	}	

	/**
	 * Four-byte temperature delta; priority picks 927, 926 or 928.
	 */
	public int channelTemperatureDeltaSet(int delta, byte priority, byte[] channel)
	{
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
       
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[4];
        Util.int2byte(delta, payload, 0);
        if(0 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)927, payload, 4, channel);
        else if(1 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)926, payload, 4, channel);
        else if(2 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)928, payload, 4, channel);
        return Util.PL_OK;
	}	

	/**
	 * One-byte scene index; priority picks 780, 779 or 781.
	 */
	public int channelSceneRecall(byte sceneIndex, byte priority, byte[] channel)
	{
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
       
        MeshFunc mMeshFunc = MeshFunc.getInstance();
        byte[] payload = new byte[1];
        payload[0] = sceneIndex;
        if(0 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)780, payload, 1, channel);
        else if(1 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)779, payload, 1, channel);
        else if(2 == priority)
        	mMeshFunc.broadcastProfileData((byte)0, (short)781, payload, 1, channel);
        return Util.PL_OK;
	}	

	public int channelVendorSend(short opcode, byte[] payload, byte[] channel)
	{
        if (!isReady())
        {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Subtracting 32768 and casting back to short flips bit 15 of the opcode: 0x8005 becomes
        // 0x0005 and 0x0005 becomes 0x8005. A null payload is sent with length 0.
        MeshFunc.getInstance().broadcastProfileData((byte)0, (short)(opcode - 32768), payload, payload==null?0:payload.length, channel);
        return Util.PL_OK;
	}	
	

	
	/**
	 * Updates only the cached DeviceBean through setDeviceStatus; no mesh message is sent.
	 */
	public boolean setDeviceOnoff(String mac, int unitIndex, byte onoff)
	{
		byte[] payload = new byte[1];
        short unitMask = genUnitMask(unitIndex);
        payload[0] = onoff;
        return setDeviceStatus(mac, unitMask, 2, payload);
	}
	
	public boolean setDeviceLevel(String mac, int unitIndex, int level)
	{
		byte[] payload = new byte[2];
        short unitMask = genUnitMask(unitIndex);
        Util.short2byte((short)level, payload, 0);
        return setDeviceStatus(mac, unitMask, 3, payload);
	}

	/**
	 * Caches lightness and temperature with deltaUv fixed at 0.
	 */
	public boolean setDeviceCtl(String mac, int unitIndex, int lightness, int temperature)
	{
		byte[] payload = new byte[6];
        short unitMask = genUnitMask(unitIndex);
        Util.short2byte((short)lightness, payload, 0);
        Util.short2byte((short)temperature, payload, 2);
        Util.short2byte((short)0, payload, 4);
        return setDeviceStatus(mac, unitMask, 4, payload);
	}  

	/**
	 * The payload order is lightness, hue, saturation, which is the order setDeviceStatus reads
	 * back.
	 */
	public boolean setDeviceHsl(String mac, int unitIndex, int lightness, int hue, int saturation )
	{
		byte[] payload = new byte[6];
        short unitMask = genUnitMask(unitIndex);
        Util.short2byte((short)lightness, payload, 0);
        Util.short2byte((short)hue, payload, 2);
        Util.short2byte((short)saturation, payload, 4);
        return setDeviceStatus(mac, unitMask, 5, payload);
	}  

	/**
	 * Wraps one group id in a list and passes a one-byte on/off payload to MeshFunc, without an
	 * isReady check.
	 */
	public void setGroupOnoff(int groupId, byte onoff)
	{
		List<Integer> tList = new ArrayList<Integer>();
		byte[] payload = new byte[1];
		payload[0] = onoff;
		
		tList.add(groupId);
    	MeshFunc.getInstance().controlGroups(tList, (short)0, payload);
	}
	
    /**
     * Caches a scene toggle value. unitIndex must be below the unit count, and a negative index
     * makes the list access throw.
     */
    public boolean setDeviceSceneToggle(String mac, int unitIndex, short sceneToggle)
    {
        DeviceBean device = getDeviceByMac(mac);
        if(null == device || device.unitInfoList.size() <= unitIndex)
        {
        		PlLog.d(TAG, "setDeviceSceneToggleStatus not found " + mac);
            return false;
        }
        device.unitInfoList.get(unitIndex).sceneToggle = sceneToggle;
        return true;
    }     

	
    /**
     * Returns -1 when the device or unit is not cached.
     */
    public short getDeviceSceneToggle(String mac, int unitIndex)
    {
        DeviceBean device = getDeviceByMac(mac);
        if(null == device || device.unitInfoList.size() <= unitIndex)
        {
        		PlLog.d(TAG, "getDeviceSceneToggle not found " + mac);
            return -1;
        }
        return device.unitInfoList.get(unitIndex).sceneToggle;
    }     

	/**
	 * Writes a status into the cached units selected by unitMask: mask 0x0005 on a three-unit
	 * device updates units 0 and 2. For opcodes 3 to 5 a zero level keeps the stored non-zero
	 * level and lightness but marks the unit off. It returns true for an unknown opcode, and false
	 * only for an uncached device or a short payload.
	 */
	private boolean setDeviceStatus(String mac, short unitMask,  int opcode, byte[] payload)
	{
        DeviceBean device = getDeviceByMac(mac);
        if(null == device)
        {
        		PlLog.d(TAG, "setDeviceStatus not found " + mac);
            return false;
        }
        
        switch(opcode)
        {
        case 2: // onoff
        	{
        		if(0 == payload.length)
        		{
                		PlLog.d(TAG, "setDeviceStatus len err " + opcode);
                    return false;
        		}
            for(int i=0;i<device.unitInfoList.size();i++)
            {
                if(!Util.isBitSet(unitMask, i))
                    continue;

                device.unitInfoList.get(i).onoff = payload[0]==0?false:true;
            }
        }
        break;
        case 3: // level
        	{
        		if(2 > payload.length)
        		{
                	PlLog.d(TAG, "setDeviceStatus len err " + opcode);
                    return false;
        		}
        		int level = Util.byte2short2int(payload, 0);
            for(int i=0;i<device.unitInfoList.size();i++)
            {
                if(!Util.isBitSet(unitMask, i))
                    continue;

                device.unitInfoList.get(i).level = level==0?device.unitInfoList.get(i).level:level;
                device.unitInfoList.get(i).ctl.lightness = level==0?device.unitInfoList.get(i).ctl.lightness:level;
                device.unitInfoList.get(i).hsl.lightness = level==0?device.unitInfoList.get(i).hsl.lightness:level;
                device.unitInfoList.get(i).onoff = level==0? false:true;
                PlLog.d(TAG, mac + "#" + i + ", setDeviceStatus level " + level);
            }
        }
        break;
        case 4: // ctl
        	{
        		if(6 > payload.length)
        		{
                	PlLog.d(TAG, "setDeviceStatus len err " + opcode);
                    return false;
        		}
        		int level = Util.byte2short2int(payload, 0);
        		int temperature = Util.byte2short2int(payload, 2);
        		int deltaUv = Util.byte2short2int(payload, 4);

            for(int i=0;i<device.unitInfoList.size();i++)
            {
                if(!Util.isBitSet(unitMask, i))
                    continue;

                device.unitInfoList.get(i).functionId = 4;
                device.unitInfoList.get(i).level = level==0?device.unitInfoList.get(i).level:level;
                device.unitInfoList.get(i).ctl.lightness = level==0?device.unitInfoList.get(i).ctl.lightness:level;
                device.unitInfoList.get(i).ctl.temperature = temperature;
                device.unitInfoList.get(i).ctl.deltaUv = deltaUv;
                device.unitInfoList.get(i).onoff = level==0? false:true;
                PlLog.d(TAG, mac + "#" + i + ", setDeviceStatus ctl " + level + ", " + temperature);
            }
        }
        break;
        case 5: // hsl
        	{
        		if(6 > payload.length)
        		{
                	PlLog.d(TAG, "setDeviceStatus len err " + opcode);
                    return false;
        		}
        		int lightness = Util.byte2short2int(payload, 0);
        		int hue = Util.byte2short2int(payload, 2);
        		int saturation = Util.byte2short2int(payload, 4);

            for(int i=0;i<device.unitInfoList.size();i++)
            {
                if(!Util.isBitSet(unitMask, i))
                    continue;

                device.unitInfoList.get(i).functionId = 5;
                device.unitInfoList.get(i).level = lightness==0?device.unitInfoList.get(i).level:lightness;
                device.unitInfoList.get(i).hsl.lightness = lightness==0?device.unitInfoList.get(i).hsl.lightness:lightness;
                device.unitInfoList.get(i).hsl.hue = hue;
                device.unitInfoList.get(i).hsl.saturation = saturation;
                device.unitInfoList.get(i).onoff = lightness==0? false:true;
                PlLog.d(TAG, mac + "#" + i + ", setDeviceStatus hsl " + lightness + ", " + hue + ", " + saturation);
            }
        }
        break;
        default:
        	PlLog.d(TAG, "setDeviceStatus unHandled " + opcode);
        	break;
        }
		return true;
	}
	
	/**
	 * False makes sendMeshData give frames to the callback and makes isReady skip the connection
	 * check.
	 */
	public void setDataTransmitByBLE(boolean yes) {
		dataTransmitByBle = yes;
	}
	
	/**
	 * Input for the non-BLE transport: bytes from the app go to MeshCommon's parser with a null
	 * second argument.
	 */
	public void appLayerRecvData(byte[] data) {
		MeshCommon.getInstance().processReceivedBytes(data, null);
	}

	public void groupNameManagementEnable(boolean enable)
	{
		GroupNameManagement.getInstance().group_management_enable = enable;
	}
	
	public void groupNameManagementClear(String homeid)
	{
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(homeid);
	}

	public void groupNameManagementClear(String homeid, int groupId)
	{
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(homeid, groupId);
	}
	
	public GroupNameManagement.MeshGroupNameInfo groupNameManagementGet(String homeid)
	{
        return GroupNameManagement.getInstance().getMeshGroupNameInfo(homeid);
	}

    /**
     * Frame is CMD, the four-byte target, CHANNEL_0, then the first len bytes of data. len must be
     * between 0 and data.length, or the copy throws.
     */
    public boolean API_send_profile_data(byte[] target, byte[] data, short len) 
    {
    	if (!isReady())
    	{
    		Log.e(TAG, "API_send_profile_data fail");
    		return false;
    	}
    	if (target == null || hasWrongLength(target, 4) || data == null)
    	{
    		Log.e(TAG, "API_send_profile_data fail");
    		return false;
    	}

        byte[] message = new byte[6 + len];
        message[0] = MeshService.CMD;
        System.arraycopy(target, 0, message, 1, 4);
        message[5] = MeshService.CHANNEL_0;
        System.arraycopy(data, 0, message, 6, len);
        sendMeshData(message);

        return true;
    }    
     
    /**
     * Frame of 13 plus len: CMD, the broadcast virtual address, CHANNEL_MAC, the six-byte MAC,
     * CHANNEL_0, then len bytes of data. len 5 gives an 18-byte frame.
     */
    public boolean API_send_btmac_profile_data(byte[] target_mac, byte[] data, short len) 
    {
    	if (!isReady())
    	{
    		Log.e(TAG, "API_send_btmac_profile_data fail");
    		return false;
    	}
    	if (target_mac == null || hasWrongLength(target_mac, 6) || data == null)
    	{
    		Log.e(TAG, "API_send_btmac_profile_data fail");
    		return false;
    	}
       	PlLog.d(TAG, "API_send_btmac_profile_data " + Util.byte2HexStr(target_mac) + " " + Util.byte2HexStr(data, 0, len));
        byte[] message = new byte[13 + len];
        message[0] = MeshService.CMD;
        System.arraycopy(MeshService.broadcast_addr, 0, message, 1, 4);
        message[5] = MeshService.CHANNEL_MAC;
        System.arraycopy(target_mac, 0, message, 6, 6);
        message[12] = MeshService.CHANNEL_0;
        System.arraycopy(data, 0, message, 13, len);
        sendMeshData(message);

        return true;
    }
}
