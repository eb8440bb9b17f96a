package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * MeshFunc : package mesh function to one library.
 */
public class MeshFunc {
	private static final String TAG = "MeshFunc";
	public static final byte UNIT0 = (byte) 0;
	public static final byte REMOTE_CHANNEL = (byte) 0;
	public static final byte SOURCE_ADDRESS_NONE = 0;
	public static final byte SOURCE_ADDRESS_VIRTUAL = 1;
	public static final byte SOURCE_ADDRESS_PUBLIC = 2;
	public static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID = 3;
	public static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID = 4;
	private static final short NO_SCENE_ID = (short)0xFFFF;
	
	//for scene toggle init
	public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;
	
	//specific remote action data
	public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = {0,0,0,0,0,0,0};
	/**
	 * Both action arrays are 7 bytes long; they differ only in the first two bytes.
	 */
	public static final byte[] CLIENT_CONTROL_ALL = {(byte)0xFF,(byte)0xFF,0,0,0,0,0};
	
	//for scheduler type
	public static final byte SCHEDULE_TYPE_ONCE = 1;
	public static final byte SCHEDULE_TYPE_REPEAT_MONTH = 2;
	public static final byte SCHEDULE_TYPE_REPEAT_WEEK = 3;
	public static final byte SCHEDULE_TYPE_REPEAT_DAY = 4;
	
	//for time sync
	public static final byte TIME_SYNC_TYPE_NONE = 0;
	public static final byte TIME_SYNC_TYPE_PERIOD = 1;
	public static final byte TIME_SYNC_TYPE_SCHEDULE = 2;
	
	//for sensor channel and property
	public static final byte SENSOR_CHANNEL = (byte)0xFF;
	public static final byte SENSOR_PROPERTY_MOTION = 0x01;
	public static final byte SENSOR_PROPERTY_LUMINANCE = 0x02;
	
	/** Packet source: unit, address type and address. */
	public static final class PacketSource {
		byte unit;
		byte addrType;
		/**
		 * The address is always 6 bytes, and print() dumps all of them whatever addrType says.
		 */
		byte[] addr = new byte[6];
		
		private void print(){//print element out
			PlLog.d(MeshFunc.TAG, "PacketSource unit:" + unit + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addr));
		}
	}
	
	/**
	 * As a Java short, (short)0x8000 is -32768, so compare opcodes as unsigned values (op &
	 * 0xFFFF) or a vendor range check will fail.
	 */
	public static final short PL_PROFILE_CORE_OP_VENDOR_START            = (short)0x8000 /* Vendor */;
	
	/**
	 * These values go out as-is as opcodes. Each settable family is ack, unack and ackall on
	 * consecutive values, e.g. SCENE_STORE 0x0302, 0x0303, 0x0304. The send methods below rely on
	 * that order.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET        = (short)0x0300;
	public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS     = (short)0x0301;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE               = (short)0x0302;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_UNACK         = (short)0x0303;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL        = (short)0x0304;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_STATUS        = (short)0x0305;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE              = (short)0x0306;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK        = (short)0x0307;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL       = (short)0x0308;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS       = (short)0x0309;
	public static final short PL_PROFILE_CORE_OP_SCENE_GET                 = (short)0x030A;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL              = (short)0x030B;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK        = (short)0x030C;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL       = (short)0x030D;
	public static final short PL_PROFILE_CORE_OP_SCENE_STATUS              = (short)0x030E;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO         = (short)0x030F;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK   = (short)0x0310;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL  = (short)0x0311;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE				= (short)0x0317;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK        = (short)0x0318;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL       = (short)0x0319;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO         = (short)0x031A;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK   = (short)0x031B;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL  = (short)0x031C;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_GET	       = (short)0x0450;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET        = (short)0x0451;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_UNACK  = (short)0x0452;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_ACKALL = (short)0x0453;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_STATUS     = (short)0x0454;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET        = (short)0x0455;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_UNACK  = (short)0x0456;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_ACKALL = (short)0x0457;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET        = (short)0x0458;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_UNACK  = (short)0x0459;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_ACKALL = (short)0x045A;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET        = (short)0x0480;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK  = (short)0x0481;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL = (short)0x0482;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET           = (short)0x045B;
	public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS        = (short)0x045C;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET        = (short)0x045D;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET        = (short)0x045E;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK  = (short)0x045F;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL = (short)0x0460;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS     = (short)0x0461;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET        = (short)0x0462;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET        = (short)0x0463;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK  = (short)0x0464;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL = (short)0x0465;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS     = (short)0x0466;
	
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET        = (short)0x0467;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET        = (short)0x0468;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK  = (short)0x0469;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL = (short)0x046A;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS     = (short)0x046B;
	
	public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS             = (short)0x0344;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE             = (short)0x0345;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK       = (short)0x0346;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL      = (short)0x0347;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO      = (short)0x0348;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK = (short)0x0349;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL = (short)0x034A;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO      = (short)0x034B;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK = (short)0x034C;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_ACKALL = (short)0x034D;
	
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO      = (short)0x034E;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK = (short)0x034F;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_ACKALL = (short)0x0350;
	
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET      = (short)0x0351;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET      = (short)0x0352;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK = (short)0x0353;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL = (short)0x0354;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS   = (short)0x0355;
	
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET      = (short)0x04C0;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET      = (short)0x04C1;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK = (short)0x04C2;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL = (short)0x04C3;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL      = (short)0x04C4;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK = (short)0x04C5;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL = (short)0x04C6;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS   = (short)0x04C7;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST     = (short)0x04C8;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2     = (short)0x04C9;
	
	public static final short PL_PROFILE_CORE_OP_TIME_GET                   = (short)0x0490;
	public static final short PL_PROFILE_CORE_OP_TIME_SET                   = (short)0x0491;
	public static final short PL_PROFILE_CORE_OP_TIME_SET_UNACK             = (short)0x0492;
	public static final short PL_PROFILE_CORE_OP_TIME_SET_ACKALL            = (short)0x0493;
	public static final short PL_PROFILE_CORE_OP_TIME_STATUS                = (short)0x0494;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_GET      = (short)0x0495;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET      = (short)0x0496;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_UNACK = (short)0x0497;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_ACKALL = (short)0x0498;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_STATUS   = (short)0x0499;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC                  = (short)0x049A;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_GET              = (short)0x049B;
	
	//--------------------------------------------------------------------	
	// Functional IDs and Bitmasks
	//--------------------------------------------------------------------
	public static final int PL_PROFILE_FUNCTION_ID_INVALID             = 0;
	/**
	 * Function ids also serve as bit positions in toBitmask, so only ids 0 to 15 get a bit of
	 * their own in its short mask. VENDOR_START is outside that range.
	 */
	public static final int PL_PROFILE_FUNCTION_ID_CONFIG              = 1;
	public static final int PL_PROFILE_FUNCTION_ID_ONOFF               = 2;
	public static final int PL_PROFILE_FUNCTION_ID_LEVEL               = 3;
	public static final int PL_PROFILE_FUNCTION_ID_CTL                 = 4;
	public static final int PL_PROFILE_FUNCTION_ID_HSL                 = 5;
	public static final int PL_PROFILE_FUNCTION_ID_SCENE               = 6;
	public static final int PL_PROFILE_FUNCTION_ID_TIME              = 7;
	public static final int PL_PROFILE_FUNCTION_ID_SCHEDULER           = 8;
	public static final int PL_PROFILE_FUNCTION_ID_CLIENT              = 9;
	public static final int PL_PROFILE_FUNCTION_ID_SENSOR_SERVER       = 10;
	public static final int PL_PROFILE_FUNCTION_ID_SENSOR_CLIENT       = 11;
	public static final int PL_PROFILE_FUNCTION_ID_ASTRO               = 12;
	public static final int PL_PROFILE_FUNCTION_ID_VENDOR_START     = 0x8000;
	
	/**
	 * Created when the class loads, so getInstance() never returns null.
	 */
	private static MeshFunc instance = new MeshFunc();
	/** @return MeshFunc singleton instance.*/
	public static MeshFunc getInstance(){
		return instance;
	}
	
	/** @return short bit mask with bit set for each id. */
	public static short toBitmask(ArrayList<Integer> ids){
		// Example: ids [2, 6] gives (1<<2)|(1<<6) = 0x0044. An empty list gives 0, duplicates
		// change nothing, and a null list throws at ids.size().
		short bitmask = 0;
		for(int i=0;i<ids.size();i++){
			// The compound |= narrows the int back to short, so only bits 0 to 15 survive; id 15
			// makes the result negative.
			bitmask |= (1 << ids.get(i));
		}
		
		return bitmask;
	}
	/**
	 * Send opcode 0 without payload on specific mesh profile to
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param function: mesh profile type.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendRaw(byte[] toAddr, short function, boolean isMulticast, byte sourceset_id) {
		// A null payload with length 0 sends the opcode alone.
		sendProfileData(toAddr, function, (short)0, null, 0, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 2 without payload on config profile to
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendTyped(byte[] toAddr, boolean isMulticast, byte sourceset_id) {
		sendProfileData(toAddr, (short)PL_PROFILE_FUNCTION_ID_CONFIG, (short)2, null, 0, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 5 without payload on config profile to
	 * @param toAddr: send destination.
	 */
	public final void sendSimple(byte[] toAddr) {
		sendProfileData(toAddr, (short)PL_PROFILE_FUNCTION_ID_CONFIG, (short)5, null, 0, false, (byte)0);
	}
	
	/**
	 * Send onoff set, with or without auto, and sourceid.
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: profile function id.
	 * @param address: first payload byte; 1 with isAuto runs the auto-on check on multicast.
	 * @param onoff: 4-byte payload value.
	 * @param transtime: transition time for onoff.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isAuto: if true, use the set with auto opcodes.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendOnOffSetWithAuto(byte[] toAddr, short mode, byte address, int onoff, int transtime,
			byte ackMode, boolean isAuto, boolean isMulticast, byte sourceset_id){
		// Layout, 7 bytes: [0] address, [1..4] onoff, [5..6] transtime.
		byte[] data = new byte[5+2];
		data[0] = address;
		Util.int2byte(onoff, data, 1);
		// Only the low 16 bits of transtime are kept, e.g. 70000 becomes 4464.
		Util.short2byte((short)transtime, data, 5);
		
		//transfer to opcode.
		short opcode = 0;
		// An ackMode outside 0 to 2 returns here, before anything is sent or any local state
		// changes.
		if(isAuto){
			if(0 == ackMode){
				opcode = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK;
			}else if(1 == ackMode){
				opcode = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO;
			}else if(2 == ackMode){
				opcode = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL;
			}else{
				return;
			}
		}else{
			if(0 == ackMode){
				// The non-auto opcodes use the same pattern as the named families: ack 833, unack
				// 834, ackall 835.
				opcode = (short)834;
			}else if(1 == ackMode){
				opcode = (short)833;
			}else if(2 == ackMode){
				opcode = (short)835;
			}else{
				return;
			}
		}
		
		// The packet is always sent before the local update, so the callback below can only skip
		// the local group update, never the send.
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
		
		//send data to device and do group local control
		if(isMulticast){//multicast
			// Only an "on" (address 1) in auto mode to a group asks the callback. If it reports
			// the case handled, the local group state is left alone.
			if(isAuto && (1 == address)){//on with auto mode, let the callback decide first
				if(MeshService.getInstance().mCallback != null){
					// The callback gets a zeroed array of the payload's length with only byte 0
					// set to the source set id; the onoff value is not passed.
					byte[] checkData = new byte[data.length];
					checkData[0] = sourceset_id;
					boolean isHandled = MeshService.getInstance().mCallback.onAutoOnCheckDynamic(2, checkData);
					if(isHandled == true){
						return;
					}
				}
			}
			List<Integer> targets = new ArrayList<Integer>();
			// & 0xFF makes the group index unsigned, e.g. byte -1 becomes 255, not -1.
			targets.add(sourceset_id&0xFF);
			// Local control kind 0 is used here and in the all and single paths below; keep the
			// three in step with the payload layout above.
			controlGroups(targets, (short)0, data);
		}else{//single or all.
			// A broadcast is recognised only by an address of exactly 4 bytes matching
			// broadcast_addr. Any other length goes down the single-device path.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)0, data);
			}else{//single
				// A device that is not in the device list gets no local update.
				DeviceBean bean = MeshService.getInstance().getDeviceBean(toAddr);
				if(bean != null){
					applySingleControl(bean.btAddrStr, mode, (short)0, data);
				}
			}
		}
	}
	
	/**
	 * Send onoff toggle.
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: profile function id.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendOnOffToggle(byte[] toAddr, short mode, byte ackMode, boolean isMulticast, byte sourceset_id){
		short opcode = 0;
		if(0 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK;
		}else if(1 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TOGGLE;
		}else if(2 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL;
		}else{
			return;
		}
		// A toggle carries no payload, so local control also gets null.
		sendProfileData(toAddr, mode, opcode, null, 0, isMulticast, sourceset_id);
		//send data to device and do group local control
		if(isMulticast){//multicast
			List<Integer> targets = new ArrayList<Integer>();
			targets.add(sourceset_id&0xFF);
			// Kind 1 marks a toggle for local control, with no data.
			controlGroups(targets, (short)1, null);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)1, null);
			}else{//single
				// A single device is updated locally only for an unacknowledged toggle; ack and
				// ackall leave its local state unchanged here.
				if(0 == ackMode){
					DeviceBean bean = MeshService.getInstance().getDeviceBean(toAddr);
					if(bean != null){
						applySingleControl(bean.btAddrStr, mode, (short)1, null);
					}
				}
			}
		}
	}
	
	/**
	 * Send get on off trans time, always unicast.
	 * @param toAddr: send destination.
	 */
	public final void sendOnOffTransTimeGet(byte[] toAddr, short mode, boolean isMulticast, int sourceset_id) {
		// isMulticast and sourceset_id are ignored: this always goes unicast with source set 0.
		sendProfileData(toAddr, mode, PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET, null, 0, false, (byte)0);
	}
	/**
	 *  Send set on off trans time.
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param on_off_trans_time: trans time value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendOnOffTransTimeSet(byte[] toAddr, short mode, int on_off_trans_time, byte ackMode, boolean isMulticast, int sourceset_id) {
		byte[] data = new byte[4];
		
		// The whole int goes out as 4 bytes, unlike the onoff set, which truncates transtime to 2.
		Util.int2byte(on_off_trans_time, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK;
		}else if(1 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET;
		}else if(2 == ackMode){
			opcode = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 854 without payload, always unicast.
	 * @param toAddr: send destination.
	 */
	public final void sendOnOffTransTimeStatus(byte[] toAddr, short mode, boolean isMulticast, int sourceset_id) {
		// isMulticast and sourceset_id are ignored: this always goes unicast with source set 0.
		sendProfileData(toAddr, mode, (short)854, null, 0, false, (byte)0);
	}
	/**
	 * Send two short values (opcodes 855-857).
	 * @param toAddr: send destination.
	 * @param short1: first value.
	 * @param short2: second value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 */
	public final void sendDoubleShortSet(byte[] toAddr, short mode, short short1, short short2, byte ackMode, boolean isMulticast, int sourceset_id) {
		byte[] data = new byte[4];
		
		// Layout, 4 bytes: short1 at [0..1], short2 at [2..3].
		Util.short2byte(short1, data, 0);
		Util.short2byte(short2, data, 2);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 855, unack 856, ackall 857, the same ack, unack, ackall order as the named
			// families.
			opcode = (short)856;
		}else if(1 == ackMode){
			opcode = (short)855;
		}else if(2 == ackMode){
			opcode = (short)857;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}

	
	/**
	 * Send opcode 864 without payload, always unicast.
	 * @param toAddr: send destination.
	 */
	public final void sendOpcode864(byte[] toAddr, short mode, boolean isMulticast, byte sourceset_id) {
		// isMulticast and sourceset_id are ignored: this always goes unicast with source set 0.
		sendProfileData(toAddr, mode, (short)864, null, 0, false, (byte)0);
	}
	
	/**
	 * Send set data (opcodes 865-867) and do local control.
	 * @param toAddr: send destination, if multicast, it is index.
	 * @param sched_id: id value.
	 * @param time: time value.
	 * @param bright_and_trans_time: short value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendScheduleSet(byte[] toAddr, short mode, short sched_id, int time, 
			int bright_and_trans_time, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Layout, 8 bytes: [0..1] sched_id, [2..5] time, [6..7] bright_and_trans_time.
		byte[] data = new byte[4+4];
		
		Util.short2byte(sched_id, data, 0);
		Util.int2byte(time, data, 2);
		// Only the low 16 bits of bright_and_trans_time are sent.
		Util.short2byte((short)bright_and_trans_time, data, 6);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 865, unack 866, ackall 867.
			opcode = (short)866;
		}else if(1 == ackMode){
			opcode = (short)865;
		}else if(2 == ackMode){
			opcode = (short)867;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
		
		//send data to device and do group local control
		if(isMulticast){//multicast
			List<Integer> targets = new ArrayList<Integer>();
			targets.add(sourceset_id&0xFF);
			// Kind 2 marks this payload for local control; group, all and single get the same 8
			// bytes.
			controlGroups(targets, (short)2, data);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)2, data);
			}else{//single
				// As with the toggle, a single device is updated locally only when ackMode is 0.
				if(0 == ackMode){
					DeviceBean bean = MeshService.getInstance().getDeviceBean(toAddr);
					if(bean != null){
						applySingleControl(bean.btAddrStr, mode, (short)2, data);
					}
				}
			}
		}
	}
	
	/**
	 * Send set data (opcodes 869-871).
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param isMulticast: if true, it is multicast.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 */
	public final void sendTimeSet(byte[] toAddr, short mode, int unixtime, byte ackMode, boolean isMulticast, byte sourceset_id) {
		byte[] data = new byte[4];
		
		// 4-byte payload holding the whole int. No local control follows this send.
		Util.int2byte(unixtime, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 869, unack 870, ackall 871.
			opcode = (short)870;
		}else if(1 == ackMode){
			opcode = (short)869;
		}else if(2 == ackMode){
			opcode = (short)871;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}
	

	
	/**
	 * Send set data (opcodes 872-874), always unicast.
	 * @param toAddr: send destination.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 * @param unixtime: 4-byte value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 */
	public final void sendTimeSetAlt(byte[] toAddr, short mode, int unixtime, byte ackMode, boolean isMulticast, byte sourceset_id) {
		byte[] data = new byte[4];
		
		Util.int2byte(unixtime, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 872, unack 873, ackall 874.
			opcode = (short)873;
		}else if(1 == ackMode){
			opcode = (short)872;
		}else if(2 == ackMode){
			opcode = (short)874;
		}else{
			return;
		}
		
		// isMulticast and sourceset_id are ignored, so a group index passed as toAddr is still
		// sent as unicast.
		sendProfileData(toAddr, mode, opcode, data, data.length, false, (byte)0);//no sourceset_id no control
	}
	
	/**
	 * Send a short value (opcodes 908-910).
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 * @param value: setting value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 */
	public final void sendSensorSetting(byte[] toAddr, short mode, short value, byte ackMode, boolean isMulticast, byte sourceset_id) {
		byte[] data = new byte[2];
		
		Util.short2byte(value, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 908, unack 909, ackall 910.
			opcode = (short)909;
		}else if(1 == ackMode){
			opcode = (short)908;
		}else if(2 == ackMode){
			opcode = (short)910;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 912 without payload, always unicast.
	 * @param toAddr: send destination.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 */
	public final void sendSensorGet(byte[] toAddr, short mode, boolean isMulticast, byte sourceset_id) {
		// isMulticast and sourceset_id are ignored: this always goes unicast with source set 0.
		sendProfileData(toAddr, mode, (short)912, null, 0, false, (byte)0);
	}
	
	/**
	 * Send set data (opcodes 913-915) and do local control.
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 */
	public final void sendSensorMotion(byte[] toAddr, short mode, short enabled, short auto_level, short auto_duration, 
			int auto_last_on, int auto_last_off, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Layout, 12 bytes: [0..1] enabled, [2..3] auto_level, [4..5] auto_duration, [6..9]
		// auto_last_on, [10..11] auto_last_off.
		byte[] data = new byte[2+2+2+4+2];
		
		Util.short2byte(enabled, data, 0);
		Util.short2byte(auto_level, data, 2);
		Util.short2byte(auto_duration, data, 4);
		Util.int2byte(auto_last_on, data, 6);
		// auto_last_off is an int but only its low 16 bits are sent, unlike auto_last_on, which
		// keeps 4 bytes.
		Util.short2byte((short)auto_last_off, data, 10);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 913, unack 914, ackall 915.
			opcode = (short)914;
		}else if(1 == ackMode){
			opcode = (short)913;
		}else if(2 == ackMode){
			opcode = (short)915;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
		
		//send data to device and do group local control
		if(isMulticast){//multicast
			List<Integer> targets = new ArrayList<Integer>();
			targets.add(sourceset_id&0xFF);
			// Kind 3 marks this payload for local control; the same 12 bytes go to group, all and
			// single.
			controlGroups(targets, (short)3, data);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)3, data);
			}else{//single
				// A single device is updated locally only when ackMode is 0.
				if(0 == ackMode){
					DeviceBean bean = MeshService.getInstance().getDeviceBean(toAddr);
					if(bean != null){
						applySingleControl(bean.btAddrStr, mode, (short)3, data);
					}
				}
			}
		}
	}
	
	/**
	 * Send a short value (opcodes 923-925).
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 * @param value: setting value.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 */
	public final void sendSensorLuxSet(byte[] toAddr, short mode, short value, byte ackMode, boolean isMulticast, byte sourceset_id) {
		byte[] data = new byte[2];
		
		Util.short2byte(value, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			// Ack 923, unack 924, ackall 925. No local control follows this send.
			opcode = (short)924;
		}else if(1 == ackMode){
			opcode = (short)923;
		}else if(2 == ackMode){
			opcode = (short)925;
		}else{
			return;
		}
		
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}

}
