/*
 * Builds and sends mesh command packets, decodes the packets that come back, and keeps
 * MeshService's cached device list in step with both directions. Outgoing calls fill a small
 * payload, pick an opcode from an ack mode or pri, and hand it to sendProfileData. That method
 * either builds an addressed packet with buildProfilePacket or a broadcast one with
 * sendBroadcastPacket; broadcastProfileData uses the 13-byte header of buildExtendedPacket
 * instead. Incoming data enters at handlePacket, which splits unicast, group and channel packets,
 * and dispatchStatus turns status opcodes, ping replies and TLVs into DeviceBean fields and
 * MeshCallback events. Control commands, whether sent or heard, are copied into cached unit state
 * by applySingleControl, applyAllControl or controlGroups; these share numeric control types and
 * read the same payload layouts from MeshService.API_get_list and MeshService.mCallback.
 */
package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MeshFunc : package mesh function to one library.
 *
 * Command helpers for the mesh. Most take a pri of 0, 1 or 2 that picks one of three adjacent
 * command codes: pri 1 is one below pri 0 and pri 2 is one above. Any other pri returns without
 * sending anything.
 */
public class MeshFunc {

    /**
     * Acknowledgement codes. The ackMode and acknowledge arguments of the send methods use the
     * same values: 0 selects a command's unacknowledged opcode, 1 the plain acknowledged one and 2
     * the ack-all one. Any other value makes the method return before anything is built or sent.
     */
    public static final byte ACK_TYPE_NONE = 0x0;
    public static final byte ACK_TYPE_REMOTE = 0x1;
    public static final byte ACK_TYPE_ALL = 0x2;

    /**
     * Destination address kinds. Their byte lengths are the two constants below, and
     * sendProfileData accepts a non-broadcast destination only when it has exactly one of those
     * lengths.
     */
    public static final byte DST_ADDRESS_TYPE_VIRTUAL = 0x00; // 虚拟地址
    public static final byte DST_ADDRESS_TYPE_PUBLIC = 0x01; // 公共地址

	/**
	 * Capacity of every packet buffer built here. Each builder checks header plus payload against
	 * it and gives up rather than overflowing. Example: with a 4-byte source address
	 * buildProfilePacket uses 11 header bytes, so a 189-byte payload fits in 200 and a 190-byte
	 * one does not.
	 */
	public static final int MAX_PACKET_LEN = 200;

    /**
     * Byte counts of a public and a virtual address, matching the 6-byte and 4-byte address forms
     * that buildProfilePacket copies after its fixed header.
     */
    public static final int PL_PROFILE_ADDRESS_PUBLIC_LEN = 6;
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 4;
	/**
	 * Each opcode family is laid out at consecutive values: get, acknowledged set, unacknowledged
	 * set, ack-all set and status. The send methods choose among the three set forms from ackMode
	 * or pri, and dispatchStatus matches the same codes in decimal.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_GET = 0x340;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET = 0x341;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK = 0x342;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL = 0x343;

	/**
	 * Level family, 0x360-0x363, which sendOpcode864 and sendLevelSet write in decimal as 864-867.
	 */
	public static final short  PL_PROFILE_CORE_OP_LEVEL_GET = 0x360;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET = 0x361;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET_UNACK = 0x362;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL = 0x363;
    /**
     * Level status (868); dispatchStatus decodes it into the unit's cached level and on/off flag.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_STATUS = 0x364;
    /**
     * Level delta set (869-871) carries a 4-byte signed step. It is copied into the cache as
     * control type 5, which adds the step to the current level of units that are on and clamps the
     * result to 0..0xFFFF.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET = 0x365;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK = 0x366;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL = 0x367;
    /**
     * Level toggle (872-874) carries a 2-byte step. It is copied into the cache as control type 6,
     * which moves the level up or down according to levelToggleUP and reverses direction at either
     * end of the range.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE = 0x368;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK = 0x369;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL = 0x36a;
	/**
	 * Level-only set, which sendLevelOnlySet sends as 908-910 with one short; nothing copies it
	 * into the cache.
	 */
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x38C;
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x38D;
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x38E;

    /**
     * On/off level range family. sendOnOffTransTimeStatus sends the get (854) and
     * sendDoubleShortSet the sets (855-857); status 858 is decoded together with lightness range
     * status 79 into two shorts.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET = 0x356;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET = 0x357;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK = 0x358;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL = 0x359;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS = 0x35a;

    // test counter
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = 0x2f9;
    /**
     * Test counter family. dispatchStatus writes the counter from status 766 to TestLog along with
     * the device's BT address. sendProfileRequest, sendProfileQuery and sendProfileWrite send
     * clear, get and unacknowledged add.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = 0x2fa;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = 0x2fb;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = 0x2fc;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = 0x2fd;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = 0x2fe;

    // ping
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET = 0x00;
    /**
     * Config opcodes 0-6. sendRaw sends 0, sendTyped 2 and sendSimple 5, each with no payload.
     * dispatchStatus decodes replies 1, 3, 4 and 6 as composition data, ping status, TLV ping
     * status and low-power ping status.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS = 0x01;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING  = 0x02;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS = 0x03;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV = 0x04;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP = 0x05;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS = 0x06;

    // CTL
    public static final short PL_PROFILE_CORE_OP_CTL_GET = 0x390;
    /**
     * CTL family. Set 913-915 is what sendCtlSet sends and what local control type 3 copies into
     * the cache; status 916 refreshes the cached lightness, temperature and delta UV.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET = 0x391;
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK = 0x392;
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL = 0x393;
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS = 0x394;
    /**
     * Temperature set, delta and toggle. Their acknowledged and unacknowledged forms are copied
     * into the cache as control types 7, 8 and 9 respectively.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET = 0x39b;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK = 0x39c;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL = 0x39d;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET = 0x39e;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK = 0x39f;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL = 0x3a0;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET = 0x3a7;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK = 0x3a8;
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL = 0x3a9;

	// hsl
	public static final short PL_PROFILE_CORE_OP_HSL_GET = 			0x3d0;
	/**
	 * HSL family. Set 977/978 is copied into the cache as control type 4, and status 980 refreshes
	 * the cached lightness, hue and saturation.
	 */
	public static final short PL_PROFILE_CORE_OP_HSL_SET = 			0x3d1;
	public static final short PL_PROFILE_CORE_OP_HSL_SET_UNACK = 	0x3d2;
	public static final short PL_PROFILE_CORE_OP_HSL_SET_ACKALL = 	0x3d3;
	public static final short PL_PROFILE_CORE_OP_HSL_STATUS = 		0x3d4;

	/**
	 * Hue and saturation delta codes, sent with a 4-byte value by sendIntModeQuiet and
	 * sendIntModeAlt. No cached state is changed for these codes.
	 */
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET = 		0x3de;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK = 	0x3df;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL = 0x3e0;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET = 		0x3e4;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK = 	0x3e5;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL = 	0x3e6;

	/**
	 * Hue and saturation toggle codes, sent with a 2-byte value by sendShortModeQuiet and
	 * sendShortModeAlt.
	 */
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET = 		0x3e7;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK = 	0x3e8;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL = 0x3e9;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET = 		0x3ea;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK = 	0x3eb;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL = 0x3ec;

    // dynamic
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_GET = 		0x501;
    /**
     * Dynamic family. setDynamic sends 1282-1284 and sendCommand1281 the get; status 1285 is
     * forwarded only when it carries exactly 15 parameter bytes.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET = 		0x502;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK =   0x503;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL = 0x504;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_STATUS = 	0x505;

    // debug
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = 0x2f6;
    /**
     * Debug family. dbgClear and dbgGet send the first two codes with no payload; status 760
     * carries the reboot and mesh-change counters.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = 0x2f7;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = 0x2f8;

    // mesh + device name
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_GET = 0x3c;
    /**
     * Mesh name family. sendCommand60 sends the get and sendMeshName the sets; status 64 is a
     * status byte followed by the UTF-8 name, running to the end of the packet.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET = 0x3d;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_UNACK = 0x3e;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_ACKALL = 0x3f;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_STATUS = 0x40;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_GET = 0x41;
    /**
     * Device name family, laid out like the mesh name codes. sendCommand65 and sendDeviceName send
     * it, and status 69 is decoded the same way as status 64.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET = 0x42;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_UNACK = 0x43;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_ACKALL = 0x44;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_STATUS = 0x45;

    //exit mesh + name + lightness range
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH = 0x30;
    /**
     * Exit mesh. sendExit sends the acknowledged form with the single byte 0x01; status 51 hands
     * one status byte to onDeviceExited.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_UNACK = 0x31;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_ACKALL = 0x32;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_STATUS = 0x33;

    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET = 0x4b;
    /**
     * Lightness range. sendCommand75 sends the get and sendLightnessRange the sets with two
     * shorts; status 79 is decoded into a high and a low short.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET = 0x4c;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK = 0x4d;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL = 0x4e;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS = 0x4f;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH = 0x34;
    /**
     * Delete mesh codes. sendPwdByte sends them with the first four bytes of MeshService.pwd and a
     * type byte; status 55 goes to onDeviceDeleted.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK = 0x35;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL = 0x36;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS = 0x37;

    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT = 0x38;
    /**
     * Reboot codes. sendPwdQuery sends 0x38 with the four MeshService.pwd bytes; status 59 goes to
     * onDeviceRebooted.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_UNACK = 0x39;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_ACKALL = 0x3a;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS = 0x3b;

    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET = 0x59;
    /**
     * Unit name family. sendCommand89 sends the get and sendUnitName the sets; status 93 names one
     * unit.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET = 0x5a;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK = 0x5b;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL = 0x5c;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS = 0x5d;

    // client control  group
    public static final short PL_PROFILE_CORE_OP_CLIENT_IN_MESH = 0x50;
    /**
     * sendPhoneInMesh sends 0x50, and sendQuery sends the channel config get 0x51.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET = 0x51;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD = 0x52;
    /**
     * sendChannelAddDel sends both the channel config add codes and the delete codes below. Status
     * 85 lists 7-byte records, each a channel byte and a 6-byte address.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK = 0x53;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL = 0x54;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS = 0x55;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL = 0x56;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK = 0x57;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL = 0x58;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET = 0x10;
    /**
     * sendCommand16 sends the group get. Status 20 is a 32-byte bitmap covering group ids 0-255
     * for one unit. Status by group id (25) adds or removes one group for the units named in a bit
     * mask.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET_BY_GROUPID = 0x15;
    /**
     * Group set codes; sendGroupSet sends them with 32 bytes followed by a short.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET = 0x11;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_UNACK = 0x12;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_ACKALL = 0x13;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS = 0x14;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS_BY_GROUPID = 0x19;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD = 0x16;
    /**
     * Group add codes. sendGroupChange sends these when enable is true and the delete codes below
     * otherwise.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_UNACK = 0x17;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_ACKALL = 0x18;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE = 0x1a;
    /**
     * When the unacknowledged delete (0x1B) goes to the broadcast address, removeFromGroup also
     * drops the group from cached units straight away.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK = 0x1b;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_ACKALL = 0x1c;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET = 0x46;
    /**
     * Group name family. sendCommand70 sends the get and sendLengthPrefixed the sets; status 74
     * updates GroupNameManagement.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET = 0x47;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK = 0x48;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL = 0x49;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS = 0x4a;

    // astro + timer
    public static final short PL_PROFILE_CORE_OP_ASTRO_GET = 0x4f0;
    /**
     * Astro family. setAstro sends 1265-1267; status 1268 reports an index, a function id, two
     * floats and an interval byte.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET = 0x4f1;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_UNACK = 0x4f2;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL = 0x4f3;
    public static final short PL_PROFILE_CORE_OP_ASTRO_STATUS = 0x4f4;

    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_GET = 0x4f5;
    /**
     * Astro register family. sendByteCommand sends the get (1269) and setAstroRegister the sets;
     * status 1273 lists 11-byte clock records.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET = 0x4f6;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK = 0x4f7;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL = 0x4f8;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_STATUS = 0x4f9;

    /**
     * Fast set; setDynamicFast sends it with one id byte.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_SET = 0x4fa;
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_STATUS = 0x4fb;

    public static final short PL_PROFILE_CORE_OP_CONDITION_GET = 0x483;
    /**
     * Condition family. sendCommand1155 sends the get and sendCondition the sets; dispatchStatus
     * matches status 1159 but does not decode it.
     */
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET = 0x484;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_UNACK = 0x485;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL = 0x486;
    public static final short PL_PROFILE_CORE_OP_CONDITION_STATUS = 0x487;

    /**
     * Condition codes. sendCondition writes IfParameter.type, IfParameter.plIf and the andOr
     * fields as single bytes, so any value used there has to fit in one byte.
     */
    public static final int CONDITION_TYPE_LEVEL 	= 0x01;
    public static final int CONDITION_TYPE_TIME 	= 0x02;

    public static final int CONDITION_IF_NONE = 0x00;
    public static final int CONDITION_IF_SINGLE = 0x01;
    public static final int CONDITION_IF_AND = 0x02;
    public static final int CONDITION_IF_OR = 0x03;

    public static final int CONDITION_BIGGER = 0x1;
    public static final int CONDITION_BIGGER_EQUAL = 0x2;
    public static final int CONDITION_SMALLER = 0x3;
    public static final int CONDITION_SMALLER_EQUAL = 0x4;

    /**
     * Four equals the number of IfParameter entries in a ConditionParameter: two pairs with two
     * conditions each.
     */
    public static final int CONDITION_MAX_NUM = 4;

    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET = 0x540;
    /**
     * Client control target family. setClientControlTarget sends the sets and sendCommand1344 the
     * get; status 1348 carries an id and a 7-byte target.
     */
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET = 0x541;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK = 0x542;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL = 0x543;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS = 0x544;

    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;

    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;

    public static final byte PHONE_DEFUALT_UNIT = 0x00;

    /**
     * Ping TLV types; the same numbers are the cases of dispatchTlv. For example, 2 is a UTF-8
     * device name, 3 a group bitmap per unit and 7 a counted list of group ids per unit.
     */
    public static final byte PING_STATUS_TYPE_BASIC  = 0x00;
    public static final byte PING_STATUS_TYPE_STATUS = 0x01;
    public static final byte PING_STATUS_TYPE_DEVICE_NAME = 0x02;
    public static final byte PING_STATUS_TYPE_GROUP  = 0x03;
    public static final byte PING_STATUS_TYPE_GROUP_NAME_VER = 0x04;
    public static final byte PING_STATUS_TYPE_GROUP_LIST = 0x07;
    public static final byte PING_STATUS_TYPE_RESTORE_STATUS = 8;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS = 9;
    public static final byte PING_STATUS_TYPE_SCENE_TOGGLE_STATUS = 10;
    public static final byte PING_STATUS_TYPE_SENSOR = 0x05;
    public static final byte PING_STATUS_TYPE_UNIT_NAME = 0x06;
    /**
     * Negative TLV types. -3 carries the two counters that dispatchTlv decodes. -1, -2 and any
     * other unlisted type go to onPingStatusVendorHandler when a callback is set, and are only
     * logged otherwise.
     */
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = -2;
    public static final byte PING_STATUS_TYPE_VENDOR = -1;
    public static final byte PING_STATUS_TYPE_DBG = -3;

    /**
     * Control modes for unit, group and channel addressing.
     */
    public static final byte CONTROL_MODE_UNIT = 0x0;
    public static final byte CONTROL_MODE_GROUP = 0x01;
    public static final byte CONTROL_MODE_CHANNEL = 0x02;

    public static final byte CONFIG_UNIT = 0x00;

    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL = 0x00; // 全时
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC = 0x01; // 静默时间
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY = 0x02; // 日间
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 0x03; // 夜间

	/**
	 * Day/night family. setDynamicDayNight sends six shorts and sendCommand1276 the get; status
	 * 1280 is forwarded only when exactly 13 parameter bytes arrive.
	 */
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_GET = 0x4fc;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET = 0x4fd;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK = 0x4fe;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL = 0x4ff;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_STATUS = 0x500;


    /**
     * Gateway IP codes. sendCommand1472, sendCommand1474WithData, sendCommand1475 and
     * sendCommand1477 send 0x5C0, 0x5C2, 0x5C3 and 0x5C5. dispatchStatus forwards responses 0x5C1,
     * 0x5C4 and 0x5C6 once they carry at least 12, 1 and 14 bytes.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO = 0x5c0;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP = 0x5c1;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO = 0x5c2;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP = 0x5c4;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP = 0x5c3;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO = 0x5c5;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x5c6;

    /**
     * These values equal the control type numbers that controlGroups, applyAllControl and
     * applySingleControl take. For example, 2 is a level set read as a 2-byte level, 5 a 4-byte
     * level delta, and 0x0B a toggle that also runs the auto-on check for units that end up on.
     */
    public static final short MULTI_CONTROL_TYPE_LEVEL = 0x02;
    public static final short MULTI_CONTROL_TYPE_ONOFF = 0x00;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE = 0x01;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO = 0x0b;
    public static final short MULTI_CONTROL_TYPE_HSL = 0x04;
    public static final short MULTI_CONTROL_TYPE_LEVEL_DELTA = 0x05;
    public static final short MULTI_CONTROL_TYPE_LEVEL_TOOGLE = 0x06;
    public static final short MULTI_CONTROL_TYPE_CTL = 0x03;
    public static final short MULTI_CONTROL_TYPE_TEMP_DELTA = 0x08;
    public static final short MULTI_CONTROL_TYPE_TEMP_TOOGLE = 0x09;
    public static final short MULTI_CONTROL_TYPE_CTL_TEMPERATURE = 0x07;
    public static final short MULTI_CONTROL_TYPE_SCENE_RECALL = 0x0a;
    public static final short MULTI_CONTROL_TYPE_SCENE_TOGGLE = 0xc;

    //Astro Timer
    public static final byte PL_CLOCK_TYPE_ASTRO = 0;
    public static final byte PL_CLOCK_TYPE_MANUAL = 1;

	private static final String TAG = "MeshFunc";
	/**
	 * Unit 0 and channel 0.
	 */
	public static final byte UNIT0 = (byte) 0;
	public static final byte REMOTE_CHANNEL = (byte) 0;
	/**
	 * Source address types; the same values appear as PacketSource.addrType and as the groupTarget
	 * byte of buildProfilePacket. Types 1 and 3 carry 4 address bytes and types 2 and 4 carry 6.
	 * Types 3 and 4 are followed by a 2-byte uid, which is how handlePacket reads them.
	 */
	public static final byte SOURCE_ADDRESS_NONE = 0;
	public static final byte SOURCE_ADDRESS_VIRTUAL = 1;
	public static final byte SOURCE_ADDRESS_PUBLIC = 2;
	public static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID = 3;
	public static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID = 4;
	/**
	 * 0xFFFF as a short is -1, the same value the local-control code writes into sceneToggle
	 * whenever a unit's state changes.
	 */
	private static final short NO_SCENE_ID = (short)0xFFFF;
	
	//for scene toggle init
	public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;
	
	//specific remote action data
	public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = {0,0,0,0,0,0,0};
	/**
	 * Seven-byte control target blocks, the same size as ScheduleParameter.controlTarget and as
	 * the target in client control target status.
	 */
	public static final byte[] CLIENT_CONTROL_ALL = {(byte)0xFF,(byte)0xFF,0,0,0,0,0};
	
	//for scheduler type
	public static final byte SCHEDULE_TYPE_ONCE = 1;
	/**
	 * Schedule types, as they appear in ScheduleParameter.scheduleType, byte 1 of each 16-byte
	 * record in a schedule list.
	 */
	public static final byte SCHEDULE_TYPE_REPEAT_MONTH = 2;
	public static final byte SCHEDULE_TYPE_REPEAT_WEEK = 3;
	public static final byte SCHEDULE_TYPE_REPEAT_DAY = 4;
	
	//for time sync
	public static final byte TIME_SYNC_TYPE_NONE = 0;
	/**
	 * Sync types, written as byte 1 of setTimeSync's payload.
	 */
	public static final byte TIME_SYNC_TYPE_PERIOD = 1;
	public static final byte TIME_SYNC_TYPE_SCHEDULE = 2;
	
	//for sensor channel and property
	public static final byte SENSOR_CHANNEL = (byte)0xFF;
	/**
	 * Sensor properties 1 and 2. parseUnitInfo registers both on unit 0, and handleSensorData
	 * reports only entries of these two types.
	 */
	public static final byte SENSOR_PROPERTY_MOTION = 0x01;
	public static final byte SENSOR_PROPERTY_LUMINANCE = 0x02;
	
	/** Packet source: unit, address type and address. */
	public static final class PacketSource {
		/**
		 * Unit index taken from the packet; the status handlers use it to pick the unitInfoList
		 * entry a status applies to.
		 */
		byte unit;
		/**
		 * One of the SOURCE_ADDRESS_* values. dispatchStatus looks the device up by virtual
		 * address for 1 and 3 and by MAC for 2 and 4.
		 */
		byte addrType;
		/**
		 * Sized for the longer address; the 4-byte types fill only the first four bytes of a
		 * freshly created array.
		 */
		byte[] addr = new byte[6];
		
		/**
		 * Writes the three fields to the debug log.
		 */
		private void print(){//print element out
			PlLog.d(MeshFunc.TAG, "PacketSource unit:" + unit + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addr));
		}
	}
	
	/**
	 * Opcodes whose unsigned value is at least 0x8000 count as vendor codes. dispatchStatus,
	 * handlePacket and handleGroupMessage hand them to onVendorDataReceived. sendVendor and
	 * sendShiftedCommand move a vendor number into that range by subtracting 0x8000.
	 */
	public static final short PL_PROFILE_CORE_OP_VENDOR_START            = (short)0x8000 /* Vendor */;
	
	/**
	 * Scene register get and status. sendQueryInt sends the get; status 769 is a status byte plus
	 * a 32-byte bitmap of stored scene ids.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET        = (short)0x0300;
	public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS     = (short)0x0301;
	/**
	 * Scene store codes, sent by sendSceneChange when enable is true. Status 773 reports a status
	 * byte and a scene index.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE               = (short)0x0302;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_UNACK         = (short)0x0303;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL        = (short)0x0304;
	public static final short PL_PROFILE_CORE_OP_SCENE_STORE_STATUS        = (short)0x0305;
	/**
	 * Scene delete codes, sent by sendSceneChange when enable is false, with a one-byte payload.
	 * Status 777 is decoded the same way as store status.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE              = (short)0x0306;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK        = (short)0x0307;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL       = (short)0x0308;
	public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS       = (short)0x0309;
	public static final short PL_PROFILE_CORE_OP_SCENE_GET                 = (short)0x030A;
	/**
	 * Recall (779/780) and recall-auto (783/784) are copied into the cache as control type 10,
	 * which only reports the first parameter byte as the scene id. Status 782 also updates the
	 * cached unit state.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL              = (short)0x030B;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK        = (short)0x030C;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL       = (short)0x030D;
	public static final short PL_PROFILE_CORE_OP_SCENE_STATUS              = (short)0x030E;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO         = (short)0x030F;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK   = (short)0x0310;
	public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL  = (short)0x0311;
	/**
	 * Toggle and toggle-auto codes, sent by sendSceneToggle. Their acknowledged and unacknowledged
	 * forms (791/792/794/795) are handled as control type 12.
	 */
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE				= (short)0x0317;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK        = (short)0x0318;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL       = (short)0x0319;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO         = (short)0x031A;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK   = (short)0x031B;
	public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL  = (short)0x031C;
	
	/**
	 * Sensor setting family. sendCommand1104 sends the get with one byte and sendSensorConfig the
	 * sets. Status 1108 carries a sensor id, on/off, sensitivity and an optional 16-byte cadence.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_GET	       = (short)0x0450;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET        = (short)0x0451;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_UNACK  = (short)0x0452;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_ACKALL = (short)0x0453;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_STATUS     = (short)0x0454;
	
	/**
	 * Sensor on/off set; sendSensorOnoff sends it as a property byte and an enable byte.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET        = (short)0x0455;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_UNACK  = (short)0x0456;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_ACKALL = (short)0x0457;
	
	/**
	 * Sensitivity set; sendSensorSensitivity sends it as a property byte and a short.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET        = (short)0x0458;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_UNACK  = (short)0x0459;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_ACKALL = (short)0x045A;
	
	/**
	 * Cadence set; sendSensorCadence sends it as a 17-byte payload.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET        = (short)0x0480;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK  = (short)0x0481;
	public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL = (short)0x0482;
	
	/**
	 * Sensor data. sendCommand1115 sends the get with one interval byte. Status 1116 is a chain of
	 * length, type and value entries that handleSensorData walks.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET           = (short)0x045B;
	public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS        = (short)0x045C;
	/**
	 * Motion step settings, sent by sendMotionStepGet and sendMotionStepSetting. Status 1121 needs
	 * 20 parameter bytes.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET        = (short)0x045D;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET        = (short)0x045E;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK  = (short)0x045F;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL = (short)0x0460;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS     = (short)0x0461;
	
	/**
	 * Lux settings. sendCommand1122 sends the get and sendLuxSetting the sets; status 1126 needs 6
	 * parameter bytes.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET        = (short)0x0462;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET        = (short)0x0463;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK  = (short)0x0464;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL = (short)0x0465;
	public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS     = (short)0x0466;
	
	/**
	 * Active limit. sendCommand1127 sends the get and sendSensorActiveLimit the sets; status 1131
	 * must be exactly 132 parameter bytes.
	 */
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET        = (short)0x0467;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET        = (short)0x0468;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK  = (short)0x0469;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL = (short)0x046A;
	public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS     = (short)0x046B;
	
	/**
	 * On/off status (836): one on/off byte, optionally followed by a function id and that
	 * function's values.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS             = (short)0x0344;
	/**
	 * Toggle codes. The acknowledged and unacknowledged forms of toggle (837/838),
	 * toggle-with-auto (843/844) and toggle-off-auto (846/847) flip cached on/off flags as control
	 * type 1. In the group path of handlePacket, 843/844 use control type 0x0B instead.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE             = (short)0x0345;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK       = (short)0x0346;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL      = (short)0x0347;
	/**
	 * Set-with-auto codes. sendOnOffSetWithAuto sends them when isAuto is true. An incoming group
	 * "on" of this kind is first offered to onAutoOnCheckDynamic.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO      = (short)0x0348;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK = (short)0x0349;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL = (short)0x034A;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO      = (short)0x034B;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK = (short)0x034C;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_ACKALL = (short)0x034D;
	
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO      = (short)0x034E;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK = (short)0x034F;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_ACKALL = (short)0x0350;
	
	/**
	 * Default transition time family. sendOnOffTransTimeGet and sendOnOffTransTimeSet send it;
	 * status 853 reports a status byte and a 4-byte time.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET      = (short)0x0351;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET      = (short)0x0352;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK = (short)0x0353;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL = (short)0x0354;
	public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS   = (short)0x0355;
	
	/**
	 * Schedule get and set. sendCommand1216 sends the get. setScheduleOnoff and addSchedule both
	 * use the set codes, with 2-byte and 17-byte payloads. Status 1223 is a single byte.
	 */
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET      = (short)0x04C0;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET      = (short)0x04C1;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK = (short)0x04C2;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL = (short)0x04C3;
	/**
	 * Schedule delete codes; sendOneByteSetting sends them with one byte.
	 */
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL      = (short)0x04C4;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK = (short)0x04C5;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL = (short)0x04C6;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS   = (short)0x04C7;
	/**
	 * Schedule lists 1224 and 1225 each hold ten 16-byte records. onScheduleList receives 0 for
	 * the first code and 1 for the second.
	 */
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST     = (short)0x04C8;
	public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2     = (short)0x04C9;
	
	/**
	 * Time family. sendCommand1168 sends the get and setTime the sets. Status 1172 is either one
	 * status byte or at least nine bytes of date and time.
	 */
	public static final short PL_PROFILE_CORE_OP_TIME_GET                   = (short)0x0490;
	public static final short PL_PROFILE_CORE_OP_TIME_SET                   = (short)0x0491;
	public static final short PL_PROFILE_CORE_OP_TIME_SET_UNACK             = (short)0x0492;
	public static final short PL_PROFILE_CORE_OP_TIME_SET_ACKALL            = (short)0x0493;
	public static final short PL_PROFILE_CORE_OP_TIME_STATUS                = (short)0x0494;
	/**
	 * Time sync setting codes; setTimeSync sends them with a 7-byte payload.
	 */
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_GET      = (short)0x0495;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET      = (short)0x0496;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_UNACK = (short)0x0497;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_ACKALL = (short)0x0498;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_STATUS   = (short)0x0499;
	/**
	 * Time sync and its get, listed alongside the setting codes.
	 */
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC                  = (short)0x049A;
	public static final short PL_PROFILE_CORE_OP_TIME_SYNC_GET              = (short)0x049B;
	
	//--------------------------------------------------------------------	
	// Functional IDs and Bitmasks
	//--------------------------------------------------------------------
	public static final int PL_PROFILE_FUNCTION_ID_INVALID             = 0;
	/**
	 * Function ids. The parsers treat 2 as on/off with 1 value byte, 3 as level with 2, and 4
	 * (CTL) and 5 (HSL) with 6 each, per functionDataLen. Function 1 is what the config commands
	 * pass as their mode.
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
	 * Created when the class loads; getInstance returns this one object.
	 */
	private static MeshFunc instance = new MeshFunc();
	/** @return MeshFunc singleton instance.*/
	public static MeshFunc getInstance(){
		return instance;
	}
	
	/** @return short bit mask with bit set for each id. */
	public static short toBitmask(ArrayList<Integer> ids){
		// Sets bit n for each id n; for example ids [0, 3] give 0b1001 = 9. The compound
		// assignment narrows the result to a short, so only bits 0-15 survive.
		short bitmask = 0;
		for(int i=0;i<ids.size();i++){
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
		// Sends opcode 0 on the given function id with an empty payload. When isMulticast is true,
		// sendProfileData takes its broadcast path: toAddr is not used there, and sourceset_id
		// becomes the packet's reference byte.
		sendProfileData(toAddr, function, (short)0, null, 0, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 2 without payload on config profile to
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param isMulticast: if true, it is multicast.
	 * @param sourceset_id: source set id to relay back.
	 */
	public final void sendTyped(byte[] toAddr, boolean isMulticast, byte sourceset_id) {
		// Sends opcode 2 (ping) on function 1 with an empty payload. Replies come back as status 3
		// or 4 and are parsed by processPingResponse or processPingTlvs.
		sendProfileData(toAddr, (short)PL_PROFILE_FUNCTION_ID_CONFIG, (short)2, null, 0, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 5 without payload on config profile to
	 * @param toAddr: send destination.
	 */
	public final void sendSimple(byte[] toAddr) {
		// Sends opcode 5 on function 1, point-to-point, with an empty payload. Its reply, status
		// 6, goes to processLowPowerTlvs.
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
		// Seven payload bytes: byte 0 is the address argument, bytes 1-4 the onoff int, and bytes
		// 5-6 the transition time cut to a short. The local copying below reads only byte 0, so
		// that byte decides the cached on/off state.
		byte[] data = new byte[5+2];
		data[0] = address;
		Util.int2byte(onoff, data, 1);
		Util.short2byte((short)transtime, data, 5);
		
		//transfer to opcode.
		short opcode = 0;
		// isAuto selects the set-with-auto opcodes 0x348-0x34A; otherwise the plain on/off set
		// codes are used.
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
			// 834, 833 and 835 are PL_PROFILE_CORE_OP_ONOFF_SET_UNACK, _SET and _SET_ACKALL
			// written in decimal.
			if(0 == ackMode){
				opcode = (short)834;
			}else if(1 == ackMode){
				opcode = (short)833;
			}else if(2 == ackMode){
				opcode = (short)835;
			}else{
				return;
			}
		}
		
		// The packet is sent first. The cached state below is then updated straight away, without
		// waiting for any status from the device.
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
		
		//send data to device and do group local control
		if(isMulticast){//multicast
			// For an auto "on" sent to a group, the callback can claim the command. If
			// onAutoOnCheckDynamic returns true, no cached group state is changed here.
			if(isAuto && (1 == address)){//on with auto mode, let the callback decide first
				if(MeshService.getInstance().mCallback != null){
					byte[] checkData = new byte[data.length];
					checkData[0] = sourceset_id;
					boolean isHandled = MeshService.getInstance().mCallback.onAutoOnCheckDynamic(2, checkData);
					if(isHandled == true){
						return;
					}
				}
			}
			// The group id is sourceset_id masked to 0-255, so a negative byte still matches the
			// Integer values stored in groupList.
			List<Integer> targets = new ArrayList<Integer>();
			targets.add(sourceset_id&0xFF);
			controlGroups(targets, (short)0, data);
		}else{//single or all.
			// A 4-byte destination equal to MeshService.broadcast_addr means all cached devices.
			// mode is passed on as the unit bit mask that applyAllControl tests.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)0, data);
			}else{//single
				// A destination missing from MeshService's list leaves the cache untouched. Unlike
				// the toggle, level and CTL senders, this single-device update runs for every ack
				// mode.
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
		// ackMode 0, 1 or 2 selects toggle unack, ack or ack-all; no payload is sent.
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
		sendProfileData(toAddr, mode, opcode, null, 0, isMulticast, sourceset_id);
		//send data to device and do group local control
		if(isMulticast){//multicast
			List<Integer> targets = new ArrayList<Integer>();
			targets.add(sourceset_id&0xFF);
			// Control type 1 flips the on/off flag of each cached unit that belongs to the group.
			controlGroups(targets, (short)1, null);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				// For the broadcast address, flips the on/off flag of the units selected by mode
				// on every cached device.
				applyAllControl(mode, (short)1, null);
			}else{//single
				// For a single device, the cached flag is flipped here only when ackMode is 0;
				// with 1 or 2 it is not changed here.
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
		// Sends the default transition time get with an empty payload. The 4- or 6-byte length of
		// toAddr decides the source address form in sendProfileData, and the reply, status 853,
		// reaches onLightDefaultTransitionTimeChanged.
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
		// Four-byte payload holding the transition time int.
		byte[] data = new byte[4];
		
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
		
		// No cached state is changed for this command.
		sendProfileData(toAddr, mode, opcode, data, data.length, isMulticast, sourceset_id);
	}
	/**
	 * Send opcode 854 without payload, always unicast.
	 * @param toAddr: send destination.
	 */
	public final void sendOnOffTransTimeStatus(byte[] toAddr, short mode, boolean isMulticast, int sourceset_id) {
		// 854 is 0x356, PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET. Its reply, status 858, is
		// decoded alongside case 79 into two shorts.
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
		// Payload: short1 at bytes 0-1 and short2 at bytes 2-3, both written by Util.short2byte.
		byte[] data = new byte[4];
		
		Util.short2byte(short1, data, 0);
		Util.short2byte(short2, data, 2);
		
		//transfer to opcode.
		short opcode = 0;
		// 856, 855 and 857 are the on/off level range set codes 0x358, 0x357 and 0x359.
		if(0 == ackMode){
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
		// 864 is 0x360, the level get; its reply is status 868.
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
	public final void sendLevelSet(byte[] toAddr, short mode, short sched_id, int time, 
			int bright_and_trans_time, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Eight bytes: sched_id at 0-1, time at 2-5, and the low 16 bits of bright_and_trans_time
		// at 6-7. Local control type 2 reads bytes 0-1 as the level, so sched_id is what the cache
		// takes as the new level.
		byte[] data = new byte[4+4];
		
		Util.short2byte(sched_id, data, 0);
		Util.int2byte(time, data, 2);
		Util.short2byte((short)bright_and_trans_time, data, 6);
		
		//transfer to opcode.
		short opcode = 0;
		// 866, 865 and 867 are level set unack, ack and ack-all (0x362, 0x361, 0x363).
		if(0 == ackMode){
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
			// Type 2 sets the level, CTL lightness and HSL lightness of each unit in the group to
			// the first short. A level of 0 only turns units off and keeps their last non-zero
			// level.
			controlGroups(targets, (short)2, data);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)2, data);
			}else{//single
				// As with the toggle, a single device's cache is updated here only for the
				// unacknowledged send.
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
	public final void sendLevelDelta(byte[] toAddr, short mode, int unixtime, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Four-byte signed step. Nothing is copied into the cache here, although the same code
		// heard from the network is handled as control type 5.
		byte[] data = new byte[4];
		
		Util.int2byte(unixtime, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		// 870, 869 and 871 are the level delta codes 0x366, 0x365 and 0x367.
		if(0 == ackMode){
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
		// Sends a four-byte value with the level toggle codes 872-874 (0x368-0x36A).
		byte[] data = new byte[4];
		
		Util.int2byte(unixtime, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		if(0 == ackMode){
			opcode = (short)873;
		}else if(1 == ackMode){
			opcode = (short)872;
		}else if(2 == ackMode){
			opcode = (short)874;
		}else{
			return;
		}
		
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
	public final void sendLevelOnlySet(byte[] toAddr, short mode, short value, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Two-byte payload holding value.
		byte[] data = new byte[2];
		
		Util.short2byte(value, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		// 909, 908 and 910 are the level-only codes 0x38D, 0x38C and 0x38E.
		if(0 == ackMode){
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
		// 912 is 0x390, the CTL get; its reply is status 916.
		sendProfileData(toAddr, mode, (short)912, null, 0, false, (byte)0);
	}
	
	/**
	 * Send set data (opcodes 913-915) and do local control.
	 * @param toAddr: send destination, if multicast, it is group index.
	 * @param mode: mode for profile, such onoff, level, ctl.
	 * @param ackMode: ack mode, 0:none, 1:ack, 2:ackall.
	 * @param isMulticast: if true, it is multicast.
	 */
	public final void sendCtlSet(byte[] toAddr, short mode, short enabled, short auto_level, short auto_duration, 
			int auto_last_on, int auto_last_off, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Twelve bytes: enabled at 0-1, auto_level at 2-3, auto_duration at 4-5, auto_last_on at
		// 6-9, and auto_last_off cut to a short at 10-11.
		byte[] data = new byte[2+2+2+4+2];
		
		// Control type 3 reads bytes 0-1, 2-3 and 4-5 as lightness, temperature and delta UV. So
		// enabled, auto_level and auto_duration are what the cache takes as those three values.
		Util.short2byte(enabled, data, 0);
		Util.short2byte(auto_level, data, 2);
		Util.short2byte(auto_duration, data, 4);
		Util.int2byte(auto_last_on, data, 6);
		Util.short2byte((short)auto_last_off, data, 10);
		
		//transfer to opcode.
		short opcode = 0;
		// 914, 913 and 915 are CTL set unack, ack and ack-all (0x392, 0x391, 0x393).
		if(0 == ackMode){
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
			// Type 3 changes only units whose functionId is 4 or 5, and sets those units to 4.
			controlGroups(targets, (short)3, data);
		}else{//single or all.
			if(toAddr != null && toAddr.length == 4 && Util.byte_equal(toAddr, MeshService.broadcast_addr, 0, 4)){//all
				applyAllControl(mode, (short)3, data);
			}else{//single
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
	public final void sendCtlTemperatureSet(byte[] toAddr, short mode, short value, byte ackMode, boolean isMulticast, byte sourceset_id) {
		// Two-byte temperature; nothing is copied into the cache for it.
		byte[] data = new byte[2];
		
		Util.short2byte(value, data, 0);
		
		//transfer to opcode.
		short opcode = 0;
		// 924, 923 and 925 are the temperature set codes 0x39C, 0x39B and 0x39D.
		if(0 == ackMode){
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


	/**
	 * Holds exactly two condition pairs and the andOr byte that joins them. andOr defaults to 0.
	 * sendCondition sends nothing unless both pairs are present.
	 */
	public static class ConditionParameter {
		/**
		 * Both slots start as null. sendCondition reads pair[0] and pair[1] and their if0 and if1
		 * fields, so callers must fill both.
		 */
		public IfPairParameter [] pair = new IfPairParameter[2];
		/**
		 * Written as the final byte of sendCondition's payload, after the two 9-byte pairs.
		 */
		public byte andOr;
		public ConditionParameter () {
			andOr = 0;
		}
	}

	/**
	 * Sends a 4-byte value with the temperature delta codes. appendNetAddr goes into bytes 1-2 of
	 * the header, reliable selects the broadcast path, and seq then becomes the reference byte.
	 * Nothing is copied into the cache.
	 */
	public final void sendTemperatureDelta (byte[] addr, short appendNetAddr, int arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [4];
		Util.int2byte(arg0, packetData, 0);
		int command;
		// pri 0, 1 and 2 pick the command variant; any other value sends nothing
		if (0 == pri)
			command = 0x39f;
		else if (1 == pri)
			command = 0x39e;
		else if (2 == pri)
			command = 0x3a0;
		else
			return;
		// The payload length is passed as 4, matching packetData.
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, reliable, seq);
	}
	
	/**
	 * Sends a 2-byte value with the temperature toggle codes 0x3A7-0x3A9; nothing is copied into
	 * the cache.
	 */
	public final void sendTemperatureToggle (byte[] addr, short appendNetAddr, short arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		Util.short2byte(arg0, packetData, 0);
		int command;
		if (0 == pri)
			command = 0x3a8;
		else if (1 == pri)
			command = 0x3a7;
		else if (2 == pri)
			command = 0x3a9;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)2, reliable, seq);
	}
	
	/**
	 * Six bytes: arg0, arg1 and arg2, in the order control type 4 reads them as lightness, hue and
	 * saturation.
	 */
	public final void sendHslSet (byte[] addr, short appendNetAddr, short arg0, short arg1, short arg2, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [6];
		Util.short2byte(arg0, packetData, 0);
		Util.short2byte(arg1, packetData, 2);
		Util.short2byte(arg2, packetData, 4);
		int command;
		if (0 == pri) {
			command = 0x3d2;
		} else if (1 == pri)
			command = 0x3d1;
		else if (2 == pri)
			command = 0x3d3;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)6, reliable, seq);
		// After sending, the cache is updated: reliable treats seq as a group id, a broadcast
		// destination updates all devices, and otherwise only pri 0 updates the single device.
		if (reliable) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(seq & 0xff);
			controlGroups(list, (short)4, packetData);
		} else if (null != addr && addr.length == 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4)) {
			// appendNetAddr also serves here as the unit mask.
			applyAllControl(appendNetAddr, (short)4, packetData);
		} else if (0 == pri) {
			// A device not in the cached list is skipped.
			DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(addr);
			if (null != deviceBean) {
				applySingleControl(deviceBean.btAddrStr, appendNetAddr, (short)4, packetData);
			}
		}
	}
	
	/**
	 * Sends a 4-byte value with the hue delta codes 0x3DE-0x3E0, point-to-point with reference 0.
	 */
	public final void sendIntModeQuiet (byte[] addr, short appendNetAddr, int arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [4];
		Util.int2byte(arg0, packetData, 0);
		int command;
		if (0 == pri)
			command = 0x3df;
		else if (1 == pri)
			command = 0x3de;
		else if (2 == pri)
			command = 0x3e0;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, false, (byte)0);
	}
	
	/**
	 * Sends a 2-byte value with the hue toggle codes 0x3E7-0x3E9, point-to-point.
	 */
	public final void sendShortModeQuiet (byte[] addr, short appendNetAddr, short arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		Util.short2byte(arg0, packetData, 0);
		int command;
		if (0 == pri)
			command = 0x3e8;
		else if (1 == pri)
			command = 0x3e7;
		else if (2 == pri)
			command = 0x3e9;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)2, false, (byte)0);
	}
	
	/**
	 * Sends a 4-byte value with the saturation delta codes 0x3E4-0x3E6, point-to-point.
	 */
	public final void sendIntModeAlt (byte[] addr, short appendNetAddr, int arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [4];
		Util.int2byte(arg0, packetData, 0);
		int command;
		if (0 == pri)
			command = 0x3e5;
		else if (1 == pri)
			command = 0x3e4;
		else if (2 == pri)
			command = 0x3e6;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, false, (byte)0);
	}
	
	/**
	 * Sends a 2-byte value with the saturation toggle codes 0x3EA-0x3EC, point-to-point.
	 */
	public final void sendShortModeAlt (byte[] addr, short appendNetAddr, short arg0, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		Util.short2byte(arg0, packetData, 0);
		int command;
		if (0 == pri)
			command = 0x3eb;
		else if (1 == pri)
			command = 0x3ea;
		else if (2 == pri)
			command = 0x3ec;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)2, false, (byte)0);
	}
	
	/**
	 * 75 is 0x4B, the lightness range get, sent point-to-point with no payload; its reply is
	 * status 79.
	 */
	public final void sendCommand75 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)75, null, (short)0, false, (byte)0);
	}

	/**
	 * arg0 goes at bytes 0-1 and arg1 at 2-3, the same positions status 79 reads as hRange and
	 * lRange.
	 */
	public final void sendLightnessRange (byte[] addr, short appendNetAddr, short arg0, short arg1, byte pri, boolean reliable, int seq) {
		byte [] packetData = new byte [4];
		Util.short2byte(arg0, packetData, 0);
		Util.short2byte(arg1, packetData, 2);
		int command;
		if (0 == pri)
			command = 0x4d;
		else if (1 == pri)
			command = 0x4c;
		else if (2 == pri)
			command = 0x4e;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, reliable, seq);		
	}
	
	/**
	 * Sends 0x50 with arg0 cut to a 2-byte payload.
	 */
	public final void sendPhoneInMesh (byte[] addr, short appendNetAddr, int arg0, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		Util.short2byte((short) arg0, packetData, 0);
		sendProfileData(addr, appendNetAddr, (short)0x50, packetData, (short)2, reliable, seq);
	}
	
	/**
	 * Sends 0x51 on function 1. Here appendNetAddr is the 2-byte payload rather than the header
	 * short, which is fixed at 1.
	 */
	public final void sendQuery (byte[] addr, short appendNetAddr, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		Util.short2byte(appendNetAddr, packetData, 0);
		sendProfileData(addr, (short)1, (short)0x51, packetData, (short)2, reliable, seq);
	}
	
	/**
	 * Nine bytes: appendNetAddr at 0-1, minAppendNetAddr at 2, and the six bytes of addr1 at 3-8;
	 * addr1 must hold at least six bytes. The header short is fixed at 1.
	 */
	public final void sendChannelAddDel (byte[] addr, short appendNetAddr, byte minAppendNetAddr, byte[] addr1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		byte [] packetData = new byte [9];
		Util.short2byte(appendNetAddr, packetData, 0);
		packetData[2] = minAppendNetAddr;
		// the 6-byte address is stored in reverse order
		for (int i = 0; i<6; i++)
			packetData[i+3] = addr1[6-1-i];
		// enable selects the add codes (0x52-0x54); otherwise the delete codes (0x56-0x58) are
		// used.
		if (enable) {
			if (0 == pri)
				command = 0x53;
			else if (1 == pri)
				command = 0x52;
			else if (2 == pri)
				command = 0x54;
			else
				return;
		} else {
			if (0 == pri)
				command = 0x57;
			else if (1 == pri)
				command = 0x56;
			else if (2 == pri)
				command = 0x58;
			else
				return;
		}
		sendProfileData(addr, (short)1, (short)command, packetData, (short)9, reliable, seq);
	}

	/**
	 * Acknowledged exit (0x30) on function 1, point-to-point, with the payload 0x01.
	 */
	public final void sendExit (byte[] addr) {
		byte [] packetData = new byte [1];
		packetData[0] = 0x01;
		sendProfileData(addr, (short)1, (short)0x30, packetData, (short)1, false, (byte)0);
	}
	
	/**
	 * Five bytes: the first four of MeshService.pwd, then pwdType. Sent with the delete mesh codes
	 * 0x34-0x36.
	 */
	public final void sendPwdByte (byte[] addr, byte pwdType, byte pri) {
		int command;
		byte [] packetData = new byte [5];
		// MeshService.pwd must hold at least four bytes, or System.arraycopy throws.
		System.arraycopy(MeshService.pwd, 0, packetData, 0, 4);
		packetData[4] = pwdType;
		if (0 == pri)
			command = 0x35;
		else if (1 == pri)
			command = 0x34;
		else if (2 == pri)
			command = 0x36;
		else
			return;
		sendProfileData(addr, (short)1, (short)command, packetData, (short)5, false, (byte)0);
	}
	
	/**
	 * Sends the four MeshService.pwd bytes with 0x38, the acknowledged reboot.
	 */
	public final void sendPwdQuery (byte[] addr) {
		byte [] packetData = new byte [4];
		System.arraycopy(MeshService.pwd, 0, packetData, 0, 4);
		sendProfileData(addr, (short)1, (short)0x38, packetData, (short)4, false, (byte)0);
	}
	
	/**
	 * A null data sends an empty payload.
	 */
	public final void sendVendor (byte[] addr, short appendNetAddr, short value, byte [] data, boolean reliable, int reliableBits) {
		PlLog.d("MeshFunc", "vendorSend " + Util.byte2HexStr(data));
		// vendor commands are moved into the upper half of the command range
		if (null == data) {
			// For example, value 5 gives (short)(5 - 32768), which as an unsigned opcode is
			// 0x8005.
			sendProfileData(addr, appendNetAddr, (short)(value - 32768), null, (short)0, reliable, reliableBits);
		} else {
			sendProfileData(addr, appendNetAddr, (short)(value - 32768), data, (short)data.length, reliable, reliableBits);
		}
	}
	
	/**
	 * Store (enable true) sends seven bytes: pairType, arg0 as an int and arg1 as a short. Delete
	 * sends only pairType, because length stays at 1.
	 */
	public final void sendSceneChange (byte[] addr, short appendNetAddr, byte pairType, int arg0, short arg1, boolean enable, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		short length = 1;
		if (enable) {
			if (0 == pri)
				command = 0x303;
			else if (1 == pri)
				command = 0x302;
			else if (2 == pri)
				command = 0x304;
			else
				return;
			Util.int2byte(arg0, packetData, 1);
			Util.short2byte(arg1, packetData, 5);
			length = 7;
		} else {
			if (0 == pri)
				command = 0x307;
			else if (1 == pri)
				command = 0x306;
			else if (2 == pri)
				command = 0x308;
			else
				return;
		}
		sendProfileData(addr, appendNetAddr, (short)command, packetData, length, reliable, seq);
	}
	
	/**
	 * Sends 0x300, the scene register get, with an empty payload; its reply is status 769.
	 */
	public final void sendQueryInt (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x300, null, (short)0, reliable, seq);
	}
	
	/**
	 * Seven bytes: pairType, arg0 as an int at 1-4, and arg1 cut to a short at 5-6. enable selects
	 * recall-auto (0x30F-0x311); otherwise plain recall (0x30B-0x30D) is used.
	 */
	public final void sendSceneRecall (byte[] addr, short appendNetAddr, byte pairType, int arg0, int arg1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		Util.int2byte(arg0, packetData, 1);
		Util.short2byte((short)arg1, packetData, 5);
		if (enable) {
			if (0 == pri)
				command = 0x310;
			else if (1 == pri)
				command = 0x30f;
			else if (2 == pri)
				command = 0x311;
			else
				return;
		} else {
			if (0 == pri)
				command = 0x30c;
			else if (1 == pri)
				command = 0x30b;
			else if (2 == pri)
				command = 0x30d;
			else
				return;
		}
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)7, reliable, seq);
		// The cache update uses control type 10, which only reports packetData[0], the pairType
		// byte, to onSceneRecallStatus as the recalled scene.
		if (reliable) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(seq & 0xff);
			controlGroups(list, (short)10, packetData);
		} else if (null != addr && addr.length == 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4)) {
			applyAllControl(appendNetAddr, (short)10, packetData);
		} else if (0 == pri) {
			DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(addr);
			if (null != deviceBean) {
				applySingleControl(deviceBean.btAddrStr, appendNetAddr, (short)10, packetData);
			}
		}
	}
	
	/**
	 * Same seven-byte layout as sendSceneRecall. enable selects toggle-auto (0x31A-0x31C);
	 * otherwise toggle (0x317-0x319). Nothing is copied into the cache.
	 */
	public final void sendSceneToggle (byte[] addr, short appendNetAddr, byte pairType, int arg0, int arg1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		Util.int2byte(arg0, packetData, 1);
		Util.short2byte((short)arg1, packetData, 5);
		if (enable) {
			if (0 == pri)
				command = 0x31b;
			else if (1 == pri)
				command = 0x31a;
			else if (2 == pri)
				command = 0x31c;
			else
				return;
		} else {
			if (0 == pri)
				command = 0x318;
			else if (1 == pri)
				command = 0x317;
			else if (2 == pri)
				command = 0x319;
			else
				return;
		}
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)7, reliable, seq);
	}
	
	/**
	 * Sends 0x3C, the mesh name get; its reply is status 64.
	 */
	public final void sendCommand60 (byte[] addr) {
		sendProfileData(addr, (short)1, (short)0x3c, null, (short)0, false, (byte)0);
	}
	
	/**
	 * data is sent as given and must be non-null, because its length is read.
	 */
	public final void sendMeshName (byte[] addr, byte [] data, byte pri, boolean reliable, int seq) {
		int command;
		if (0 == pri)
			command = 0x3e;
		else if (1 == pri)
			command = 0x3d;
		else if (2 == pri)
			command = 0x3f;
		else
			return;
		sendProfileData(addr, (short)1, (short)command, data, (short)data.length, reliable, seq);
	}
	
	/**
	 * Sends 0x46, the group name get, with arg0 as the single payload byte; its reply is status
	 * 74.
	 */
	public final void sendCommand70 (byte[] addr, byte arg0) {
		byte [] packetData = new byte [1];
		packetData[0] = arg0;
		sendProfileData(addr, (short)1, (short)0x46, packetData, (short)1, false, (byte)0);
	}
	
	/**
	 * Payload: arg0, arg1 as a short, the length of arg2 as one byte, then arg2 itself, for 4 +
	 * arg2.length bytes in all, sent with the group name set codes.
	 */
	public final void sendLengthPrefixed (byte[] addr, byte arg0, short arg1, byte [] arg2, byte pri) {
		byte [] packetData = new byte [4 + arg2.length];
		int command;
		if (0 == pri)
			command = 0x48;
		else if (1 == pri)
			command = 0x47;
		else if (2 == pri)
			command = 0x49;
		else
			return;

		packetData [0] = arg0;
		Util.short2byte(arg1, packetData, 1);
		System.arraycopy(arg2, 0, packetData, 4, arg2.length);
		// The length byte holds the low 8 bits of arg2.length; for example, a 5-byte name gives a
		// 9-byte payload.
		packetData[3] = (byte) arg2.length;

		// With a 4-byte destination, arg2 can be at most 185 bytes (183 with a 6-byte one);
		// anything longer makes buildProfilePacket return 0, and nothing is sent.
		sendProfileData(addr, (short)1, (short)command, packetData, (short)packetData.length, false, (byte)0);
	}
	
	/**
	 * Sends 0x41, the device name get; its reply is status 69.
	 */
	public final void sendCommand65 (byte[] addr) {
		sendProfileData(addr, (short)1, (short)0x41, null, (short)0, false, (byte)0);
	}
	
	/**
	 * data must be non-null.
	 */
	public final void sendDeviceName (byte[] addr, byte [] data, byte pri, boolean reliable, int seq) {
		int command;
		if (0 == pri)
			command = 0x43;
		else if (1 == pri)
			command = 0x42;
		else if (2 == pri)
			command = 0x44;
		else
			return;
		sendProfileData(addr,   (short)1, (short)command, data, (short)data.length, reliable, seq);
	}

	/**
	 * Sends 0x59, the unit name get, with arg0 as the one payload byte; its reply is status 93.
	 */
	public final void sendCommand89 (byte[] addr, byte arg0) {
		byte [] packetData = new byte [1];
		packetData[0] = arg0;
		sendProfileData(addr,   (short)1, (short)0x59, packetData, (short)1, false, (byte)0);
	}

	/**
	 * The payload is cmd's low byte followed by data, sent with the unit name set codes.
	 */
	public final void sendUnitName (byte[] addr, int cmd, byte [] data, byte pri, boolean reliable, byte seq) {
		byte [] packetData = new byte [1 + data.length];
		int command;
		packetData [0] = (byte) cmd;
		System.arraycopy(data, 0, packetData, 1, data.length);

		if (0 == pri)
			command = 0x5b;
		else if (1 == pri)
			command = 0x5a;
		else if (2 == pri)
			command = 0x5c;
		else
			return;

		sendProfileData(addr,   (short)1, (short)command, packetData, (short)packetData.length, reliable, seq);
	}
	
	/**
	 * Sends 0x10, the group get, with groupId as the payload; its reply, status 20, is a 32-byte
	 * bitmap.
	 */
	public final void sendCommand16 (byte[] addr, byte groupId) {
		byte [] packetData = new byte [1];
		packetData[0] = groupId;
		sendProfileData(addr,   (short)1, (short)0x10, packetData, (short)1, false, (byte)0);
	}
	
	/**
	 * 34 bytes: the first 32 bytes of passwd, then appendNetAddr as a short; the header short is
	 * fixed at 1. If passwd is shorter than 32 bytes, System.arraycopy throws once pri has passed
	 * its check.
	 */
	public final void sendGroupSet (byte[] addr, short appendNetAddr, byte [] passwd, byte pri) {
		int command;
		byte [] packetData = new byte [34];
		PlLog.d("MeshFunc", "groupSet");

		if (0 == pri)
			command = 0x12;
		else if (1 == pri)
			command = 0x11;
		else if (2 == pri)
			command = 0x13;
		else
			return;
		System.arraycopy(passwd, 0, packetData, 0, 32);
		Util.short2byte(appendNetAddr, packetData, 32);
		sendProfileData(addr,   (short)1, (short)command, packetData, (short)34, false, (byte)0);
	}
	
	/**
	 * Three bytes: operator, then appendNetAddr as a short. removeFromGroup below takes operator
	 * as the group id and appendNetAddr as the unit mask.
	 */
	public final void sendGroupChange (byte[] addr, short appendNetAddr, byte operator, boolean enable, byte pri) {
		int command;
		byte [] packetData = new byte [3];
		PlLog.d("MeshFunc", "groupAddDel " + operator);
		if (enable) {
			if (0 == pri)
				command = 0x17;
			else if (1 == pri)
				command = 0x16;
			else if (2 == pri)
				command = 0x18;
			else
				return;
		} else {
			if (0 == pri)
				command = 0x1b;
			else if (1 == pri)
				command = 0x1a;
			else if (2 == pri)
				command = 0x1c;
			else
				return;
		}
		packetData[0] = operator;
		Util.short2byte(appendNetAddr, packetData, 1);
		sendProfileData(addr,   (short)1, (short)command, packetData, (short)packetData.length, false, (byte)0);
		// The cached group membership changes here only for a broadcast destination with pri 0 and
		// enable false, which is the unacknowledged delete. Every other form leaves the cache
		// unchanged.
		if (addr != null && addr.length >= 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4)) {
			if (0x1b == command) {
				removeFromGroup(appendNetAddr, operator & 0xff);
			}
		}
	}
	
	/**
	 * Four bytes: pairType, enable as 1 or 0, and arg1 as a short.
	 */
	public final void sendSensorConfig (byte[] addr, short appendNetAddr, byte pairType, boolean enable, short arg1, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [4];
		packetData[0] = pairType;
		packetData[1] = (enable?(byte)0x1:(byte)0x0);
		Util.short2byte(arg1, packetData, 2);
		if (0 == pri)
			command = 0x452;
		else if (1 == pri)
			command = 0x451;
		else if (2 == pri)
			command = 0x453;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, reliable, (byte)seq);
	}
	
	/**
	 * Two bytes: arg0, then enable as 1 or 0.
	 */
	public final void sendSensorOnoff (byte[] addr, short appendNetAddr, byte arg0, boolean enable, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [2];
		packetData[0] = arg0;
		packetData[1] = (enable?(byte)0x1:(byte)0x0);

		if (0 == pri)
			command = 0x456;
		else if (1 == pri)
			command = 0x455;
		else if (2 == pri)
			command = 0x457;
		else
			return;
		
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)2, reliable, (byte)seq);
	}
	
	/**
	 * Three bytes: pairType, then arg1.
	 */
	public final void sendSensorSensitivity (byte[] addr, short appendNetAddr, byte pairType, short arg1, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [3];
		packetData[0] = pairType;
		Util.short2byte(arg1, packetData, 1);
		if (0 == pri)
			command = 0x459;
		else if (1 == pri)
			command = 0x458;
		else if (2 == pri)
			command = 0x45a;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)3, reliable, (byte)seq);
	}
	
	/**
	 * 17 bytes: pairType, timeData as an int at 1-4, then six shorts at 5-16.
	 */
	public final void sendSensorCadence (byte[] addr, short appendNetAddr, byte pairType, int timeData, 
			short arg2, short arg3, short arg4, short arg5, short arg6, short arg7, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [17];
		packetData[0] = pairType;
		Util.int2byte(timeData, packetData, 1);
		Util.short2byte(arg2, packetData, 5);
		Util.short2byte(arg3, packetData, 7);
		Util.short2byte(arg4, packetData, 9);
		Util.short2byte(arg5, packetData, 11);
		Util.short2byte(arg6, packetData, 13);
		Util.short2byte(arg7, packetData, 15);
		if (0 == pri)
			command = 0x481;
		else if (1 == pri)
			command = 0x480;
		else if (2 == pri)
			command = 0x482;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)17, reliable, (byte)seq);
	}

	/**
	 * Sends 0x450, the sensor setting get, with the length argument as its single byte,
	 * point-to-point.
	 */
	public final void sendCommand1104(byte[] addr, short appendNetAddr, byte length, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x450, new byte[]{length}, (short)1, false, (byte)0);
	}

	/**
	 * Builds 19 bytes (two 9-byte pairs plus a final andOr) in a 200-byte buffer and sends index
	 * bytes of it.
	 */
	public final void sendCondition (byte[] addr, short appendNetAddr, ConditionParameter if0, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [MAX_PACKET_LEN];
		short index = 0;
		// Nothing is sent unless both pairs are present; the log line records the dropped call.
		if (null == if0 || null == if0.pair || null == if0.pair[0] || null == if0.pair[1] || 2 != if0.pair.length) {
			PlLog.d("MeshFunc", "null condition");
			return;
		}
		// Each pair writes if0.type, if0.plIf and two para bytes, then the same for if1, then the
		// pair's andOr. The para arrays must hold at least two bytes.
		for (int i = 0; i < if0.pair.length; i++) {
			PlLog.d("MeshFunc", "pair" + i + "\n" + 
					if0.pair[i].if0.type + ", " + if0.pair[i].if0.plIf + ", " + if0.pair[i].if0.para[0] + ", " + if0.pair[i].if0.para[1] +  "\n" +
					if0.pair[i].if1.type + ", " + if0.pair[i].if1.plIf + ", " + if0.pair[i].if1.para[0] + ", " + if0.pair[i].if1.para[1]);
			packetData[index ++] = (byte) if0.pair[i].if0.type;
			packetData[index ++] = (byte) if0.pair[i].if0.plIf;
			System.arraycopy(if0.pair[i].if0.para, 0, packetData, index, 2);
			index += 2;
			packetData[index ++] = (byte) if0.pair[i].if1.type;
			packetData[index ++] = (byte) if0.pair[i].if1.plIf;
			System.arraycopy(if0.pair[i].if1.para, 0, packetData, index, 2);
			index += 2;
			packetData[index ++] = if0.pair[i].andOr;
		}
		// After the loop index is 18, so the outer andOr lands at byte 18 and 19 bytes are sent.
		packetData[index ++] = if0.andOr;
		if (0 == pri)
			command = 0x485;
		else if (1 == pri)
			command = 0x484;
		else if (2 == pri)
			command = 0x486;
		else
			return;
		// reliable selects the group form, the group id going in seq, as in the other send methods.
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)(index), reliable, seq);
	}

	/**
	 * Sends 0x483, the condition get, point-to-point with an empty payload.
	 */
	public final void sendCommand1155(byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x483, null, (short)0, false, (byte)0);
	}

	/**
	 * 14 bytes: enable flag, groupId, grpAppendNetAddr, six bytes of if0, then bound, ifBound0,
	 * ifBound1 and arg. if0 must hold at least six bytes.
	 */
	public final void sendSensorActiveLimit (byte[] addr, short appendNetAddr, boolean enable, byte groupId, short grpAppendNetAddr,
			byte [] if0, byte bound, byte ifBound0, byte ifBound1, byte arg, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [14];
		// the first byte is 1 when not enabled
		packetData[0] = (byte) (enable?0:1);
		packetData[1] = groupId;
		Util.short2byte(grpAppendNetAddr, packetData, 2);
		System.arraycopy(if0, 0, packetData, 4, 6);
		packetData[10] = bound;
		packetData[11] = ifBound0;
		packetData[12] = ifBound1;
		packetData[13] = arg;
		if (0 == pri) {
			command = 0x469;
		} else if (1 == pri) {
			command = 0x468;
		} else if (2 == pri) {
			command = 0x46a;
		} else {
			return;
		}
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)14, reliable, (byte)seq);
	}

	/**
	 * Sends 0x467, the active limit get, point-to-point; its reply is status 1131.
	 */
	public final void sendCommand1127 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x467, null, (short)0, false, (byte)0);
	}
	
	/**
	 * Sends 0x45B, the sensor data get, with interval as its byte, point-to-point.
	 */
	public final void sendCommand1115(byte[] addr, short appendNetAddr, byte interval, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)(0x45b), new byte[]{interval}, (short)1, false, (byte)0);
	}

	/**
	 * Sends 0x45C with the caller's bytes as the payload; a null data sends nothing.
	 */
	public final void sendArray1116(byte[] addr, short appendNetAddr, byte [] data, boolean reliable, int seq) {
		if (null == data)
			return;
		sendProfileData(addr, appendNetAddr, (short)(0x45c), data, (short)data.length, false, (byte)0);
	}

	/**
	 * 19 bytes: arg0, then nine shorts arg1-arg9 at the odd offsets 1 to 17.
	 */
	public final void sendMotionStepSetting (byte[] addr, short appendNetAddr, byte arg0, short arg1, short arg2, short arg3, short arg4,
			short arg5, short arg6, short arg7, short arg8, short arg9, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [19];
		packetData[0] = arg0;
		Util.short2byte(arg1, packetData, 1);
		Util.short2byte(arg2, packetData, 3);
		Util.short2byte(arg3, packetData, 5);
		Util.short2byte(arg4, packetData, 7);
		Util.short2byte(arg5, packetData, 9);
		Util.short2byte(arg6, packetData, 11);
		Util.short2byte(arg7, packetData, 13);
		Util.short2byte(arg8, packetData, 15);
		Util.short2byte(arg9, packetData, 17);

		if (0 == pri)
			command = 0x45f;
		else if (1 == pri)
			command = 0x45e;
		else if (2 == pri)
			command = 0x460;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)19, reliable, (byte)seq);
	}

	/**
	 * Sends 0x45D; unlike the other sensor gets, reliable and seq are passed on to
	 * sendProfileData.
	 */
	public final void sendMotionStepGet (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x45d, null, (short)0, reliable, (byte)seq);
	}
	
	/**
	 * Five bytes: pairType, then two shorts.
	 */
	public final void sendLuxSetting (byte[] addr, short appendNetAddr, byte pairType, short arg1, short arg2, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [5];
		packetData[0] = pairType;
		Util.short2byte(arg1, packetData, 1);
		Util.short2byte(arg2, packetData, 3);
		if (0 == pri)
			command = 0x464;
		else if (1 == pri)
			command = 0x463;
		else if (2 == pri)
			command = 0x465;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)5, reliable, (byte)seq);
	}

    /**
     * 1122 is 0x462, the lux setting get, sent point-to-point with an empty payload.
     */
    public final void sendCommand1122(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, int usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1122, null, 0, false, 0);
    }

    /**
     * 1168 is 0x490, the time get; its reply is status 1172.
     */
    public final void sendCommand1168(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, byte usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1168, null, 0, false, 0);
    }

    public final void setTime(byte[] macAddr_be_byte, short destAddr_unicast, short year, byte month, byte day, byte hour, byte minute, byte second, byte weekday, byte acknowledge, boolean broadcast, int usr_callback_addr) {
        // Eight bytes: year as a short, then month, day, hour, minute, second and weekday, one
        // byte each.
        byte[] dateTimeByte = new byte[8];
        Util.short2byte(year, dateTimeByte, 0);
        dateTimeByte[2] = month;
        dateTimeByte[3] = day;
        dateTimeByte[4] = hour;
        dateTimeByte[5] = minute;
        dateTimeByte[6] = second;
        dateTimeByte[7] = weekday;
        PlLog.d("MeshFunc", "timeSet " + year +"-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + " " + weekday);

        short opPara = 0;
        // 1170, 1169 and 1171 are the time set codes 0x492, 0x491 and 0x493.
        if (acknowledge == 0) {//write no response
            opPara = 1170;
        } else if (1 == acknowledge) {//write
            opPara = 1169;
        } else if (2 == acknowledge) {//read
            opPara = 1171;
        } else {
            return;
        }
        // broadcast selects the broadcast path, with the low byte of usr_callback_addr as the
        // reference.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dateTimeByte, 8, broadcast, (byte)usr_callback_addr);
        
    }

    public final void setTimeSync(byte[] macAddr_be_byte, short destAddr_unicast, byte gatewayId, byte syncType, short syncInterval, byte deltaHour, byte deltaMinute, byte deltaSec, byte acknowledge, boolean broadcast, byte callbackArg) {
        // Seven bytes: gatewayId, syncType, syncInterval as a short at 2-3, then delta hour,
        // minute and second.
        byte[] syncSettingByte = new byte[7];
        syncSettingByte[0] = gatewayId;
        syncSettingByte[1] = syncType;
        Util.short2byte(syncInterval, syncSettingByte, 2);
        syncSettingByte[4] = deltaHour;
        syncSettingByte[5] = deltaMinute;
        syncSettingByte[6] = deltaSec;
        PlLog.d("MeshFunc", "timeSyncSettingSet " + gatewayId + ", " + syncType + ", " + syncInterval + ", " + deltaHour +":" + deltaMinute + ":" + deltaSec);
        int opPara = 0;
        // 1175, 1174 and 1176 are the time sync setting codes 0x497, 0x496 and 0x498.
        if (acknowledge == 0) {//write no response
            opPara = 1175;
        } else if (1 == acknowledge) {//write
            opPara = 1174;
        } else if (2 == acknowledge) {//read
            opPara = 1176;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, syncSettingByte, 7, broadcast, callbackArg);
    }

    /**
     * Two bytes, index and onoff, sent with the schedule set codes 1217-1219 (0x4C1-0x4C3),
     * point-to-point with reference 0.
     */
    public final void setScheduleOnoff(byte[] macAddr_be_byte, short destAddr_unicast, byte index, byte onoff, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        byte[] scheduleOnoffByte = new byte[2];
        PlLog.d("MeshFunc", "scheduleOnoff " + index +", onoff " + onoff);
        scheduleOnoffByte[0] = index;
        scheduleOnoffByte[1] = onoff;
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1218;
        } else if (1 == acknowledge) {//write
            opPara = 1217;
        } else if (2 == acknowledge) {//read
            opPara = 1219;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, scheduleOnoffByte, 2, false, 0);
    }

    public final void addSchedule(byte[] macAddr_be_byte, short destAddr_unicast, byte index, byte onoff, byte event, byte week, byte hour, byte minute, byte action, byte[] resv, byte data1, byte data2, byte data3, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        // Fills a full-size packet buffer but sends only its first 17 bytes.
        byte[] byteData = new byte[MAX_PACKET_LEN];
        byteData[0] = (byte)index;
        byteData[1] = onoff;
        byteData[2] = event;
        byteData[3] = week;
        byteData[4] = hour;
        byteData[5] = minute;
        byteData[6] = action;
        // Bytes 7-13 come from resv, which must hold at least seven bytes; bytes 14-16 are data1
        // to data3.
        System.arraycopy(resv, 0, byteData, 7, 7);
        byteData[14] = data1;
        byteData[15] = data2;
        byteData[16] = data3;
        PlLog.d("MeshFunc", "scheduleAdd " + hour +":" + minute+ " week: " + week);
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1218;
        } else if (1 == acknowledge) {//write
            opPara = 1217;
        } else if (2 == acknowledge) {//read
            opPara = 1219;
        } else {
            return;
        }
        // Same opcodes as setScheduleOnoff; only the payload length, 2 or 17, tells the two
        // requests apart.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 17, false, 0);
    }

    /**
     * Sends one byte with the schedule delete codes 1220-1222 (0x4C4-0x4C6), point-to-point.
     */
    public final void sendOneByteSetting(byte[] macAddr_be_byte, short destAddr_unicast, byte byteValue, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1221;
        } else if (1 == acknowledge) {//write
            opPara = 1220;
        } else if (2 == acknowledge) {//read
            opPara = 1222;
        } else {
            return;
        }
        byte[] byteData = new byte[1];
        byteData[0] = byteValue;
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 1, false, 0);
    }

    /**
     * 1216 is 0x4C0, the schedule get.
     */
    public final void sendCommand1216(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1216, null, 0, false, 0);
    }

    /**
     * 11 bytes: id, enable, latitude as a float at 2-5, longitude as a float at 6-9, and time zone
     * at 10.
     */
    public final void setAstro(byte[] macAddr_be_byte, short destAddr_unicast, boolean write, byte id, byte enable, float latitude, float longitude, byte timeZone, byte acknowledge, boolean broadcast, byte callbackArg) {
        int astroSettingLen = 11;
        byte[] astroSettingByte = new byte[astroSettingLen];
        astroSettingByte[0] = id;
        astroSettingByte[1] = enable;
        Util.float2byte(latitude, astroSettingByte, 2);
        Util.float2byte(longitude, astroSettingByte, 6);
        astroSettingByte[10] = timeZone;
        PlLog.d("MeshFunc", "astroSet " + id);

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1266;
        } else if (1 == acknowledge) {//write
            opPara = 1265;
        } else if (2 == acknowledge) {//read
            opPara = 1267;
        } else {
            return;
        }
        // When write is true only the first byte, id, is sent; otherwise all 11 bytes go.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, astroSettingByte, write ? 1 : astroSettingLen, broadcast, callbackArg);
    }

    /**
     * 1264 is 0x4F0, the astro get.
     */
    public final void sendCommand1264(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1264, null, 0, false, 0);
    }

    /**
     * 14 bytes: id, enable, then the low 16 bits of six ints at 2-13.
     */
    public final void setDynamic(byte[] macAddr_be_byte, short destAddr_unicast, boolean write, byte id, byte enable, int targetLightness, int targetTemp, int targetDeltaUv, int currentLightness, int currentTemp, int currentDeltaUv, byte acknowledge, boolean broadcast, byte callbackArg) {
        int dynamicSettingLen = 14;
        byte[] dynamicSetByte = new byte[dynamicSettingLen];
        dynamicSetByte[0] = id;
        dynamicSetByte[1] = enable;
        Util.short2byte((short)targetLightness, dynamicSetByte, 2);
        Util.short2byte((short)targetTemp, dynamicSetByte, 4);
        Util.short2byte((short)targetDeltaUv, dynamicSetByte, 6);
        Util.short2byte((short)currentLightness, dynamicSetByte, 8);
        Util.short2byte((short)currentTemp, dynamicSetByte, 10);
        Util.short2byte((short)currentDeltaUv, dynamicSetByte, 12);
        PlLog.d("MeshFunc", "dynamicSet " + id);

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1283;
        } else if (1 == acknowledge) {//write
            opPara = 1282;
        } else if (2 == acknowledge) {//read
            opPara = 1284;
        } else {
            return;
        }
        // As in setAstro, write sends just the id byte.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicSetByte, write ? 1 : dynamicSettingLen, broadcast, callbackArg);
    }

    /**
     * 1281 is 0x501, the dynamic get.
     */
    public final void sendCommand1281(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1281, null, 0, false, 0);
    }

    /**
     * 12 bytes: six shorts, the day lightness, temperature and delta UV followed by the night
     * ones. Opcodes 1277-1279 are 0x4FD-0x4FF.
     */
    public final void setDynamicDayNight(byte[] macAddr_be_byte, short destAddr_unicast, int dayLightness, int dayTemp, int dayDeltaUv, int nightLightness, int nightTemp, int nightDeltaUv, byte acknowledge, boolean broadcast, byte callbackArg) {
        int dynamicDayNightSettingLen = 12;
        byte[] dynamicDayNightSetByte = new byte[dynamicDayNightSettingLen];
        Util.short2byte((short)dayLightness, dynamicDayNightSetByte, 0);
        Util.short2byte((short)dayTemp, dynamicDayNightSetByte, 2);
        Util.short2byte((short)dayDeltaUv, dynamicDayNightSetByte, 4);
        Util.short2byte((short)nightLightness, dynamicDayNightSetByte, 6);
        Util.short2byte((short)nightTemp, dynamicDayNightSetByte, 8);
        Util.short2byte((short)nightDeltaUv, dynamicDayNightSetByte, 10);
        PlLog.d("MeshFunc", "dynamicDayNightSet " + Util.byte2HexStr(dynamicDayNightSetByte));

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1278;
        } else if (1 == acknowledge) {//write
            opPara = 1277;
        } else if (2 == acknowledge) {//read
            opPara = 1279;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicDayNightSetByte, dynamicDayNightSettingLen, broadcast, callbackArg);
    }

    /**
     * 1276 is 0x4FC, the day/night get.
     */
    public final void sendCommand1276(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1276, null, 0, false, 0);
    }

    /**
     * One count byte, then 11 bytes per clock: index, offsetMinute and funcId as shorts, and six
     * funcPara bytes; two clocks make 23 bytes. With a 4-byte destination at most 17 clocks (188
     * bytes) fit before buildProfilePacket refuses the packet. Each funcPara must hold six bytes.
     */
    public final void setAstroRegister(byte[] macAddr_be_byte, short destAddr_unicast, List<DeviceBean.AstroClock> astroClockList, byte acknowledge, boolean broadcast, byte callbackArg) {
        int byteIndex = 0;
        byte[] astroRegSetByte =  new byte[1 + astroClockList.size() * 11];
        astroRegSetByte[byteIndex++] = (byte)astroClockList.size();
        for (int i = 0; i < astroClockList.size(); i++) {
            astroRegSetByte[byteIndex++] = (byte) astroClockList.get(i).index;
            Util.short2byte((short)astroClockList.get(i).offsetMinute, astroRegSetByte, byteIndex);
            byteIndex += 2;
            Util.short2byte((short)astroClockList.get(i).funcId, astroRegSetByte, byteIndex);
            byteIndex += 2;
            System.arraycopy(astroClockList.get(i).funcPara, 0, astroRegSetByte, byteIndex, 6);
            byteIndex += 6;
        }
        PlLog.d("MeshFunc", "astroRegSet " + astroClockList.size());

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1271;
        } else if (1 == acknowledge) {//write
            opPara = 1270;
        } else if (2 == acknowledge) {//read
            opPara = 1272;
        } else {
            return;
        }
        // At this point byteIndex equals the buffer length, 1 + 11 × the clock count.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, astroRegSetByte, byteIndex, broadcast, callbackArg);
    }

    /**
     * Sends one byte with 1269 (0x4F5, the astro register get), point-to-point.
     */
    public final void sendByteCommand(byte[] macAddr_be_byte, short destAddr_unicast, byte param, boolean broadcast, byte usr_callback_addr) {
        int opPara = 1269;
        byte[] byteData = new byte[1];
        byteData[0] = param;
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 1, false, 0);
    }

    /**
     * 1274 is 0x4FA. Sends one id byte, with broadcast and callbackArg passed through.
     */
    public final void setDynamicFast(byte[] macAddr_be_byte, short destAddr_unicast, byte id, boolean broadcast, byte callbackArg) {
        int opPara = 1274;

        byte[] dynamicFastSetByte = new byte[1];
        dynamicFastSetByte[0] = id;
        PlLog.d("MeshFunc", "dynamicFastSet " + id);
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicFastSetByte, 1, broadcast, callbackArg);
    }

    /**
     * Eight bytes: enable, then the first seven bytes of birdgeName, which must hold at least
     * seven.
     */
    public final void setClientControlTarget(byte[] macAddr_be_byte, short destAddr_unicast, byte enable, byte[] birdgeName, byte acknowledge, boolean broadcast, byte callbackArg) {
        int bridgeCtlSetLen = 8;
        byte[] bridgeCtlSetByte = new byte[bridgeCtlSetLen];
        bridgeCtlSetByte[0] = enable;
        System.arraycopy(birdgeName, 0, bridgeCtlSetByte, 1, 7);
        PlLog.d("MeshFunc", "clientControlTargetSet " + Util.byte2HexStr(bridgeCtlSetByte));

        // 1346, 1345 and 1347 are 0x542, 0x541 and 0x543.
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1346;
        } else if (1 == acknowledge) {//write
            opPara = 1345;
        } else if (2 == acknowledge) {//read
            opPara = 1347;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, bridgeCtlSetByte, bridgeCtlSetLen, broadcast, callbackArg);
    }

    /**
     * 1344 is 0x540, the client control target get, sent point-to-point.
     */
    public final void sendCommand1344(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, byte usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1344, null, 0, false, 0);
    }

    /**
     * Broadcast form: one byte with the on/off set codes 833-835, sent through
     * broadcastProfileData using the 6-byte source address form.
     */
    public final void sendByteSetting(byte mutiRuleIndex, byte acknowledge, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 834;
        } else if (1 == acknowledge) {//write
            opPara = 833;
        } else if (2 == acknowledge) {//read
            opPara = 835;
        } else {
            return;
        }

        byte[] multiRuleByte = new byte[1];
        multiRuleByte[0] = mutiRuleIndex;
        broadcastProfileData((byte)0, (short)opPara, multiRuleByte, 1, macAddr_be_byte);
    }

    /**
     * Broadcast form: dstIndex as a 4-byte value with the level delta codes 869-871.
     */
    public final void sendIntSetting(int dstIndex, byte cmd, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 870;
        } else if (1 == cmd) {//write
            opPara = 869;
        } else if (2 == cmd) {//read
            opPara = 871;
        } else {
            return;
        }

        byte[] data = new byte[4];
        Util.int2byte(dstIndex, data, 0);
        broadcastProfileData((byte)0, (short)opPara, data, 4, macAddr_be_byte);
    }

    /**
     * Broadcast form: a 4-byte value with the temperature delta codes 926-928 (0x39E-0x3A0).
     */
    public final void sendIntValue(int value, byte cmd, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 927;
        } else if (1 == cmd) {//write
            opPara = 926;
        } else if (2 == cmd) {//read
            opPara = 928;
        } else {
            return;
        }

        byte[] data = new byte[4];
        Util.int2byte(value, data, 0);
        broadcastProfileData((byte)0, (short)opPara, data, 4, macAddr_be_byte);
    }

    /**
     * Broadcast form: one byte with the scene recall codes 779-781 (0x30B-0x30D).
     */
    public final void sendByteValue(byte value, byte cmd, byte[] macAddr_be_byte) {
        int opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 780;
        } else if (1 == cmd) {//write
            opPara = 779;
        } else if (2 == cmd) {//read
            opPara = 781;
        } else {
            return;
        }

        byte[] onoffByte = new byte[1];
        onoffByte[0] = value;
        broadcastProfileData((byte)0, (short)opPara, onoffByte, 1, macAddr_be_byte);
    }

    /**
     * Broadcast form of a vendor command, subtracting 0x8000 as sendVendor does; a null pData
     * sends an empty payload.
     */
    public final void sendShiftedCommand(short opcode, byte[] pData, byte[] macAddr_be_byte) {
        broadcastProfileData((byte)0, (short)(opcode - 0x8000), pData, pData == null ? 0 : pData.length, macAddr_be_byte);
    }

    // macAddr_be_byte - byteList for the single/bridge mac
    // destAddr_unicast - unicast device address when macAddr_be_byte is singleMac
    // opcode - command
    // pData - byteList for payload
    // len - payload length
    public final void sendProfileData(byte[] macAddr_be_byte, short destAddr_unicast, short opcode, byte[] pData, int len, boolean broadcast, int usr_callback_addr) {
        // MAX_PACKET_LEN (200 bytes) is the same limit the packet builders check against.
        byte[] packetBody = new byte[MAX_PACKET_LEN];
        // Point-to-point path: the destination length, 4 or 6, decides which source address form
        // goes into the header.
        if (!broadcast) {
            // Any other destination, null included, is dropped without a log entry.
            if (macAddr_be_byte == null || (macAddr_be_byte.length != 4 && macAddr_be_byte.length != 6)) {
                return;
            }
            short packetLen = 0;
            // A 6-byte destination gets source type 2 with our own BT MAC, converted from
            // MeshService.btMac by Util.hexStringToBytesInv.
            if (6 == macAddr_be_byte.length) {
                byte[] macBleBytes = Util.hexStringToBytesInv(MeshService.getInstance().btMac);
                packetLen = buildProfilePacket(packetBody, destAddr_unicast, (byte) 0, (byte) 2, macBleBytes, opcode, pData, (short)len);
            } else {
                // A 4-byte destination gets source type 1 with MeshService.own_vAddr.
                packetLen = buildProfilePacket(packetBody, destAddr_unicast, (byte) 0, (byte) 1, MeshService.own_vAddr, opcode, pData, (short)len);
            }
            // A length of 0 means the payload did not fit in MAX_PACKET_LEN.
            if (packetLen <= 0){
                return;
            }
            // The two destination forms go out through different MeshService send calls.
            if (6 == macAddr_be_byte.length) {
                MeshService.getInstance().API_send_btmac_profile_data(macAddr_be_byte, packetBody, packetLen);
            } else {
                MeshService.getInstance().API_send_profile_data(macAddr_be_byte, packetBody, packetLen);
            }
        }else {
            // Broadcast path: neither destAddr_unicast nor macAddr_be_byte is written. The low
            // byte of usr_callback_addr becomes the reference byte, and the source is our virtual
            // address.
            sendBroadcastPacket((byte)usr_callback_addr, (byte) 0, (byte) 1, MeshService.own_vAddr, opcode, pData, (short)len);
        }
    }

    /**
     * Sends to MeshService.broadcast_addr using buildExtendedPacket's 13-byte header. The source
     * MAC is macAddr_be_byte, or our own BT MAC when that is null.
     */
    public final void broadcastProfileData(byte broadcastId, short opcode, byte[] pData, int len, byte[] macAddr_be_byte) {
        byte[] packetBody = new byte[MAX_PACKET_LEN];
        // A non-null address must be exactly six bytes long.
        if (macAddr_be_byte != null && 6 != macAddr_be_byte.length) {
            return;
        }
        byte[] bleMacBytes = macAddr_be_byte == null ? Util.hexStringToBytesInv(MeshService.getInstance().btMac) : macAddr_be_byte;
        short packetLen = buildExtendedPacket(broadcastId, packetBody, (byte) 0, bleMacBytes, opcode, pData, (short)len);
        if (packetLen > 0){
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packetBody, packetLen);
        }
    }

    /**
     * Header: bytes 0 and 1 are 1, byte 2 the reference id, byte 3 zero, byte 4 source type 1,
     * bytes 5-8 the virtual address and bytes 9-10 the opcode. The payload starts at byte 11.
     */
    private static void sendBroadcastPacket(byte refId, byte withoutResp, byte groupTarget, byte[] vAddr, short model, byte[] pData, short len) {
        byte[] packet = new byte[MAX_PACKET_LEN];
        packet[0] = 1;
        packet[1] = 1;

        packet[2] = refId;  //reference id
        packet[3] = 0; //not ota
        packet[4] = 1;

        // vAddr must hold four bytes.
        System.arraycopy(vAddr, 0, packet, 5, 4);
        Util.short2byte(model, packet, 9);

        // The limit is checked after the header is written but before anything is sent, so an
        // oversize payload is dropped without any send.
        if (11 + len > MAX_PACKET_LEN) {
            return;
        }

        short packetLen = 0;
        // A len of 0 sends only the 11-byte header, and pData may then be null.
        if (len > 0) {
            System.arraycopy(pData, 0, packet, 11, len);
            packetLen = (short)(11+len);
        }else {
            packetLen = 11;
        }
        // Goes to MeshService.broadcast_addr, whatever destination the caller had.
        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packet, packetLen);
    }

    /**
     * Header: byte 0 is 0, bytes 1-2 hold pid, byte 3 is zero, byte 4 is the source type
     * groupTarget, then comes the source address, the opcode and the payload. Returns the total
     * length, or 0 if it would exceed MAX_PACKET_LEN. Example: type 1 with a 7-byte payload puts
     * the opcode at 9-10 and returns 18.
     */
    public static short buildProfilePacket(byte[] packet, short pid, byte refId, byte groupTarget, byte[] vAddr, short model, byte[] pData, short len) {
        packet[0] = 0;
        // pid is the short the send methods call mode, appendNetAddr or destAddr_unicast.
        // sendProfileRequest builds it with toBitmask, setting bit n for unit n.
        Util.short2byte(pid, packet, 1);
        packet[3] = 0; //not ota
        packet[4] = groupTarget;

        int i = 5;
        // Types 3 and 4 reserve two zero bytes after the address for the uid, the same two bytes
        // handlePacket skips on receipt.
        if (1 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 4);
            i += 4;
        } else if (2 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 6);
            i += 6;
        }else if (3 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 4);
            packet[9] = 0;
            packet[10] = 0;
            i += 6;
        }else if (4 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 6);
            packet[11] = 0;
            packet[12] = 0;
            i += 8;
        }
        // For a type outside 1-4 no address is written, and the opcode goes straight to bytes 5-6.
        Util.short2byte(model, packet, i);
        i += 2;

        // The check runs before the payload is copied, so a refused call leaves only the header in
        // packet and returns 0.
        if (i + len > MAX_PACKET_LEN) {
            return 0;
        }

        if (len > 0) {
            System.arraycopy(pData, 0, packet, i, len);
            i += len;
        }

        return (short)i;
    }

    /**
     * Header: byte 0 is 2, byte 1 is 1, byte 2 broadcastId, byte 3 zero, byte 4 source type 2,
     * bytes 5-10 a 6-byte address and bytes 11-12 the opcode. The payload starts at 13, so at most
     * 187 payload bytes fit.
     */
    private static short buildExtendedPacket(byte broadcastId, byte[] packet, byte refId, byte[] vAddr, short model, byte[] pData, short len) {
        packet[0] = 0x02;
        packet[1] = 1;

        packet[2] = (byte)broadcastId;

        packet[3] = 0; //not ota
        packet[4] = 2;

        // vAddr must hold six bytes.
        System.arraycopy(vAddr, 0, packet, 5, 6);
        Util.short2byte(model, packet, 11);

        int i = 13;
        if (i + len > MAX_PACKET_LEN) {
            return 0;
        }

        if (len > 0) {
            System.arraycopy(pData, 0, packet, i, len);
            i += len;
        }

        return (short)i;
    }

    //return next byte index
    private static short parseDeviceData(short bitOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        // Reads the group bitmaps, device name and group name versions that the special ping
        // layouts share. Returns the index after them, or -1 when a required count byte or bitmap
        // does not fit before min(datalen, data.length).
        short i = bitOffset;
        int end = Math.min(datalen, data.length);
        if (i < 0 || end - i < 1) {
            return -1;
        }
        // The first byte is the bitmap length per unit; the bitmaps for all units follow back to
        // back.
        int gplistbytelen = data[i++] & 0xff;
        // For example, 2 bytes per unit on a 3-unit device needs 6 bytes after the length byte.
        if (end - i < gplistbytelen * deviceBean.unitNum) {
            return -1;
        }
        byte[] tmpbyte = new byte[gplistbytelen];
        for (int unitIndex = 0; unitIndex < deviceBean.unitNum; unitIndex++) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(unitIndex);
            System.arraycopy(data, i, tmpbyte, 0, gplistbytelen);
            i += gplistbytelen;
            // Bit b of byte n marks group n*8+b; with a 2-byte bitmap whose first byte is 0x05,
            // groups 0 and 2 are added.
            int groupIdMax = gplistbytelen << 3;
            unitInfo.groupList.clear();
            for (int tmpIndex = 0; tmpIndex < groupIdMax; tmpIndex++) {
                if (0 != (tmpbyte[tmpIndex / 8] & (1 << (tmpIndex % 8)))) {
                    // Now add tmpIndex to the group_list for this unit
                    unitInfo.groupList.add(tmpIndex);
                }
            }
        }
        if (end - i < 1) {
            return -1;
        }
        // Signed length. A zero, negative or too-long value leaves the name unchanged without
        // consuming any name bytes.
        byte namelen = data[i++];
        if ((namelen > 0) && (end - i) >= namelen) {
            byte nameByte[] = new byte[namelen];
            System.arraycopy(data, i, nameByte, 0, namelen);
            i += namelen;
            String name = Util.FromUtf8(nameByte);
            deviceBean.setDeviceName(name);
        }
        if (end - i < 1) {
            return -1;
        }
        // Count of 3-byte group entries (group id and a 2-byte name version). If they do not all
        // fit, none is read, but the count byte is still consumed.
        int tmpNumAndIndex = (data[i++] & 0xff);
        final int tmpLength = 3 * tmpNumAndIndex;
        if ((end - i) >= tmpLength) {
            for (int idx = 0; idx < tmpNumAndIndex; idx++) {
                int group_id = (data[i++] & 0xff);
                // Each entry is checked against GroupNameManagement along with this device's
                // virtual and BT addresses.
                int group_name_index = (0xffff & Util.byte2short(data, i));
                i += 2;
                GroupNameManagement.getInstance().pingRespGroupNameCheck(group_id, group_name_index, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
            }
        }
        return i;
    }

    /**
     * Replaces any cached device with the same BT address by deviceBean and re-sorts the list.
     * Once the list holds as many devices as API_get_dev_num reports, it starts
     * AttributesManagement and may save the fingerprint.
     */
    private static void addDeviceToList(DeviceBean deviceBean) {
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean temp = MeshService.getInstance().getDeviceBeanFromList(i);
            if (temp == null) {
                continue;
            }
            if (temp.getBtAddrStr().equals(deviceBean.btAddrStr)) { // delete device which exists in device list with same bt address
                try {
                    MeshService.getInstance().API_get_list().remove(i);
                } catch (IndexOutOfBoundsException e) {
                    PlLog.d("MeshFunc", "remove IndexOutOfBoundsException " + i + ", " + MeshService.getInstance().API_get_list().size());
                }
            }
        }
        MeshService.getInstance().API_get_list().add(deviceBean);//add to device list
        // Collections.sort uses DeviceBean's natural ordering.
        Collections.sort(MeshService.getInstance().API_get_list());
        int numInList = MeshService.getInstance().API_get_list().size();
        // Runs on every call that leaves the count equal to the expected number, not just the
        // first such call.
        if (numInList == MeshService.getInstance().API_get_dev_num()) {
            AttributesManagement.getInstance().start();
            // State 2 moves to 3 after the fingerprint is saved, so the save happens once per
            // entry into state 2.
            if (2 == MeshService.getInstance().getFingerPrintState) {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }

    /**
     * Adds to unit 0's sensor list, keeping at most one entry per property; a repeated property
     * leaves the list as it is. New entries start off, with sensitivity 0.
     */
    private static void addSensor(DeviceBean deviceBean, int unitIndex, byte property) {
        for (int index = 0; index < deviceBean.unitInfoList.get(0).sensorList.size(); index++) {
            if (property == deviceBean.unitInfoList.get(0).sensorList.get(index).property) {

                return;
            }
        }
        DeviceBean.SensorSetting tmp = new DeviceBean.SensorSetting();
        tmp.property = property;
        tmp.onoff = false;
        tmp.sensitivity = 0;
        deviceBean.unitInfoList.get(0).sensorList.add(tmp);
    }

    /**
     * Layout for one of the special app ids: the shared device data, then a function id, its
     * values, two sensor on/off bytes, and up to three optional blocks of vendor values.
     */
    private void parseUnitInfo(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short i = parseDeviceData(byteOffset, data, datalen, deviceBean);
        // At least the 2-byte function id must follow the shared part.
        if (i < 0 || data.length - i < 2) {
            return;
        }
        // Properties 1 and 2 (motion and luminance) are registered first, so the sensor list of a
        // new bean holds them at index 0 and 1 for the on/off bytes below.
        addSensor(deviceBean, 0, (byte)1);
        addSensor(deviceBean, 0, (byte)2);
        DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(0);
        int functionId = Util.byte2short2int(data, i);
        unitInfo.functionId = functionId;
        i += 2;
        // Function 3 carries a level and function 4 carries CTL lightness, temperature and delta
        // UV; on/off is derived from the level or lightness being non-zero.
        if (3 == functionId) {
            if (data.length - i < 2) {
                return;
            }
            unitInfo.level = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.onoff = (0 != unitInfo.level) ? true : false;
        } else if (4 == functionId) {
            if (data.length - i < 6) {
                return;
            }
            unitInfo.ctl.lightness = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.ctl.temperature = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.ctl.deltaUv = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.onoff = (0 != unitInfo.ctl.lightness) ? true : false;
        }
        // Two sensor on/off bytes, for index 0 and 1 of the sensor list; each counts as on only
        // when it is exactly 1.
        if (unitInfo.sensorList.size() >= 2) {
            if (data.length - i < 2) {
                return;
            }
            unitInfo.sensorList.get(0).onoff = (1 == data[i++]);
            unitInfo.sensorList.get(1).onoff = (1 == data[i++]);
        } else {
            i += 2;
        }
        // Optional 4-byte block: an ADC byte stored as vendor data "sensorAdc", the sensitivity
        // short for sensor 0, and an auto mode byte stored as "autoMode".
        if (datalen - i >= 4) {
            deviceBean.setVendorData("sensorAdc", "" + data[i++]);
            if (unitInfo.sensorList.size() > 0) {
                unitInfo.sensorList.get(0).sensitivity = (Util.byte2short(data, i) & 0xffff);
            }
            i += 2;
            deviceBean.setVendorData("autoMode", "" + data[i++]);
        }
        // Optional step times, each an unsigned short stored as vendor data.
        if (datalen - i >= 4) {
            deviceBean.setVendorData("step1Time", "" + (Util.byte2short(data, i) & 0xffff));
            i += 2;
            deviceBean.setVendorData("step2Time", "" + (Util.byte2short(data, i) & 0xffff));
            i += 2;
        }

        // Optional sensitivity for sensor 1.
        if (datalen - i >= 2 && unitInfo.sensorList.size() >= 2) {
            unitInfo.sensorList.get(1).sensitivity = (Util.byte2short(data, i) & 0xffff);
        }
        // Reached only when the required parts parsed; the earlier returns drop the device.
        addDeviceToList(deviceBean);
    }

    /**
     * Layout for another special app id: the shared device data, then a 16-byte UTF-8 key and an
     * optional MCU version, combined into vendorData.
     */
    private void parseProKeyInfo(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short i = parseDeviceData(byteOffset, data, datalen, deviceBean);
        if (i < 0) {
            return;
        }
        //pro_key
        if (data.length - i >= 16) {
            String proKey = Util.FromUtf8(data, i, i + 16);
            i += 16;
            String mcuVersion = "";
            if (data.length - i > 0) {
                mcuVersion = Util.FromUtf8(data, i, data.length);
            }
            // With fewer than 16 bytes left, vendorData is not set, but the device is still added.
            deviceBean.vendorData = "PRO_KEY:" + proKey + " MCU_ver:" + mcuVersion;
        }
        addDeviceToList(deviceBean);
    }

    /**
     * Layout for a third special app id: the shared device data, then one type byte stored in
     * vendorData as Normal, Gateway, Gateway_T or a fallback text.
     */
    private void parseGatewayType(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short pos = parseDeviceData(byteOffset, data, datalen, deviceBean);
        if (pos < 0 || pos >= data.length) {
            return;
        }
        if (data[pos] == 0) {
            deviceBean.vendorData = "Normal";
        } else if (1 == data[pos]) {
            deviceBean.vendorData = "Gateway";
        } else if (2 == data[pos]) {
            deviceBean.vendorData = "Gateway_T";
        } else {
            deviceBean.vendorData = "Unkonwn";
        }
        addDeviceToList(deviceBean);
    }

    /**
     * Fixed-layout ping reply: 15 bytes of basic info, then either one of the special layouts or
     * group bitmaps, per-unit function data, the device name and group name versions. The result
     * replaces the device's entry in the cached list.
     */
    private void processPingResponse(final PacketSource addr, short offset, byte[] bdata, short len) {
        DeviceBean deviceBean = new DeviceBean();

        // rtt is the current time minus MeshService.startTime.
        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        // Only virtual source addresses fill vAddr; a MAC-sourced reply does not set it here.
        if(1 == addr.addrType
           || 3 == addr.addrType) {	//virtual address
            System.arraycopy(addr.addr, 0, deviceBean.vAddr, 0, 4);
        }
        // 15 bytes = app id 2, version 2, company 2, product 2, BT address 6, unit count 1.
        if(len - offset < 15 || bdata.length < len) {
            PlLog.e("MeshFunc", "ping response len err "+len+", offset "+offset);
            return;
        }
        deviceBean.appId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.versionMajor = bdata[offset++];
        deviceBean.versionMinor = bdata[offset++];

        // ver reads as the app id, a space, then major.minor, all unsigned; app id 0x0102 with
        // version 1.5 gives "258 1.5".
        deviceBean.ver = (deviceBean.appId & 0xffff) + " " + (deviceBean.versionMajor & 0xff) + "."
                +(deviceBean.versionMinor & 0xff);
        deviceBean.companyId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.productId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.btAddrStr = Util.byte2BtAddr(bdata, offset, offset + 6);
        offset += 6;

        // A signed byte, so a negative count creates no units.
        deviceBean.unitNum = bdata[offset++];

        // One empty UnitInfo per unit; all later parsing fills these entries in order.
        deviceBean.unitInfoList.clear();
        for(int i=0; i<deviceBean.unitNum; i++) {
            DeviceBean.UnitInfo info = new DeviceBean.UnitInfo();
            deviceBean.unitInfoList.add(info);
        }
        // these app ids carry their own layout after the basic info
        if(-3834 == deviceBean.appId) {
            parseUnitInfo(addr, offset, bdata, len, deviceBean);
            return;
        }else if(-3835 == deviceBean.appId) {
            parseProKeyInfo(addr, offset, bdata, len, deviceBean);
            return;
        }else if(-3827 == deviceBean.appId) {
            parseGatewayType(addr, offset, bdata, len, deviceBean);
            return;
        }

        // A group length of 0, or no bytes left, skips everything after it, so functions, name and
        // group versions are not read.
        byte groupLen = len - offset > 0 ? bdata[offset++] : 0;
        if(0 != groupLen) {
            // Bitmaps are read only if all units' bitmaps fit; a negative signed length skips
            // them.
            if(groupLen > 0 && len - offset >= deviceBean.unitNum * groupLen) {
                for(int i=0; i<deviceBean.unitNum; i++){
                    DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

                    byte[] dst = new byte[groupLen];
                    System.arraycopy(bdata, offset, dst, 0, groupLen);
                    offset += groupLen;
                    info.groupList.clear();
                    // Same bit order as parseDeviceData: bit b of byte n is group n*8+b.
                    for(int n=0; n<(groupLen << 3); n++) {
                        if(0 != (dst[n/8] & (1 << (n%8)))) {
                            info.groupList.add(n);
                        }
                    }
                }
            }

            // Each unit has a 2-byte function id followed by functionDataLen bytes; parsing stops
            // at the first unit whose data does not fit.
            for(int i=0; i< deviceBean.unitNum && len - offset >= 2; i++) {	//parse function
                DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
                info.functionId = Util.byte2short(bdata, offset) & 0xffff;
                offset += 2;
                if(len - offset < functionDataLen(info.functionId)) {
                    break;
                }
                if(2 == info.functionId) {
                    info.onoff = 0 != bdata[offset++];
                }else if(3 == info.functionId) {
                    // A zero level marks the unit off but keeps its previous non-zero level in the
                    // cache.
                    info.onoff = 0 != Util.byte2short2int(bdata, offset);
                    info.level = info.onoff ? Util.byte2short2int(bdata, offset) : info.level;
                    offset += 2; //level
                }else if(4 == info.functionId) {
                    info.onoff = 0 != Util.byte2short2int(bdata, offset);
                    info.ctl.lightness = info.onoff ? Util.byte2short2int(bdata, offset) : info.ctl.lightness;
                    offset += 2; //level
                    info.ctl.temperature = Util.byte2short2int(bdata, offset);
                    offset += 2; //tempature
                    info.ctl.deltaUv = Util.byte2short2int(bdata, offset);
                    offset += 2; //uv
                }else if(5 == info.functionId) {
                    // HSL: lightness, hue and saturation, with on/off taken from the lightness.
                    info.onoff = 0 != (Util.byte2short(bdata, offset) & 0xffff);
                    info.hsl.lightness = info.onoff ? Util.byte2short2int(bdata, offset) : info.hsl.lightness;
                    offset += 2; //level
                    info.hsl.hue = Util.byte2short(bdata, offset) & 0xffff;
                    offset += 2; //hue
                    info.hsl.saturation = Util.byte2short(bdata, offset) & 0xffff;
                    offset += 2; //Sat
                }
            }

            // Signed name length; a non-positive or too-long value skips the name.
            byte nameLen = 0;
            if(len - offset > 0) {
                nameLen = bdata[offset++];
            }
            if(nameLen > 0 && len - offset >= nameLen){
                byte[] rdata = new byte[nameLen];
                System.arraycopy(bdata, offset, rdata, 0, nameLen);
                offset += nameLen;
                String nameString = Util.FromUtf8(rdata);
                deviceBean.setDeviceName(nameString);
            }

            // Group name version entries, 3 bytes each, read only if all of them fit.
            int groupNum = 0;
            if(len - offset > 0) {
                groupNum = bdata[offset++] & 0xff;
            }

            if(len - offset >= groupNum * 3) {
                for(int i=0; i<groupNum; i++) {
                    int group = bdata[offset++]&0xff;
                    int name_version = Util.byte2short(bdata, offset)&0xffff;
                    offset += 2; //name version

                    GroupNameManagement.getInstance().pingRespGroupNameCheck(group, name_version, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
                }
            }
        }

        deviceBean.print();
        addDeviceToList(deviceBean);
    }

    /**
     * Value bytes after a function id: 1 for on/off, 2 for level, 6 for CTL or HSL, and 0 for any
     * other id, which then carries no value bytes.
     */
    private static int functionDataLen(int functionId) {
        switch (functionId) {
            case 2: return 1;
            case 3: return 2;
            case 4:
            case 5: return 6;
            default: return 0;
        }
    }

    /** @brief parse basic info from tlv */
    static private void parseBasicTlv(final DeviceBean deviceBean, byte[] data) {
        // Same 15-byte layout as the basic block of processPingResponse; shorter data leaves the
        // bean untouched.
        if(data.length < 15) {
            PlLog.e("MeshFunc", "tlvBasic len err "+data.length);
            return;
        }

        int offset = 0;
        deviceBean.appId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.versionMajor = data[offset++];
        deviceBean.versionMinor = data[offset++];
        deviceBean.ver = (deviceBean.appId & 0xffff) + " " + (deviceBean.versionMajor & 0xff) + "."
                +(deviceBean.versionMinor & 0xff);
        deviceBean.companyId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.productId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.btAddrStr = Util.byte2BtAddr(data, offset, offset + 6);
        offset += 6;

        // Resets the unit list to unitNum empty entries, so a basic TLV that arrives after other
        // TLVs discards what they filled in.
        deviceBean.unitNum = data[offset++];

        deviceBean.unitInfoList.clear();
        for(int i=0; i<deviceBean.unitNum; i++) {
            DeviceBean.UnitInfo info = new DeviceBean.UnitInfo();
            deviceBean.unitInfoList.add(info);
        }
    }

    /** @brief parse function info from tlv */
    static private void parseFunctionTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        // Same per-unit function layout as processPingResponse, except that CTL and HSL also copy
        // their lightness into level.
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {	//parse function
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
            info.functionId = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            if(data.length - offset < functionDataLen(info.functionId)) {
                break;
            }
            if(2 == info.functionId) {
                info.onoff = 0 != data[offset++];
            }else if(3 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.level = info.onoff ? Util.byte2short2int(data, offset) : info.level;
                offset += 2; //level
            }else if(4 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.ctl.lightness = info.onoff ? Util.byte2short2int(data, offset) : info.ctl.lightness;
                info.level = info.ctl.lightness;
                offset += 2; //level
                info.ctl.temperature = Util.byte2short2int(data, offset);
                offset += 2; //tempature
                info.ctl.deltaUv = Util.byte2short2int(data, offset);
                offset += 2; //uv
            }else if(5 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.hsl.lightness = info.onoff ? Util.byte2short2int(data, offset) : info.hsl.lightness;
                info.level = info.hsl.lightness;
                offset += 2; //level
                info.hsl.hue = Util.byte2short2int(data, offset);
                offset += 2; //hue
                info.hsl.saturation = Util.byte2short2int(data, offset);
                offset += 2; //Sat
            }
        }
    }

    /** @brief parse restore info from tlv */
    static private void parseRestoreTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        // Per unit: a 2-byte restore function id, then 2 bytes (level) or 6 bytes (CTL, HSL). An
        // unknown id consumes only its own 2 bytes before moving to the next unit.
        for(int i=0; i<deviceBean.unitNum&& data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.restoreFunctionId = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            if(3 == info.restoreFunctionId) {
                if(data.length - offset < 2) {
                    break;
                }
                info.restoreLevel = Util.byte2short2int(data, offset);
            }else if(4 == info.restoreFunctionId) {
                if(data.length - offset < 6) {
                    break;
                }
                info.restoreCtl.lightness = Util.byte2short2int(data, offset);
                offset += 2; //level
                info.restoreCtl.temperature = Util.byte2short2int(data, offset);
                offset += 2; //tempature
                info.restoreCtl.deltaUv = Util.byte2short2int(data, offset);
            }else if(5 == info.restoreFunctionId) {
                if(data.length - offset < 6) {
                    break;
                }
                info.restoreHsl.lightness = Util.byte2short2int(data, offset);
                offset += 2; //totalLevel
                info.restoreHsl.hue = Util.byte2short2int(data, offset);
                offset += 2; //hue
                info.restoreHsl.saturation = Util.byte2short2int(data, offset);
            }else {
                continue;
            }

            // Skips the last field's two bytes; for function 4 the offset advances 2 + 2 + 2 in
            // total after the id.
            offset += 2;
        }
    }

    /** @brief parse toggle info from tlv */
    static private void parseToggleTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        // Two bytes per unit: the level toggle direction, then the temperature toggle direction;
        // each counts as up only when it is exactly 1.
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.levelToggleUP = (1 == data[offset++]);
            info = deviceBean.unitInfoList.get(i);
            info.temperatureToggleUP = (1 == data[offset++]);
        }
    }
    static private void parseSceneTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        // One signed short per unit, stored in sceneToggle.
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.sceneToggle = Util.byte2short(data, offset);
            offset += 2;
        }
    }

    static private void parseGroupTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        if(data.length < 1) {
            PlLog.e("MeshFunc", "tlvGroup len err "+data.length);
            return;
        }
        // Bitmap length per unit, followed by exactly unitNum bitmaps; any other total length is
        // rejected.
        byte groupLen = data[offset++];

        if(groupLen <= 0 || data.length != deviceBean.unitNum * groupLen + 1) {
            PlLog.e("MeshFunc", "tlvGroup group len err "+groupLen + ", total "+ data.length);
            return;
        }

        for(int i=0; i<deviceBean.unitNum; i++){
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            byte[] dst = new byte[groupLen];
            System.arraycopy(data, offset, dst, 0, groupLen);
            offset += groupLen;
            info.groupList.clear();
            for(int n=0; n<(groupLen << 3); n++) {
                if(0 != (dst[n/8] & (1 << (n%8)))) {
                    info.groupList.add(n);
                }
            }
        }
    }

    static private void parseGroupListTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        for(int i=0; i<deviceBean.unitNum && offset < data.length; i++){
            // Per unit: a count byte, then that many group ids; a count of 0 keeps the unit's
            // existing list.
            int groupNum = data[offset++];

            if(0 == groupNum) {
                continue;
            }
            // A count larger than the bytes left ends parsing; units already filled keep their new
            // lists.
            if(groupNum > data.length - offset) {
                PlLog.e("MeshFunc", "tlvGroupList len err "+data.length+", count "+groupNum);
                return;
            }
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
            info.groupList.clear();
            for(int g=0; g < groupNum; g++) {
                int group = data[offset++] & 0xff;
                info.groupList.add(group);
            }
        }
    }

    static private void parseGroupNameTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        if(data.length < 1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + data.length);
            return;
        }
        // Count of 3-byte entries; the total length must be exactly 1 + 3 × count.
        byte groupNum = data[offset++];

        if(groupNum < 0 || data.length != groupNum * 3 + 1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + data.length+", count "+groupNum);
            return;
        }

        for(int i=0; i<groupNum; i++) {
            int group = data[offset++]&0xff;
            int name_version = Util.byte2short(data, offset)&0xffff;
            offset += 2; //name version

            GroupNameManagement.getInstance().pingRespGroupNameCheck(group, name_version, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
        }
    }

    private void parseSensorTlv(final DeviceBean deviceBean, byte[] data) {
        // Entries are 4 bytes each; a trailing partial entry is logged and then ignored.
        if(data.length % 4 != 0) { //hard code here, sen_id(1) + sen_enable(1) + sen_sens(2)
            PlLog.e("MeshFunc", "tlvSensor len err "+data.length);
        }

        int offset = 0;
        for(int i=0; i<data.length / 4; i++) {
            byte sen_id = data[offset++];
            boolean enable = 0 != data[offset++];
            int sens = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            // Each sensor is added to unit 0 before its on/off and sensitivity are set through
            // DeviceBean.
            addSensor(deviceBean, 0, sen_id);
            deviceBean.setSensorOnoff(sen_id, 0, enable);
            deviceBean.setSensorSensitivity(sen_id, 0, sens);
        }
    }

    static private void parseUnitNameTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        for(int i=0; i<deviceBean.unitNum && offset < data.length; i++) {
            // Per unit: a signed length, then that many UTF-8 bytes; a bad length ends parsing.
            byte nameLen = data[offset++];
            if(nameLen < 0 || nameLen > data.length - offset) {
                PlLog.e("MeshFunc", "tlvUnitName len err "+nameLen);
                break;
            }
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.name = Util.FromUtf8(data, offset, offset + nameLen);
            offset += nameLen;
            PlLog.w("MeshFunc", "unit "+i+", name: "+deviceBean.unitInfoList.get(i).name);
        }
    }

    /**
     * Copies tlvLen bytes from offset into a separate array and routes it by type; the caller has
     * already checked that the bytes exist.
     */
    private void dispatchTlv(DeviceBean deviceBean, byte type, short offset, byte[] pData, int tlvLen) {
        byte[] tlvData = new byte[tlvLen];
        System.arraycopy(pData, offset, tlvData, 0, tlvLen);

        switch (type) {
            case 0: {
                parseBasicTlv(deviceBean, tlvData);
                break;
            }
            case 2: {
                deviceBean.setDeviceName(Util.FromUtf8(tlvData));
                break;
            }
            case 3: {
                parseGroupTlv(deviceBean, tlvData);
                break;
            }
            case 1: {
                parseFunctionTlv(deviceBean, tlvData);
                break;
            }
            case 8: {
                parseRestoreTlv(deviceBean, tlvData);
                break;
            }
            case 9: {
                parseToggleTlv(deviceBean, tlvData);
                break;
            }
            case 10: {
                parseSceneTlv(deviceBean, tlvData);
                break;
            }
            case 7: {
                parseGroupListTlv(deviceBean, tlvData);
                break;
            }
            case 4: {
                parseGroupNameTlv(deviceBean, tlvData);
                break;
            }

            case 5: {
                parseSensorTlv(deviceBean, tlvData);
                break;
            }

            case -3: { // reboot and mesh change counters
                if(tlvLen < 4) {
                    PlLog.e("MeshFunc", "tlvCounter len err "+tlvLen);
                    break;
                }
                // Two shorts: the reboot count, then the mesh-change count.
                deviceBean.reboot_times = Util.byte2short2int(tlvData, 0);
                deviceBean.mesh_changed_times = Util.byte2short2int(tlvData, 2);
                break;
            }

            case 6: {
                parseUnitNameTlv(deviceBean, tlvData);
                break;
            }

            // The vendor handler receives the whole buffer with offset and length, not the copy.
            default: {
                if(null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(deviceBean, type, offset, pData, tlvLen);
                }else {
                    PlLog.d("MeshFunc", "vendor: "+Util.byte2HexStr(pData, offset, offset + tlvLen));
                }
                break;
            }
        }
    }

    /**
     * Low-power ping TLVs. Only type 0 is used, and the BT address comes from the packet source
     * rather than from the TLV.
     */
    static private void handleLowPowerStatus(final PacketSource addr, byte type, short offset, byte[] pData, int tlvLen) {
        byte[] tlvData = new byte[tlvLen];
        System.arraycopy(pData, offset, tlvData, 0, tlvLen);

        switch (type) {
            case 0: {
                // app id(2) + version(2) + company id(2) + product id(2) + bt addr, at least 11 bytes
                if(tlvLen >= 11 && null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onLowPowerDeviceFound(Util.byte2BtAddr(addr.addr, 0, 6),
                            Util.byte2short(tlvData, 0) & 0xffff, tlvData[2] & 0xff, tlvData[3] & 0xff,
                            Util.byte2short(tlvData, 4) & 0xffff, Util.byte2short(tlvData, 6) & 0xffff,
                            Util.byte2short(tlvData, 8) & 0xffff);
                }else {
                    PlLog.d("MeshFunc", "lp ping status ignore: "+Util.byte2HexStr(tlvData));
                }

                break;
            }

            default: {
                PlLog.d("MeshFunc", "lp ping status default: "+Util.byte2HexStr(tlvData));
                break;
            }
        }
    }

    /**
     * TLV ping reply. Each entry is a length byte counting type and value, a type byte, and
     * length-1 value bytes; for example 03 02 41 42 is type 2 with a 2-byte value. All entries
     * update one fresh DeviceBean.
     */
    private void processPingTlvs(final PacketSource adr, short offset, byte[] data, short len) {
        DeviceBean deviceBean = new DeviceBean();

        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if(1 == adr.addrType || 3 == adr.addrType) {
            System.arraycopy(adr.addr, 0, deviceBean.vAddr, 0, 4);
        }

        // The loop needs more than 3 bytes left, so a final entry with a single value byte is not
        // read.
        while(len - offset > 3) {
            int tlvLen = data[offset++] & 0xff;
            byte type = data[offset++];

            // A tlvLen of 0, or a value that would run past len or past the buffer, ends parsing.
            if(tlvLen < 1 || tlvLen - 1 > len - offset || tlvLen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "tlv len err "+tlvLen);
                break;
            }
            dispatchTlv(deviceBean, type, offset, data, tlvLen - 1);
            offset += tlvLen - 1;
        }
        deviceBean.print();

        // A reply without basic info (all three ids zero) is logged and not added.
        if(0 == deviceBean.appId && 0 == deviceBean.companyId && 0 == deviceBean.productId) {
            PlLog.e("MeshFunc","basic not get, " + Util.byte2HexStr(data, offset, offset + len));
            return;
        }
        addDeviceToList(deviceBean);
    }

    /**
     * Same TLV walk as processPingTlvs but without a DeviceBean; each entry goes to
     * handleLowPowerStatus.
     */
    private void processLowPowerTlvs(final PacketSource adr, short offset, byte[] data, short len) {
        while(len - offset > 3) {
            int tlvLen = data[offset++] & 0xff;
            byte type = data[offset++];

            if(tlvLen < 1 || tlvLen - 1 > len - offset || tlvLen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "lp tlv len err "+tlvLen);
                break;
            }
            handleLowPowerStatus(adr, type, offset, data, tlvLen - 1);
            offset += tlvLen - 1;
        }
    }

    /**
     * Chain of length, type and value entries, as in the ping TLVs. Types 1 and 2 go to
     * onSensorDataReceived and other types are skipped. mCallback is not tested here, so callers
     * check it first.
     */
    static private void handleSensorData(final PacketSource adr, byte[] data) {
        int offset = 0;
        while(data.length - offset >= 3) {
            int datalen = data[offset++] & 0xff;
            byte type = data[offset++];
            // A length of 0, or a value running past the array, ends the walk.
            if(datalen < 1 || datalen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "sensor data len err "+datalen);
                break;
            }
            if(1 == type || 2 == type) {
                MeshService.getInstance().mCallback.onSensorDataReceived(adr.addrType, adr.addr, type, Util.subBytes(data, offset, datalen - 1));
            }
            offset += datalen - 1;
        }
    }


    /**
     * One 13-byte record of active limit status 1131: type, a lux limit short, a 6-byte address,
     * start hour and minute, end hour and minute.
     */
    public static class MotionActiveLimit {
        public int endHour;
        public int endMinute;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int type;
    }

    /**
     * One 16-byte record of schedule list status, holding the fields in the order onoff,
     * scheduleType, dayOfWeek, hour, minute, controlTargetType, the 7-byte controlTarget, action,
     * actionPara and actionTransitionTIme.
     */
    public static class ScheduleParameter {
        public byte action;
        public byte actionPara;
        public byte actionTransitionTIme;
        public byte controlTargetType;
        public byte[] controlTarget;
        public byte dayOfWeek;
        public byte hour;
        public byte minute;
        public byte onoff;
        public byte scheduleType;

        public ScheduleParameter() {
            this.controlTarget = new byte[7];
        }
    }

    /**
     * One 7-byte record of channel config status: a channel byte and a 6-byte address.
     */
    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }

    // Decodes a status opcode, updates the cached device state and notifies the callback.
    private void dispatchStatus(PacketSource packetSource, short offset, byte[] data, short dataLen, boolean isTargetAddr, short addr, String stb) {
        DeviceBean device;
        // The opcode comes first and the parameters follow; paramLen counts from paramOffset up to
        // dataLen.
        short opcode = Util.byte2short(data, offset);
        short paramOffset = (short) (offset + 2);
        int paramLen = dataLen - paramOffset;
        byte[] vendorData = null;
        // vendorData is a copy of all parameter bytes, or null when there are none; several cases
        // use it as their control payload.
        if (paramLen > 0) {
            vendorData = new byte[paramLen];
            System.arraycopy(data, paramOffset, vendorData, 0, paramLen);
        }
        // Device lookup by source address: virtual for types 1 and 3, MAC for 2 and 4. The result
        // is null for any other type or an unknown device.
        if (1 == packetSource.addrType || 3 == packetSource.addrType) {
            device = MeshService.getInstance().API_get_device_by_vaddr(packetSource.addr);
        } else if (2 == packetSource.addrType || 4 == packetSource.addrType) {
            device = MeshService.getInstance().API_get_device_by_mac(packetSource.addr);
        } else {
            device = null;
        }
        // The vendor payload runs to the end of data rather than to dataLen.
        if ((opcode & 65535) >= 32768) {
            PlLog.d("MeshFunc", "vendor :0x" + Integer.toHexString(opcode & 65535) + ", data:" + Util.byte2HexStr(data, paramOffset, data.length));
            if (MeshService.getInstance().mCallback != null) {
                byte[] vendorPayload = new byte[(data.length - paramOffset)];
                System.arraycopy(data, paramOffset, vendorPayload, 0, data.length - paramOffset);
                MeshService.getInstance().mCallback.onVendorDataReceived(packetSource.addrType, packetSource.addr, opcode, vendorPayload);
            }
            return;
        }
        // Cases are the status and control opcodes in decimal; for example 836 is 0x344 (on/off
        // status) and 916 is 0x394 (CTL status).
        switch (opcode) {
            // Composition data: an appearance short, a unit count, then per unit a function count
            // and 2-byte function ids. Units beyond the cached list are not read, and the device
            // is then registered with AttributesManagement.
            case 1:
                if (device != null && paramLen >= 3) {
                    device.appearance = Util.byte2short(data, paramOffset) & 65535;
                    short unitCountOffset = (short) (paramOffset + 2);
                    byte unitCount = data[unitCountOffset];
                    int pos = (short) (unitCountOffset + 1);
                    for (int unitIdx = 0; unitIdx < unitCount; unitIdx++) {
                        if (device.unitInfoList.size() > unitIdx) {
                            if (pos >= dataLen) {
                                break;
                            }
                            byte functionCount = data[pos];
                            device.unitInfoList.get(unitIdx).functionList.clear();
                            pos = (short) (pos + 1);
                            for (int funcIdx = 0; funcIdx < functionCount && pos + 2 <= dataLen; funcIdx++) {
                                device.unitInfoList.get(unitIdx).functionList.add(Integer.valueOf(Util.byte2short(data, pos) & 65535));
                                pos = (short) (pos + 2);
                            }
                        }
                    }
                    AttributesManagement.getInstance().add(device);
                }
                return;
            // Ping reply (3) or TLV ping reply (4); onMeshStatusChanged(8) follows in both cases,
            // even when the reply was rejected.
            case 3:
                processPingResponse(packetSource, paramOffset, data, dataLen);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                return;
            case 4:
                processPingTlvs(packetSource, paramOffset, data, dataLen);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                return;
            // Low-power ping reply; no status change is signalled.
            case 6:
                processLowPowerTlvs(packetSource, paramOffset, data, dataLen);
                return;
            // Group status: exactly 32 bytes with one bit per group id 0-255, replacing the unit's
            // list; a first byte of 0x03 gives groups 0 and 1.
            case 20: {
                if (device != null && device.unitInfoList.size() > packetSource.unit && 32 == paramLen) {
                    device.unitInfoList.get(packetSource.unit).groupList.clear();
                    for (int i = 0; i < 256; i++) {
                        if ((data[(i / 8) + paramOffset] & (1 << (i % 8))) != 0) {
                            device.unitInfoList.get(packetSource.unit).groupList.add(Integer.valueOf(i));
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupStatus# ");
                        MeshService.getInstance().mCallback.onGroupStatus(packetSource.addrType, packetSource.addr, (byte) 0, (byte) 0, device);
                    }
                }
                return;
            }
            // Group status by id: status, group id and unit mask. Units whose bit is set gain the
            // group once, and the others lose it. Example: mask 0x0001 on a 2-unit device adds the
            // group to unit 0 and removes it from unit 1.
            case 25: {
                if (paramLen < 4) {
                    return;
                }
                short groupIdOffset = (short) (paramOffset + 1);
                byte groupStatus = data[paramOffset];
                short unitMaskOffset = (short) (groupIdOffset + 1);
                int groupId = data[groupIdOffset] & 255;
                int unitMask = (int) Util.byte2short(data, unitMaskOffset);
                PlLog.d("MeshFunc", "groupId:" + groupId + ", unitMask:" + unitMask);
                if (device != null) {
                    for (int unitIdx = 0; unitIdx < device.unitNum && unitIdx < device.unitInfoList.size(); unitIdx++) {
                        if (((1 << unitIdx) & unitMask) != 0) {
                            if (!device.unitInfoList.get(unitIdx).groupList.contains(Integer.valueOf(groupId))) {
                                device.unitInfoList.get(unitIdx).groupList.add(Integer.valueOf(groupId));
                                PlLog.d("MeshFunc", "add to unit:" + unitIdx + ", " + device.unitInfoList.get(unitIdx).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(unitIdx).groupList.indexOf(Integer.valueOf(groupId));
                            if (-1 != index) {
                                device.unitInfoList.get(unitIdx).groupList.remove(index);
                            }
                        }
                    }
                }
                // The callback runs for any non-zero source type, even when no cached device
                // matched.
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(packetSource.addrType, packetSource.addr, groupStatus, (byte) groupId, device);
                }
                return;
            }
            // Exit, delete and reboot statuses each pass on one status byte.
            case 51: {
                if (paramLen < 1) {
                    return;
                }
                byte exitStatus = data[paramOffset];
                PlLog.d("MeshFunc", "exit ok:" + exitStatus);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceExited(packetSource.addrType, packetSource.addr, exitStatus);
                }
                return;
            }
            case 55: {
                if (paramLen < 1) {
                    return;
                }
                byte deleteStatus = data[paramOffset];
                PlLog.d("MeshFunc", "delete_status:" + deleteStatus);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceDeleted(packetSource.addrType, packetSource.addr, deleteStatus);
                }
                return;
            }
            case 59: {
                if (paramLen < 1) {
                    return;
                }
                byte rebootStatus = data[paramOffset];
                PlLog.d("MeshFunc", "reboot_status:" + rebootStatus);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceRebooted(packetSource.addrType, packetSource.addr, rebootStatus);
                }
                return;
            }
            // Mesh name: a status byte, then the UTF-8 name up to dataLen; it is stored in
            // meshName when the device is known.
            case 64: {
                if (paramLen < 1) {
                    return;
                }
                short meshNameOffset = (short) (paramOffset + 1);
                byte meshNameStatus = data[paramOffset];
                byte[] meshNameBytes = new byte[(dataLen - meshNameOffset)];
                System.arraycopy(data, meshNameOffset, meshNameBytes, 0, meshNameBytes.length);
                PlLog.d("MeshFunc", "mesh name_status:" + meshNameStatus + ", name:" + Util.FromUtf8(meshNameBytes));
                if (device != null) {
                    device.meshName = Util.FromUtf8(meshNameBytes);
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onMeshNameChanged(packetSource.addrType, packetSource.addr, meshNameStatus, Util.FromUtf8(meshNameBytes));
                }
                return;
            }
            // Device name, same layout; stored through setDeviceName.
            case 69: {
                if (paramLen < 1) {
                    return;
                }
                short deviceNameOffset = (short) (paramOffset + 1);
                byte deviceNameStatus = data[paramOffset];
                byte[] deviceNameBytes = new byte[(dataLen - deviceNameOffset)];
                System.arraycopy(data, deviceNameOffset, deviceNameBytes, 0, deviceNameBytes.length);
                PlLog.d("MeshFunc", "device name_status:" + deviceNameStatus + ", device_name:" + Util.FromUtf8(deviceNameBytes));
                if (device != null) {
                    device.setDeviceName(Util.FromUtf8(deviceNameBytes));
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceNameChanged(packetSource.addrType, packetSource.addr, deviceNameStatus, Util.FromUtf8(deviceNameBytes));
                }
                return;
            }
            // Group name: status and group id, then, when the status is 0 and there are at least 5
            // bytes, a version short, a name length and the name. The name is accepted only when
            // it ends exactly at dataLen; otherwise the callback receives an empty name.
            case 74: {
                if (paramLen < 2) {
                    return;
                }
                short groupIdOffset = (short) (paramOffset + 1);
                byte status = data[paramOffset];
                short versionOffset = (short) (groupIdOffset + 1);
                int groupId = data[groupIdOffset] & 255;
                String groupName = "";
                if (status == 0 && paramLen >= 5) {
                    int version = Util.byte2short(data, versionOffset) & 65535;
                    short nameLenOffset = (short) (versionOffset + 2);
                    short groupNameOffset = (short) (nameLenOffset + 1);
                    int nameLen = data[nameLenOffset] & 255;
                    if (dataLen - groupNameOffset == nameLen) {
                        byte[] groupNameBytes = new byte[nameLen];
                        System.arraycopy(data, groupNameOffset, groupNameBytes, 0, nameLen);
                        groupName = Util.FromUtf8(groupNameBytes);
                        PlLog.d("MeshFunc", "group name_status:" + status + ", group id: " + groupId + ", ver:" + version + ", group_name:" + Util.FromUtf8(groupNameBytes));
                        GroupNameManagement.getInstance().onGroupNameChanged(groupId, version, groupName);
                    }
                }
                if (!(MeshService.getInstance().mCallback == null || packetSource.addrType == 0)) {
                    MeshService.getInstance().mCallback.onGroupNameChanged(packetSource.addrType, packetSource.addr, status, groupId, groupName);
                }
                return;
            }
            // Lightness range (79) and on/off level range (858): a status byte, then high and low
            // shorts. Fewer than 4 bytes after the status means no callback.
            case 79:
            case 858: {
                if (paramLen < 1) {
                    return;
                }
                short rangeOffset = (short) (paramOffset + 1);
                byte rangeStatus = data[paramOffset];
                if (4 <= dataLen - rangeOffset) {
                    short hRange = Util.byte2short(data, rangeOffset);
                    short lRange = Util.byte2short(data, (short) (rangeOffset + 2));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLightnessRangeChanged(packetSource.addrType, packetSource.addr, rangeStatus, hRange, lRange);
                    }
                }
                return;
            }
            // Channel config: a status byte, then 7-byte records. A remainder that is not a
            // multiple of 7 drops the whole message; 14 bytes give two records.
            case 85: {
                if (paramLen < 1) {
                    return;
                }
                short channelListOffset = (short) (paramOffset + 1);
                byte channelStatus = data[paramOffset];
                int paraLen = dataLen - channelListOffset;
                if (paraLen % 7 != 0) {
                    PlLog.e("MeshFunc", "CHANNEL status len err " + paraLen);
                    return;
                }
                int num = paraLen / 7;
                List<ChannelConfigParameter> channelConfigList = new ArrayList<>();
                for (int channelIdx = 0; channelIdx < num; channelIdx++) {
                    ChannelConfigParameter ccp = new ChannelConfigParameter();
                    int channelOffset = (channelIdx * 7) + channelListOffset;
                    ccp.channel = data[channelOffset];
                    System.arraycopy(data, channelOffset + 1, ccp.btAddr, 0, 6);
                    channelConfigList.add(ccp);
                    PlLog.d("MeshFunc", channelIdx + ", channel " + ((int) ccp.channel) + ", addr " + Util.byte2HexStr(ccp.btAddr));
                }
                if (MeshService.getInstance().mCallback != null) {
                    // The status byte is masked to its unsigned value, so a status of 0xFF is
                    // reported as 255.
                    MeshService.getInstance().mCallback.onChannelConfigStatus(packetSource.addrType, packetSource.addr, packetSource.unit, channelStatus & 255, channelConfigList);
                }
                return;
            }
            // Unit name: status, unit index, then the UTF-8 name up to dataLen. stb is reused to
            // hold the name, and is empty when the name cannot be stored.
            case 93: {
                if (paramLen < 2) {
                    return;
                }
                short unitOffset = (short) (paramOffset + 1);
                byte unitNameStatus = data[paramOffset];
                short unitNameOffset = (short) (unitOffset + 1);
                int unit = data[unitOffset] & 255;
                if (dataLen - unitNameOffset <= 0 || device == null || unit >= device.unitNum || unit >= device.unitInfoList.size()) {
                    stb = "";
                } else {
                    stb = Util.FromUtf8(data, unitNameOffset, dataLen);
                    device.unitInfoList.get(unit).name = stb;
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onUnitNameChanged(packetSource.addrType, packetSource.addr, unitNameStatus, unit, stb);
                }
                return;
            }
            // Debug counters: the reboot count, then the mesh-change count, both shorts.
            case 760:
                if (device != null && paramLen >= 4) {
                    device.reboot_times = Util.byte2short2int(data, paramOffset);
                    device.mesh_changed_times = Util.byte2short2int(data, (short) (paramOffset + 2));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDbgInfo(device);
                    }
                }
                return;
            // Test counter: a 4-byte value, logged with the device's BT address.
            case 766: {
                if (paramLen < 4) {
                    return;
                }
                int tmp = Util.byte2int(data, paramOffset);
                if (device != null) {
                    TestLog.writeData(MeshService.test_func, device.btAddrStr + ", counter:" + tmp);
                }
                return;
            }
            // Scene register: a status byte, then a 32-byte bitmap of scene ids 0-255, read only
            // when the status is 0.
            case 769: {
                if (paramLen < 1) {
                    return;
                }
                short sceneBitmapOffset = (short) (paramOffset + 1);
                byte sceneRegStatus = data[paramOffset];
                List<Integer> sceneList = new ArrayList<>();
                if (sceneRegStatus == 0 && dataLen - sceneBitmapOffset >= 32) {
                    for (int i = 0; i < 256; i++) {
                        if ((data[(i / 8) + sceneBitmapOffset] & (1 << (i % 8))) != 0) {
                            sceneList.add(Integer.valueOf(i));
                        }
                    }
                }
                PlLog.d("MeshFunc", "scene reg status:" + sceneRegStatus + ", sceneList:" + sceneList.toString());
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegStatus(packetSource.addrType, packetSource.addr, packetSource.unit, sceneRegStatus, sceneList);
                }
                return;
            }
            // Scene store status: a status byte, then the scene index.
            case 773: {
                if (paramLen < 2) {
                    return;
                }
                short sceneIdxOffset = (short) (paramOffset + 1);
                byte sceneStoreStatus = data[paramOffset];
                byte sceneIdx = data[sceneIdxOffset];
                PlLog.d("MeshFunc", "scene store status:" + sceneStoreStatus);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(packetSource.addrType, packetSource.addr, packetSource.unit, sceneStoreStatus, sceneIdx);
                }
                return;
            }
            // Scene delete status, same layout as store.
            case 777: {
                if (paramLen < 2) {
                    return;
                }
                short sceneIdxOffset = (short) (paramOffset + 1);
                byte sceneDeleteStatus = data[paramOffset];
                byte sceneIdx = data[sceneIdxOffset];
                PlLog.d("MeshFunc", "scene delete status:" + sceneDeleteStatus);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(packetSource.addrType, packetSource.addr, packetSource.unit, sceneDeleteStatus, sceneIdx);
                }
                return;
            }
            // Scene recall and recall-auto heard on the network: the first parameter byte is
            // copied into the cache as control type 10, with addr as the unit mask.
            case 779:
            case 780:
            case 783:
            case 784: {
                if (paramLen <= 0) {
                    return;
                }
                byte[] payload = {data[paramOffset]};
                // isTargetAddr sends the update to all devices; otherwise it goes to the device
                // whose BT address is in stb, if any.
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 10, payload);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 10, payload);
                }
                return;
            }
            // Scene status: status, scene index, then optionally a function id with its values.
            // The index is stored in sceneToggle, and the values refresh the cached unit much as
            // in status 836.
            case 782: {
                if (paramLen < 2) {
                    return;
                }
                short sceneIdxOffset = (short) (paramOffset + 1);
                byte sceneRecallStatus = data[paramOffset];
                short funcIdOffset = (short) (sceneIdxOffset + 1);
                byte sceneIdx = data[sceneIdxOffset];
                PlLog.d("MeshFunc", "scene status:" + sceneRecallStatus);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).sceneToggle = sceneIdx;
                    // More than two bytes must follow the index before the function id is read.
                    if (dataLen - funcIdOffset > 2) {
                        int funcId = Util.byte2short(data, funcIdOffset) & 65535;
                        short funcDataOffset = (short) (funcIdOffset + 2);
                        int funcDataLen = dataLen - funcDataOffset;
                        PlLog.d("MeshFunc", "scene status functionId:" + funcId + " " + funcDataLen);
                        if (2 == funcId && funcDataLen > 0) {
                            device.unitInfoList.get(packetSource.unit).onoff = data[funcDataOffset] != 0;
                        } else if (3 == funcId && funcDataLen >= 2) {
                            int level = Util.byte2short2int(data, funcDataOffset);
                            PlLog.d("MeshFunc", "scene status set level:" + funcId);
                            device.unitInfoList.get(packetSource.unit).functionId = 3;
                            // A zero level or lightness turns the unit off but keeps the previous
                            // non-zero value.
                            device.unitInfoList.get(packetSource.unit).level = level == 0 ? device.unitInfoList.get(packetSource.unit).level : level;
                            device.unitInfoList.get(packetSource.unit).onoff = level != 0;
                        } else if (4 == funcId && funcDataLen >= 6) {
                            int lightness = Util.byte2short2int(data, funcDataOffset);
                            device.unitInfoList.get(packetSource.unit).functionId = 4;
                            device.unitInfoList.get(packetSource.unit).ctl.lightness = lightness == 0 ? device.unitInfoList.get(packetSource.unit).ctl.lightness : lightness;
                            device.unitInfoList.get(packetSource.unit).onoff = lightness != 0;
                            short temperatureOffset = (short) (funcDataOffset + 2);
                            device.unitInfoList.get(packetSource.unit).ctl.temperature = Util.byte2short(data, temperatureOffset) & 65535;
                            device.unitInfoList.get(packetSource.unit).ctl.deltaUv = Util.byte2short(data, (short) (temperatureOffset + 2)) & 65535;
                        } else if (5 == funcId && funcDataLen >= 6) {
                            int lightness = Util.byte2short2int(data, funcDataOffset);
                            device.unitInfoList.get(packetSource.unit).functionId = 5;
                            device.unitInfoList.get(packetSource.unit).hsl.lightness = lightness == 0 ? device.unitInfoList.get(packetSource.unit).hsl.lightness : lightness;
                            device.unitInfoList.get(packetSource.unit).onoff = lightness != 0;
                            short hueOffset = (short) (funcDataOffset + 2);
                            device.unitInfoList.get(packetSource.unit).hsl.hue = Util.byte2short(data, hueOffset) & 65535;
                            device.unitInfoList.get(packetSource.unit).hsl.saturation = Util.byte2short(data, (short) (hueOffset + 2)) & 65535;
                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus(packetSource.addrType, packetSource.addr, packetSource.unit, sceneRecallStatus, sceneIdx);
                }
                return;
            }
            // Scene toggle codes: handled as control type 12, which reports the first parameter
            // byte.
            case 791:
            case 792:
            case 794:
            case 795: {
                if (paramLen <= 0) {
                    return;
                }
                byte[] payload = {data[paramOffset]};
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 12, payload);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 12, payload);
                }
                return;
            }
            // On/off set and set-with-auto: all parameter bytes go to control type 0, which reads
            // byte 0 as the on/off value.
            case 833:
            case 834:
            case 840:
            case 841:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 0, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 0, vendorData);
                }
                return;
            // On/off status: a status byte (non-zero means on), then an optional function id and
            // values. The level or lightness changes only when the status is exactly 1.
            case 836: {
                if (paramLen < 1) {
                    return;
                }
                short funcIdOffset = (short) (paramOffset + 1);
                byte onoffStatus = data[paramOffset];
                PlLog.d("MeshFunc", "onoff status:" + onoffStatus);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).onoff = onoffStatus != 0;
                    if (dataLen - funcIdOffset > 2) {
                        int functionId = Util.byte2short(data, funcIdOffset) & 65535;
                        short funcDataOffset = (short) (funcIdOffset + 2);
                        if (3 == functionId && dataLen - funcDataOffset >= 2) {
                            device.unitInfoList.get(packetSource.unit).functionId = 3;
                            device.unitInfoList.get(packetSource.unit).level = 1 == onoffStatus ? Util.byte2short2int(data, funcDataOffset) : device.unitInfoList.get(packetSource.unit).level;
                        } else if (4 == functionId && dataLen - funcDataOffset >= 6) {
                            device.unitInfoList.get(packetSource.unit).functionId = 4;
                            device.unitInfoList.get(packetSource.unit).ctl.lightness = 1 == onoffStatus ? Util.byte2short2int(data, funcDataOffset) : device.unitInfoList.get(packetSource.unit).ctl.lightness;
                            short temperatureOffset = (short) (funcDataOffset + 2);
                            device.unitInfoList.get(packetSource.unit).ctl.temperature = Util.byte2short2int(data, temperatureOffset);
                            device.unitInfoList.get(packetSource.unit).ctl.deltaUv = Util.byte2short2int(data, (short) (temperatureOffset + 2));
                        } else if (5 == functionId && dataLen - funcDataOffset >= 6) {
                            device.unitInfoList.get(packetSource.unit).functionId = 5;
                            device.unitInfoList.get(packetSource.unit).hsl.lightness = 1 == onoffStatus ? Util.byte2short2int(data, funcDataOffset) : device.unitInfoList.get(packetSource.unit).hsl.lightness;
                            short hueOffset = (short) (funcDataOffset + 2);
                            device.unitInfoList.get(packetSource.unit).hsl.hue = Util.byte2short2int(data, hueOffset);
                            device.unitInfoList.get(packetSource.unit).hsl.saturation = Util.byte2short2int(data, (short) (hueOffset + 2));
                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onOnoffStatus(packetSource.addrType, packetSource.addr, packetSource.unit, onoffStatus);
                }
                return;
            }
            // Toggle, toggle-with-auto and toggle-off-auto: flip the on/off flag of each selected
            // unit.
            case 837:
            case 838:
            case 843:
            case 844:
            case 846:
            case 847:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 1, null);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 1, null);
                }
                return;
            // Default transition time: a status byte, then a 4-byte time; with fewer bytes the
            // time is reported as 0.
            case 853:
                if (MeshService.getInstance().mCallback != null && paramLen >= 1) {
                    short transitionTimeOffset = (short) (paramOffset + 1);
                    byte transitionStatus = data[paramOffset];
                    if (4 > dataLen - transitionTimeOffset) {
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(packetSource.addrType, packetSource.addr, transitionStatus, 0);
                        return;
                    }
                    MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(packetSource.addrType, packetSource.addr, transitionStatus, Util.byte2int(data, transitionTimeOffset));
                }
                return;
            // Level set codes, copied into the cache as control type 2.
            case 865:
            case 866:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 2, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 2, vendorData);
                }
                return;
            // Level status: a 2-byte level, then, for one special app id, an auto mode byte stored
            // as vendor data.
            case 868: {
                if (paramLen < 2) {
                    return;
                }
                int level = Util.byte2short2int(data, paramOffset);
                short autoModeOffset = (short) (paramOffset + 2);
                PlLog.d("MeshFunc", "level status:" + level);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 3;
                    device.unitInfoList.get(packetSource.unit).onoff = level != 0;
                    device.unitInfoList.get(packetSource.unit).level = level == 0 ? device.unitInfoList.get(packetSource.unit).level : level;
                    if (dataLen - autoModeOffset > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", "" + ((int) data[autoModeOffset]));
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onLevelStatus(packetSource.addrType, packetSource.addr, packetSource.unit, (short) level);
                }
                return;
            }
            // Level delta codes, copied into the cache as type 5, which adds a 4-byte step.
            case 869:
            case 870:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 5, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 5, vendorData);
                }
                return;
            // Level toggle codes, copied into the cache as type 6.
            case 872:
            case 873:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 6, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 6, vendorData);
                }
                return;
            // CTL set codes, copied into the cache as type 3.
            case 913:
            case 914:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 3, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 3, vendorData);
                }
                return;
            // CTL status: lightness, temperature and delta UV. level copies the lightness, and a
            // zero lightness keeps the old one.
            case 916: {
                if (paramLen < 6) {
                    return;
                }
                short ctlLightness = Util.byte2short(data, paramOffset);
                short temperatureOffset = (short) (paramOffset + 2);
                short temperature = Util.byte2short(data, temperatureOffset);
                short deltaUvOffset = (short) (temperatureOffset + 2);
                short deltaUv = Util.byte2short(data, deltaUvOffset);
                short autoModeOffset = (short) (deltaUvOffset + 2);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 4;
                    device.unitInfoList.get(packetSource.unit).onoff = ctlLightness != 0;
                    device.unitInfoList.get(packetSource.unit).ctl.lightness = ctlLightness == 0 ? device.unitInfoList.get(packetSource.unit).ctl.lightness : ctlLightness & 65535;
                    device.unitInfoList.get(packetSource.unit).ctl.temperature = 65535 & temperature;
                    device.unitInfoList.get(packetSource.unit).ctl.deltaUv = 65535 & deltaUv;
                    device.unitInfoList.get(packetSource.unit).level = device.unitInfoList.get(packetSource.unit).ctl.lightness;
                    if (dataLen - autoModeOffset > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", "" + ((int) data[autoModeOffset]));
                    }
                }
                PlLog.d("MeshFunc", "ctl lightness:" + (ctlLightness & 65535) + ",temperature:" + (temperature & 65535) + ",delta_uv:" + (65535 & deltaUv));
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onCTLStatus(packetSource.addrType, packetSource.addr, packetSource.unit, ctlLightness, temperature, deltaUv);
                }
                return;
            }
            // Temperature set codes, copied into the cache as type 7.
            case 923:
            case 924:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 7, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 7, vendorData);
                }
                return;
            // Temperature delta codes, copied into the cache as type 8 with a 4-byte step.
            case 926:
            case 927:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 8, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 8, vendorData);
                }
                return;
            // Temperature toggle codes, copied into the cache as type 9.
            case 935:
            case 936:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 9, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 9, vendorData);
                }
                return;
            // HSL set: the first six parameter bytes are copied into the cache as type 4; shorter
            // packets are ignored.
            case 977:
            case 978:
                if (paramLen >= 6) {
                    byte[] rgbv = new byte[6];
                    System.arraycopy(data, paramOffset, rgbv, 0, 6);
                    if (isTargetAddr) {
                        applyAllControl(addr, (short) 4, rgbv);
                        return;
                    }
                    if (stb != null && stb.length() > 0) {
                        applySingleControl(stb, addr, (short) 4, rgbv);
                    }
                }
                return;
            // HSL status: lightness, hue and saturation; level copies the lightness.
            case 980: {
                if (paramLen < 6) {
                    return;
                }
                short lightness = Util.byte2short(data, paramOffset);
                short hueOffset = (short) (paramOffset + 2);
                short hue = Util.byte2short(data, hueOffset);
                short saturation = Util.byte2short(data, (short) (hueOffset + 2));
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 5;
                    device.unitInfoList.get(packetSource.unit).onoff = lightness != 0;
                    device.unitInfoList.get(packetSource.unit).hsl.lightness = lightness == 0 ? device.unitInfoList.get(packetSource.unit).hsl.lightness : lightness & 65535;
                    device.unitInfoList.get(packetSource.unit).hsl.hue = 65535 & hue;
                    device.unitInfoList.get(packetSource.unit).hsl.saturation = 65535 & saturation;
                    device.unitInfoList.get(packetSource.unit).level = device.unitInfoList.get(packetSource.unit).hsl.lightness;
                }
                PlLog.d("MeshFunc", "hsl lightness:" + (lightness & 65535) + ",hue:" + (hue & 65535) + ",saturation:" + (65535 & saturation));
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onHSLStatus(packetSource.addrType, packetSource.addr, packetSource.unit, lightness, hue, saturation);
                }
                return;
            }
            // Sensor setting status: a status byte, then at least 4 bytes of sensor id, on/off and
            // sensitivity. A 16-byte cadence block fills the SensorCadence passed on; without one
            // it is passed as newly constructed.
            case 1108: {
                if (paramLen < 1) {
                    return;
                }
                short sensorIdOffset = (short) (paramOffset + 1);
                byte sensorSettingStatus = data[paramOffset];
                if (4 <= dataLen - sensorIdOffset) {
                    short onoffOffset = (short) (sensorIdOffset + 1);
                    byte sensorId = data[sensorIdOffset];
                    DeviceBean.SensorCadence cadence = new DeviceBean.SensorCadence();
                    short sensitivityOffset = (short) (onoffOffset + 1);
                    byte onoff = data[onoffOffset];
                    short sensitivity = Util.byte2short(data, sensitivityOffset);
                    short cadenceOffset = (short) (sensitivityOffset + 2);
                    if (device != null) {
                        device.setSensorOnoff(sensorId, packetSource.unit, onoff != 0);
                        device.setSensorSensitivity(sensorId, packetSource.unit, sensitivity & 65535);
                    }
                    if (dataLen - cadenceOffset >= 16) {
                        cadence.publishPeriod = Util.byte2int(data, cadenceOffset);
                        short periodDivisorOffset = (short) (cadenceOffset + 4);
                        cadence.periodDivisor = Util.byte2short(data, periodDivisorOffset);
                        short deltaDownOffset = (short) (periodDivisorOffset + 2);
                        cadence.deltaDown = Util.byte2short(data, deltaDownOffset);
                        short deltaUpOffset = (short) (deltaDownOffset + 2);
                        cadence.deltaUp = Util.byte2short(data, deltaUpOffset);
                        short minIntervalOffset = (short) (deltaUpOffset + 2);
                        cadence.minInterval = Util.byte2short(data, minIntervalOffset);
                        short fastLowOffset = (short) (minIntervalOffset + 2);
                        cadence.fastLow = Util.byte2short(data, fastLowOffset);
                        cadence.fastHigh = Util.byte2short(data, (short) (fastLowOffset + 2));
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onSensorSettingChanged(packetSource.addrType, packetSource.addr, sensorSettingStatus, sensorId, onoff, sensitivity, cadence);
                    }
                }
                return;
            }
            // Sensor data: the parameters up to the end of data are split into entries by
            // handleSensorData, and only when a callback exists.
            case 1116:
                if (MeshService.getInstance().mCallback != null) {
                    handleSensorData(packetSource, Util.subBytes(data, paramOffset, data.length - paramOffset));
                }
                return;
            // Motion step status needs 20 bytes: status, sensor id and nine shorts. The second
            // short is passed signed and the rest unsigned.
            case 1121:
                if (MeshService.getInstance().mCallback != null && paramLen >= 20) {
                    MeshCallback callback = MeshService.getInstance().mCallback;
                    byte sourceType = packetSource.addrType;
                    byte[] sourceAddr = packetSource.addr;
                    byte stepStatus = data[paramOffset];
                    byte stepSensorId = data[paramOffset + 1];
                    int stepValue1 = Util.byte2short(data, paramOffset + 2) & 65535;
                    short stepValue2 = Util.byte2short(data, paramOffset + 4);
                    int stepValue3 = Util.byte2short(data, paramOffset + 6) & 65535;
                    int stepValue4 = Util.byte2short(data, paramOffset + 8) & 65535;
                    int stepValue5 = Util.byte2short(data, paramOffset + 10) & 65535;
                    int stepValue6 = Util.byte2short(data, paramOffset + 12) & 65535;
                    int stepValue7 = Util.byte2short(data, paramOffset + 14) & 65535;
                    int stepValue8 = Util.byte2short(data, paramOffset + 16) & 65535;
                    callback.onSensorMotionStepSettingChanged(sourceType, sourceAddr, stepStatus, stepSensorId, stepValue1, stepValue2, stepValue3, stepValue4, stepValue5, stepValue6, stepValue7, stepValue8, Util.byte2short(data, paramOffset + 18) & 65535);
                }
                return;
            // Lux status: two bytes, then two unsigned shorts.
            case 1126:
                if (MeshService.getInstance().mCallback != null && paramLen >= 6) {
                    MeshService.getInstance().mCallback.onSensorLuxTargetChanged(packetSource.addrType, packetSource.addr, data[paramOffset], data[paramOffset + 1], Util.byte2short(data, paramOffset + 2) & 65535, Util.byte2short(data, paramOffset + 4) & 65535);
                }
                return;
            // Active limit status: exactly 132 bytes, made of status, count and ten 13-byte
            // records; at most count records are decoded.
            case 1131: {
                if (132 != paramLen) {
                    PlLog.e("MeshFunc", "ACTIVE_LIMIT len err " + paramLen);
                    return;
                }
                short limitCountOffset = (short) (paramOffset + 1);
                byte activeLimitStatus = data[paramOffset];
                byte activeLimitTotalNum = data[limitCountOffset];
                PlLog.d("MeshFunc", "MOTION_ACTIVE_LIMIT_STATUS:" + activeLimitStatus + ", limitTotalNum: " + activeLimitTotalNum);
                List<MotionActiveLimit> activeLimitList = new ArrayList<>();
                short limitOffset = (short) (limitCountOffset + 1);
                // Decoding stops early if a record would run past dataLen.
                for (int limitIdx = 0; limitIdx < activeLimitTotalNum && limitOffset + 13 <= dataLen; limitIdx++) {
                    MotionActiveLimit activeLimit = new MotionActiveLimit();
                    short luxLimitOffset = (short) (limitOffset + 1);
                    activeLimit.type = data[limitOffset];
                    activeLimit.luxLimit = Util.byte2short(data, luxLimitOffset);
                    short macOffset = (short) (luxLimitOffset + 2);
                    System.arraycopy(data, macOffset, activeLimit.mac, 0, 6);
                    short startHourOffset = (short) (macOffset + 6);
                    short startMinuteOffset = (short) (startHourOffset + 1);
                    activeLimit.startHour = data[startHourOffset];
                    short endHourOffset = (short) (startMinuteOffset + 1);
                    activeLimit.startMinute = data[startMinuteOffset];
                    short endMinuteOffset = (short) (endHourOffset + 1);
                    activeLimit.endHour = data[endHourOffset];
                    limitOffset = (short) (endMinuteOffset + 1);
                    activeLimit.endMinute = data[endMinuteOffset];
                    activeLimitList.add(activeLimit);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorMotionActiveLimit(packetSource.addrType, packetSource.addr, activeLimitStatus, activeLimitList);
                }
                return;
            }
            // Condition status is recognised but not decoded.
            case 1159:
                break;
            // Time status. One byte reports only the status. Nine or more add year, month plus
            // one, day, hour, minute, second and weekday. Two to eight bytes report nothing.
            case 1172:
                PlLog.d("MeshFunc", "PL_PROFILE_CORE_OP_TIME_STATUS " + paramLen);
                if (MeshService.getInstance().mCallback != null) {
                    if (1 == paramLen) {
                        MeshService.getInstance().mCallback.onTimeStatus(packetSource.addrType, packetSource.addr, data[paramOffset], 0, 0, 0, 0, 0, 0, 0);
                        return;
                    }
                    if (9 <= paramLen) {
                        MeshService.getInstance().mCallback.onTimeStatus(packetSource.addrType, packetSource.addr, data[paramOffset], Util.byte2short(data, paramOffset + 1), data[paramOffset + 3] + 1, data[paramOffset + 4], data[paramOffset + 5], data[paramOffset + 6], data[paramOffset + 7], data[paramOffset + 8]);
                        break;
                    }
                }
                return;
            // Schedule status: one status byte.
            case 1223:
                if (MeshService.getInstance().mCallback != null && paramLen >= 1) {
                    MeshService.getInstance().mCallback.onScheduleStatus(packetSource.addrType, packetSource.addr, data[paramOffset]);
                }
                return;
            // Schedule lists: exactly 160 bytes, ten 16-byte records; the list index is 0 for 1224
            // and 1 for 1225.
            case 1224:
            case 1225: {
                if (160 != paramLen) {
                    PlLog.e("MeshFunc", "SCHEDULE_LIST len err " + paramLen);
                    return;
                }
                List<ScheduleParameter> scheduleList = new ArrayList<>();
                for (int scheduleIdx = 0; scheduleIdx < 10; scheduleIdx++) {
                    ScheduleParameter sp = new ScheduleParameter();
                    int scheduleOffset = (scheduleIdx * 16) + paramOffset;
                    sp.onoff = data[scheduleOffset];
                    sp.scheduleType = data[scheduleOffset + 1];
                    sp.dayOfWeek = data[scheduleOffset + 2];
                    sp.hour = data[scheduleOffset + 3];
                    sp.minute = data[scheduleOffset + 4];
                    sp.controlTargetType = data[scheduleOffset + 5];
                    System.arraycopy(data, scheduleOffset + 6, sp.controlTarget, 0, 7);
                    sp.action = data[scheduleOffset + 13];
                    sp.actionPara = data[scheduleOffset + 14];
                    sp.actionTransitionTIme = data[scheduleOffset + 15];
                    scheduleList.add(sp);
                    PlLog.d("MeshFunc", scheduleIdx + ", onoff " + ((int) sp.onoff) + ", schedule_type " + ((int) sp.scheduleType) + ", dayofweek:" + Integer.toHexString(sp.dayOfWeek & 255) + ", time:" + ((int) sp.hour) + ":" + ((int) sp.minute));
                    PlLog.d("MeshFunc", "control_type " + ((int) sp.controlTargetType) + ", target:" + Util.byte2HexStr(sp.controlTarget) + ", action:" + ((int) sp.action) + " " + ((int) sp.actionPara) + ", transition:" + ((int) scheduleList.get(scheduleIdx).actionTransitionTIme));
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onScheduleList(packetSource.addrType, packetSource.addr, opcode == 1224 ? 0 : 1, scheduleList);
                }
                return;
            }
            // Astro status. A tag byte alone reports zeros. Otherwise 11 more bytes follow: index,
            // function id, two floats and an interval byte.
            case 1268: {
                if (paramLen < 1) {
                    return;
                }
                short indexOffset = (short) (paramOffset + 1);
                int tag = data[paramOffset] & 255;
                if (dataLen - indexOffset == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroStatus(packetSource.addrType, packetSource.addr, (byte) tag, (byte) 0, (byte) 0, 0.0f, 0.0f, (byte) 0);
                    }
                    return;
                }
                if (dataLen - indexOffset < 11) {
                    return;
                }
                short funcIdOffset = (short) (indexOffset + 1);
                byte index = data[indexOffset];
                short offsetHighOffset = (short) (funcIdOffset + 1);
                byte functionId = data[funcIdOffset];
                float offset_high = Util.byte2float(data, offsetHighOffset);
                short offsetLowOffset = (short) (offsetHighOffset + 4);
                float offset_low = Util.byte2float(data, offsetLowOffset);
                byte offset_interval = data[(short) (offsetLowOffset + 4)];
                PlLog.d("MeshFunc", "astro status " + ((int) index) + ", " + ((int) functionId) + ", " + offset_high + ", " + offset_low + ", " + ((int) offset_interval));
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroStatus(packetSource.addrType, packetSource.addr, (byte) tag, index, functionId, offset_high, offset_low, offset_interval);
                }
                return;
            }
            // Astro register status. A tag byte alone reports a null list. Otherwise a count
            // follows, then 11-byte clocks; clocks that do not fit are left out.
            case 1273: {
                if (paramLen < 1) {
                    return;
                }
                List<DeviceBean.AstroClock> clockList = new ArrayList<>();
                short clockCountOffset = (short) (paramOffset + 1);
                int tag = data[paramOffset] & 255;
                if (dataLen - clockCountOffset == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroRegStatus(packetSource.addrType, packetSource.addr, (byte) tag, (List<DeviceBean.AstroClock>) null);
                    }
                    return;
                }
                byte clockCount = data[clockCountOffset];
                short clockOffset = (short) (clockCountOffset + 1);
                for (int clockIdx = 0; clockIdx < clockCount; clockIdx++) {
                    DeviceBean.AstroClock astroclock = new DeviceBean.AstroClock();
                    if (dataLen - clockOffset >= 11) {
                        short offsetMinuteOffset = (short) (clockOffset + 1);
                        astroclock.index = data[clockOffset];
                        astroclock.offsetMinute = Util.byte2short(data, offsetMinuteOffset);
                        short funcIdOffset = (short) (offsetMinuteOffset + 2);
                        astroclock.funcId = Util.byte2short(data, funcIdOffset);
                        short funcParaOffset = (short) (funcIdOffset + 2);
                        System.arraycopy(data, funcParaOffset, astroclock.funcPara, 0, 6);
                        clockOffset = (short) (funcParaOffset + 6);
                        clockList.add(astroclock);
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroRegStatus(packetSource.addrType, packetSource.addr, (byte) tag, clockList);
                }
                return;
            }
            // Day/night status: exactly 13 bytes, one byte and six shorts.
            case 1280:
                if (vendorData != null && 13 == vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDayNightStatus(packetSource.addrType, packetSource.addr, vendorData[0], Util.byte2short2int(vendorData, 1), Util.byte2short2int(vendorData, 3), Util.byte2short2int(vendorData, 5), Util.byte2short2int(vendorData, 7), Util.byte2short2int(vendorData, 9), Util.byte2short2int(vendorData, 11));
                }
                return;
            // Dynamic status: exactly 15 bytes, three bytes and six shorts.
            case 1285:
                if (vendorData != null && 15 == vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDynamicStatus(packetSource.addrType, packetSource.addr, vendorData[0], vendorData[1], vendorData[2], Util.byte2short2int(vendorData, 3), Util.byte2short2int(vendorData, 5), Util.byte2short2int(vendorData, 7), Util.byte2short2int(vendorData, 9), Util.byte2short2int(vendorData, 11), Util.byte2short2int(vendorData, 13));
                }
                return;
            // Control target status. With 0 or 1 bytes after the status, the callback gets id 1
            // and a null target. With 8 or more it gets the id and a 7-byte target. With 2-7 bytes
            // nothing is reported.
            case 1348: {
                if (paramLen < 1) {
                    return;
                }
                short idOffset = (short) (paramOffset + 1);
                byte controlTargetStatus = data[paramOffset];
                int paraLen = dataLen - idOffset;
                if (paraLen != 0 && 1 != paraLen) {
                    if (8 <= paraLen) {
                        byte id = data[idOffset];
                        byte[] target = new byte[7];
                        System.arraycopy(data, (short) (idOffset + 1), target, 0, 7);
                        PlLog.d("MeshFunc", "CONTROL_TARGET_STATUS " + ((int) id) + ", " + Util.byte2HexStr(target));
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onClientControlTargetStatus(packetSource.addrType, packetSource.addr, controlTargetStatus, id, target);
                        }
                    }
                    return;
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onClientControlTargetStatus(packetSource.addrType, packetSource.addr, controlTargetStatus, (byte) 1, null);
                }
                return;
            }
            // The gateway IP responses forward the raw parameter copy once it reaches the minimum
            // length.
            case 1473:
                if (vendorData != null && 12 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpSettingGet(packetSource.addrType, packetSource.addr, vendorData);
                }
                return;
            case 1476:
                if (vendorData != null && 1 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpSetStatus(packetSource.addrType, packetSource.addr, vendorData[0]);
                }
                return;
            case 1478:
                if (vendorData != null && 14 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpCurrentGet(packetSource.addrType, packetSource.addr, vendorData);
                }
                return;
            default:
                PlLog.d("MeshFunc", "unknow op 0x" + Integer.toHexString(opcode & 65535));
                return;
        }
    }

    /**
     * Entry point for received packets. packetType 1 has a 13-byte public-channel prefix before
     * the mesh data, and other types a 6-byte one. The byte after the prefix selects unicast (0),
     * group (1) or channel (2) handling.
     */
    public final void handlePacket(byte packetType, byte[] data, short len, boolean isFromPublicService) {
        PacketSource packetSrc;

        short dataIndex;
        // Stays empty unless the packet came through the public channel; dispatchStatus uses it as
        // the single device to copy control into.
        String scanedBtAddr = "";
        if (packetType == 1) {

            if (!hasBytes(data, 0, 13)) {
                return;
            }

            // Bytes 6-11 are the BT address the packet was scanned from.
            scanedBtAddr = Util.byte2BtAddr(data, 6, 12);

            // Byte 12 must be 32 for a public channel packet.
            if (32 != data[12]) {
                PlLog.d("MeshFunc", "public channel fail " + data[12]);
                return;
            }

            // A scan address of all FF bytes keeps isFromPublicService as passed in, so copied
            // control then applies to all devices.
            if (!scanedBtAddr.equals("FF:FF:FF:FF:FF:FF")) {
                // Our own address or a known device goes on to normal handling.
                if (!scanedBtAddr.equals(MeshService.getInstance().btMac)) {
                    boolean peerIsRemoteDevice = false;
                    // Linear search of the cached list by BT address string.
                    for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                        DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
                        if (d != null && d.getBtAddrStr().equals(scanedBtAddr)) {
                            peerIsRemoteDevice = true;
                        }
                    }
                    if (!peerIsRemoteDevice) {
                        // Sender is not a known device: only raw sensor reports are accepted
                        PlLog.d("MeshFunc", "public not found " + scanedBtAddr);
                        packetSrc = new PacketSource();
                        // Handles only unicast packets with a MAC source (type 2) at bytes 18-23
                        // and the opcode at 24-25.
                        if (hasBytes(data, 0, 26) && data[13] == 0) {
                            packetSrc.addrType = data[17];
                            if (2 == packetSrc.addrType) {
                                System.arraycopy(data, 18, packetSrc.addr, 0, 6);

                                short opcode = Util.byte2short(data, 24);

                                if (1116 == opcode) {

                                    // The payload runs from byte 26 up to len; len - 25 - 1 is
                                    // that count.
                                    int rawDataLen = len - 25 - 1;
                                    if (rawDataLen > 0 && hasBytes(data, 24 + 2, rawDataLen) && MeshService.getInstance().mCallback != null) {
                                        byte rawData[] = new byte[rawDataLen];
                                        System.arraycopy(data, 24 + 2, rawData, 0, rawDataLen);

                                        // A 4-byte report 03 02 xx yy is one length-type-value
                                        // entry of type 2, so only its 2-byte value is reported as
                                        // sensor data; any other shape is passed on raw.
                                        if (4 == rawData.length && 3 == rawData[0] && 2 == rawData[1]) {
                                            MeshService.getInstance().mCallback.onSensorDataReceived(
                                                    (byte) 2, packetSrc.addr, (byte) 2,
                                                    Util.subBytes(rawData, 2, 2));
                                        } else {
                                            MeshService.getInstance().mCallback.onSensorRawDataReceived(
                                                    (byte) 2, packetSrc.addr, rawData);
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                // For a specific sender, copied control goes to that single device instead of to
                // all devices.
                isFromPublicService = false;
            }

            dataIndex = 13;
        } else {
            dataIndex = 6;
        }

        if (!hasBytes(data, dataIndex, 1)) {
            return;
        }
        // Destination type byte.
        byte packetDestType = data[dataIndex];
        dataIndex += 1;

        // Unicast: a 2-byte unit mask, the unit, the source type and the address. The opcode and
        // parameters that dispatchStatus decodes come after the address.
        if (packetDestType == 0) {
            if (!hasBytes(data, dataIndex, 4)) {
                return;
            }
            // Named opcode, but passed to dispatchStatus as addr, where it serves as the unit bit
            // mask for copied control.
            short opcode = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            // Types 1-4 differ only in address length and the uid; unknown types are logged and
            // dropped.
            if (1 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 4)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else if (2 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);

            } else if (3 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;
                // The uid is only logged.
                int srcuid = Util.byte2short(data, dataIndex) & 0xFFFF;
                PlLog.d("MeshFunc", "src with uid " + srcuid);
                dataIndex += 2;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else if (4 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 8)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;
                int srcuid = Util.byte2short(data, dataIndex) & 0xFFFF;
                PlLog.d("MeshFunc", "src with uid " + srcuid);
                dataIndex += 2;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else {
                PlLog.d("MeshFunc", "packetSrc addrType err: " + packetSrc.addrType);
            }
        } else if (packetDestType == 1) {
            // Group: a count, that many group ids, the unit, the source type and the address, then
            // the opcode and parameters.
            if (!hasBytes(data, dataIndex, 1)) {
                return;
            }
            int netCount = data[dataIndex] & 0xFF;
            dataIndex += 1;

            // Covers the ids plus the unit and type bytes.
            if (!hasBytes(data, dataIndex, netCount + 2)) {
                return;
            }

            List<Integer> netList = new ArrayList<>();
            for (int i = 0; i < netCount; ++i) {
                int net_id = data[dataIndex] & 0xFF;
                netList.add(net_id);
                dataIndex += 1;
            }

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            if (1 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 4)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;
            } else if (2 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;
            } else if (3 == packetSrc.addrType) {
                // short address followed by a 2-byte uid
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 6;
            } else if (4 == packetSrc.addrType) {
                // long address followed by a 2-byte uid
                if (!hasBytes(data, dataIndex, 8)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 8;
            } else {
                PlLog.e("MeshFunc", "group packetSrc addrType err: " + packetSrc.addrType);
            }

            if (!hasBytes(data, dataIndex, 2)) {
                return;
            }
            short opcode = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            // rawData stays null when there are no parameters.
            int rawDataLen = len - dataIndex;
            byte rawData[] = null;
            if (rawDataLen > 0 && hasBytes(data, dataIndex, rawDataLen)) {
                rawData = new byte[rawDataLen];
                System.arraycopy(data, dataIndex, rawData, 0, rawDataLen);
            }

            // The vendor payload runs to the end of data rather than to len.
            if ((opcode & 0xffff) >= 0x8000) {
                if (MeshService.getInstance().mCallback != null) {
                    byte vendor_all[] = new byte[data.length - dataIndex];
                    System.arraycopy(data, dataIndex, vendor_all, 0, data.length - dataIndex);
                    MeshService.getInstance().mCallback.onVendorDataReceived(packetSrc.addrType, packetSrc.addr, opcode, vendor_all);
                }
            } else if (opcode == 833 || opcode == 834) {
                // The packet's group ids drive controlGroups with the same type numbers that
                // dispatchStatus uses for single devices and for all devices.
                controlGroups(netList, (short) 0, rawData);
            } else if (opcode == 926 || opcode == 927) {
                controlGroups(netList, (short) 8, rawData);
            } else if (opcode == 935 || opcode == 936) {
                controlGroups(netList, (short) 9, rawData);
            } else if (opcode == 977 || opcode == 978) {
                controlGroups(netList, (short) 4, rawData);
            } else if (opcode == 1116 && rawData != null && MeshService.getInstance().mCallback != null) {
                if (4 == rawData.length && 3 == rawData[0] && 2 == rawData[1]) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType, packetSrc.addr, (byte) 2,
                            Util.subBytes(rawData, 2, 2));
                } else {
                    MeshService.getInstance().mCallback.onSensorRawDataReceived(packetSrc.addrType, packetSrc.addr, rawData);
                }
            } else if (opcode == 837 || opcode == 838 || opcode == 846 || opcode == 847) {
                controlGroups(netList, (short) 1, null);
            } else if (opcode == 840 || opcode == 841) {
                // An "on" with auto for groups goes to onAutoOnCheckDynamic with the first group
                // id in byte 0. Either answer ends handling without changing the cache.
                if (rawData != null && rawData.length > 0 && (0x01 == rawData[0]) &&
                        netList.size() > 0 && MeshService.getInstance().mCallback != null) {
                    byte paramValue[] = new byte[7];
                    paramValue[0] = (byte) (int) netList.get(0);
                    if (!MeshService.getInstance().mCallback.onAutoOnCheckDynamic(2, paramValue)) {
                        return;
                    }
                    return;
                }
                controlGroups(netList, (short) 0, rawData);
            } else if (opcode == 843 || opcode == 844) {
                // Toggle-with-auto for groups uses type 0x0B, which also runs the auto-on check
                // for each unit that turns on.
                controlGroups(netList, (short) 11, null);
            } else if (opcode == 865 || opcode == 866) {
                controlGroups(netList, (short) 2, rawData);
            } else if (opcode == 869 || opcode == 870) {
                controlGroups(netList, (short) 5, rawData);
            } else if (opcode == 872 || opcode == 873) {
                controlGroups(netList, (short) 6, rawData);
            } else if (opcode == 913 || opcode == 914) {
                controlGroups(netList, (short) 3, rawData);
            } else if (opcode == 923 || opcode == 924) {
                controlGroups(netList, (short) 7, rawData);
            } else {
                PlLog.d("MeshFunc", "group msg unHandled");
            }
        } else if (packetDestType == 2) {

            // Channel: a count of channel ids, the unit, the source type and, for type 2, a 6-byte
            // address, followed by the payload up to len.
            if (!hasBytes(data, dataIndex, 1)) {
                return;
            }
            byte nItems = data[dataIndex];
            dataIndex += 1;

            // Math.max treats a negative signed count as 0.
            if (!hasBytes(data, dataIndex, Math.max(nItems, 0) + 2)) {
                return;
            }

            // the last listed channel id is the one reported
            byte cid = 0;
            for (int i = 0; i < nItems; i++) {
                cid = data[dataIndex];
                dataIndex += 1;
            }

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            // Only MAC sources are handled; other types fall through without a callback.
            if (2 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                String macAddr = Util.byte2BtAddr(data, dataIndex, dataIndex + 6);
                dataIndex += 6;

                PlLog.d("MeshFunc", cid + " channel addr " + macAddr);

                if (MeshService.getInstance().mCallback != null) {
                    // Fails when len exceeds the buffer, in which case no callback runs.
                    if (!hasBytes(data, dataIndex, len - dataIndex)) {
                        return;
                    }
                    byte rawData[] = new byte[len - dataIndex];
                    System.arraycopy(data, dataIndex, rawData, 0, len - dataIndex);
                    MeshService.getInstance().mCallback.onChannelMsgReceived(macAddr, cid, rawData);
                }
            }
        }
    }

    /**
     * True when count bytes from offset lie inside data. Written as offset <= length - count so
     * the sum offset + count cannot overflow.
     */
    private static boolean hasBytes(byte[] data, int offset, int count) {
        if (offset >= 0 && count >= 0 && offset <= data.length - count) {
            return true;
        }
        PlLog.d("MeshFunc", "packet too short at " + offset);
        return false;
    }

    /**
     * New level for unit id of device index. The step is added to the current level only when the
     * unit is on, then clamped to 0..0xFFFF; -1 means there is no such unit. For example, level
     * 60000 (on) plus 10000 gives 65535, while a unit that is off with a step of 10000 gives
     * 10000.
     */
    private static int adjustLevel(int index, int id, int deltaLevel) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).onoff) {
                deltaLevel += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).level;
            }
            if (deltaLevel > 0xFFFF)
                deltaLevel = 0xFFFF;
            else if (deltaLevel < 0)
                deltaLevel = 0x0000;
        } else {
            deltaLevel = -1;
        }
        return deltaLevel;
    }

    /**
     * Toggle step: its sign follows levelToggleUP, the current level is added when the unit is on,
     * and reaching 0xFFFF or going below 0 clamps the value and flips the direction. Example:
     * level 65000 (on, up) plus 1000 gives 65535 and sets the direction down; the next 1000 step
     * gives 64535.
     */
    private static int adjustLevelWithToggle(int index, int id, int deltaLevel) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (!((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP) {
                deltaLevel = -deltaLevel;
            }
            if (((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).onoff) {
                deltaLevel += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).level;
            }
            if (deltaLevel >= 0xFFFF) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP = false;
                deltaLevel = 0xFFFF;
            } else if (deltaLevel < 0) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP = true;
                deltaLevel = 0x0000;
            }
        } else {
            deltaLevel = -1;
        }
        return deltaLevel;
    }

    /**
     * Like adjustLevel but for temperature, except that the current temperature is added whether
     * or not the unit is on.
     */
    private static int adjustColorTemperature(int index, int id, int deltaTemperature) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            deltaTemperature += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).ctl.temperature;
            if (deltaTemperature > 0xFFFF)
                deltaTemperature = 0xFFFF;
            else if (deltaTemperature < 0)
                deltaTemperature = 0x0000;
        } else {
            deltaTemperature = -1;
        }
        return deltaTemperature;
    }

    /**
     * Like adjustLevelWithToggle for temperature, with temperatureToggleUP as the direction and no
     * on/off condition.
     */
    private static int adjustColorTemperatureWithToggle(int index, int id, int deltaTemperature) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (!((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP) {
                deltaTemperature = -deltaTemperature;
            }
            deltaTemperature += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).ctl.temperature;
            if (deltaTemperature >= 0xFFFF) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP = false;
                deltaTemperature = 0xFFFF;
            } else if (deltaTemperature < 0) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP = true;
                deltaTemperature = 0x0000;
            }
        } else {
            deltaTemperature = -1;
        }
        return deltaTemperature;
    }

    // Applies a single-device control payload to the cached unit state and reports it to the callback.
    private void applySingleControl(String dstAddr, short unitMask, short groupIndex, byte[] dminfo) {
        boolean isDev = false;
        int i = 0;
        DeviceBean dev = null;

        // Finds the cached device with this BT address; i stays as its list index for the adjust
        // helpers.
        while(i < MeshService.getInstance().API_get_list().size()) {
            dev = MeshService.getInstance().getDeviceBeanFromList(i);
            if(null != dev && dev.getBtAddrStr().equals(dstAddr)) {
                isDev = true;
                break;
            }
            i++;
        }

        // For an unknown address nothing changes and no callback runs.
        if(isDev && null != dev) {
            switch (groupIndex) {
                // Type 0 sets on/off from byte 0 for the units selected by unitMask. In every
                // state-changing case, each changed unit's sceneToggle is reset to -1.
                case 0:
                    if(null == dminfo || 0 == dminfo.length) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            dev.unitInfoList.get(k).onoff = (dminfo[0] != 0);
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback) {
                        // Callbacks from this method report source type 2, with the address
                        // rebuilt from the BT string, and unit 0.
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(dstAddr), (byte) 0, dminfo[0]);
                    }
                    break;
                // Type 1 flips on/off, and the callback reports the value 0.
                case 1:
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            dev.unitInfoList.get(k).onoff = !dev.unitInfoList.get(k).onoff;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(dstAddr), (byte) 0, (byte) 0);
                    }
                    break;
                // Type 2 writes the 2-byte level into level, CTL lightness and HSL lightness; 0
                // turns units off but keeps the old level.
                case 2: {
                    if(null == dminfo || dminfo.length < 2) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2short2int(dminfo, 0);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            dev.unitInfoList.get(k).level = (0 == plLevel) ? dev.unitInfoList.get(k).level:plLevel;
                            dev.unitInfoList.get(k).ctl.lightness = (0 == plLevel) ? dev.unitInfoList.get(k).ctl.lightness: plLevel;
                            dev.unitInfoList.get(k).hsl.lightness = (0 == plLevel) ? dev.unitInfoList.get(k).hsl.lightness: plLevel;
                            dev.unitInfoList.get(k).onoff = 0 != plLevel;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr),(byte)0,(short)plLevel);
                    }
                    break;
                }
                // Type 3 writes lightness, temperature and delta UV. Units whose function is not 4
                // or 5 are skipped, and the rest become function 4.
                case 3: {
                    if(null == dminfo || dminfo.length < 6) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2short2int(dminfo, 0);
                    int plTempture = Util.byte2short2int(dminfo, 2);
                    int plTolerance = Util.byte2short2int(dminfo, 4);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            if (4 == dev.unitInfoList.get(k).functionId|| 5== dev.unitInfoList.get(k).functionId) {
                                dev.unitInfoList.get(k).functionId = 4;
                            } else {
                                continue;
                            }

                            dev.unitInfoList.get(k).level = (0 == plLevel) ? dev.unitInfoList.get(k).level : plLevel;
                            dev.unitInfoList.get(k).ctl.lightness = (0 == plLevel) ? dev.unitInfoList.get(k).ctl.lightness : plLevel;
                            dev.unitInfoList.get(k).ctl.temperature = plTempture;
                            dev.unitInfoList.get(k).ctl.deltaUv = plTolerance;
                            dev.unitInfoList.get(k).onoff = 0 != plLevel;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) plLevel,
                                (short) plTempture,
                                (short) plTolerance);
                    }
                    break;
                }
                // Type 4 applies HSL only where AttributesManagement reports that the unit
                // supports function 5.
                case 4: {
                    if(null == dminfo || dminfo.length < 6) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2short2int(dminfo, 0);
                    int plHue = Util.byte2short2int(dminfo, 2);
                    int plSaturation = Util.byte2short2int(dminfo, 4);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            if (AttributesManagement.getInstance().isFuncSupport(dev.appId, dev.companyId, dev.productId, k, 5)) {
                                dev.unitInfoList.get(k).functionId = 5;
                            } else {
                                continue;
                            }

                            dev.unitInfoList.get(k).level = (0 == plLevel) ? dev.unitInfoList.get(k).level: plLevel;
                            dev.unitInfoList.get(k).hsl.lightness = (0 == plLevel) ? dev.unitInfoList.get(k).hsl.lightness : plLevel;
                            dev.unitInfoList.get(k).hsl.hue = plHue;
                            dev.unitInfoList.get(k).hsl.saturation = plSaturation;
                            dev.unitInfoList.get(k).onoff = 0 != plLevel;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) plLevel,
                                (short) plHue,
                                (short) plSaturation);
                    }
                    break;
                }
                // Type 5 applies a 4-byte step through adjustLevel; the callback reports the value
                // for the last unit processed, or 0 if none was.
                case 5:
                {
                    if(null == dminfo || dminfo.length < 4) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2int(dminfo, 0);
                    int newLevel = 0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            newLevel = adjustLevel(i, k, plLevel);
                            if(newLevel < 0)
                                continue;

                            dev.unitInfoList.get(k).level = (0 == newLevel) ? dev.unitInfoList.get(k).level: newLevel;
                            dev.unitInfoList.get(k).ctl.lightness = (0 == newLevel) ? dev.unitInfoList.get(k).ctl.lightness: newLevel;
                            dev.unitInfoList.get(k).hsl.lightness = (0 == newLevel) ? dev.unitInfoList.get(k).hsl.lightness: newLevel;
                            dev.unitInfoList.get(k).onoff = 0 != newLevel;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr),(byte)0,(short)newLevel);
                    }
                    break;
                }
                // Type 6 applies a 2-byte step through adjustLevelWithToggle.
                case 6:
                {
                    if(null == dminfo || dminfo.length < 2) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2short2int(dminfo, 0);
                    int newLevel = 0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            newLevel = adjustLevelWithToggle(i, k, plLevel);
                            if(newLevel < 0)
                                continue;

                            dev.unitInfoList.get(k).level = (0 == newLevel) ? dev.unitInfoList.get(k).level: newLevel;
                            dev.unitInfoList.get(k).ctl.lightness = (0 == newLevel) ? dev.unitInfoList.get(k).ctl.lightness: newLevel;
                            dev.unitInfoList.get(k).hsl.lightness = (0 == newLevel) ? dev.unitInfoList.get(k).hsl.lightness: newLevel;
                            dev.unitInfoList.get(k).onoff = 0 != newLevel;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr),(byte)0,(short)newLevel);
                    }
                    break;
                }
                // Type 7 sets the temperature on CTL and HSL units; the callback pairs it with
                // unit 0's cached lightness and delta UV.
                case 7:
                {
                    if(null == dminfo || dminfo.length < 2) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plTempture = Util.byte2short2int(dminfo, 0);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            if (4 == dev.unitInfoList.get(k).functionId|| 5== dev.unitInfoList.get(k).functionId) {
                                dev.unitInfoList.get(k).functionId = 4;
                            } else {
                                continue;
                            }

                            dev.unitInfoList.get(k).ctl.temperature = plTempture;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) dev.unitInfoList.get(0).ctl.lightness,
                                (short) plTempture,
                                (short) dev.unitInfoList.get(0).ctl.deltaUv);
                    }
                    break;
                }

                // Type 8 applies a 4-byte step through adjustColorTemperature to CTL and HSL
                // units.
                case 8:
                {
                    if(null == dminfo || dminfo.length < 4) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plTempture = Util.byte2int(dminfo, 0);
                    int newTempture =0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            if (4 != dev.unitInfoList.get(k).functionId && 5!= dev.unitInfoList.get(k).functionId)
                                continue;

                            newTempture = adjustColorTemperature(i, k, plTempture);
                            if(newTempture < 0)
                                continue;

                            dev.unitInfoList.get(k).functionId = 4;
                            dev.unitInfoList.get(k).ctl.temperature = newTempture;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) dev.unitInfoList.get(0).ctl.lightness,
                                (short) newTempture,
                                (short) dev.unitInfoList.get(0).ctl.deltaUv);
                    }
                    break;
                }
                // Type 9 applies a 2-byte step through adjustColorTemperatureWithToggle.
                case 9:
                {
                    if(null == dminfo || dminfo.length < 2) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plTempture = Util.byte2short2int(dminfo, 0);
                    int newTempture = 0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            if (4 != dev.unitInfoList.get(k).functionId && 5!= dev.unitInfoList.get(k).functionId)
                                continue;

                            newTempture = adjustColorTemperatureWithToggle(i, k, plTempture);
                            if(newTempture < 0)
                                continue;

                            dev.unitInfoList.get(k).functionId = 4;
                            dev.unitInfoList.get(k).ctl.temperature = newTempture;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) dev.unitInfoList.get(0).ctl.lightness,
                                (short) newTempture,
                                (short) dev.unitInfoList.get(0).ctl.deltaUv);
                    }
                    break;
                }

                // Type 10 only reports dminfo[0] as the recalled scene.
                case 10:
                {
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onSceneRecallStatus(
                                (byte) 2,
                                Util.hexStringToBytesInv(dstAddr),
                                (byte) 0,
                                (byte) 0,
                                dminfo[0]);
                    }
                    break;
                }

                default:
                    PlLog.d("MeshFunc", "single control unHandled " + groupIndex);
                    break;
            }
        }
    }

    //--------------- for all the control ----------------------
    private void applyAllControl(short unitArrayBitmask, short controlType, byte[] data) {

        // Uses the same type numbers as applySingleControl, across every cached device; callbacks
        // report source type 1 with a null address.
        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        switch (controlType) {
            // Type 0 sets on/off from data[0] on the selected units.
            case 0:
                if(data == null || data.length == 0) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    break;
                }
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {
                            devices.get(i).unitInfoList.get(j).onoff = (0 != data[0]);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onOnoffStatus(
                            (byte) 1, null, (byte) 0, data[0]);
                }

                break;

            // Type 1 flips on/off on the selected units.
            case 1:
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            devices.get(i).unitInfoList.get(j).onoff = (! devices.get(i).unitInfoList.get(j).onoff);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onOnoffStatus(
                            (byte) 1, null, (byte) 0, (byte) 0);
                }

                break;

            // Type 2 sets the level; a 0 keeps the stored level and turns units off.
            case 2:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                int level = Util.byte2short2int(data, 0);
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            devices.get(i).unitInfoList.get(j).level = (0 == level) ? devices.get(i).unitInfoList.get(j).level : level;
                            devices.get(i).unitInfoList.get(j).ctl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).ctl.lightness : level;
                            devices.get(i).unitInfoList.get(j).hsl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).hsl.lightness : level;
                            devices.get(i).unitInfoList.get(j).onoff = (0 != level);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLevelStatus(
                            (byte) 1, null, (byte) 0, (short)level);
                }

                break;

            // Type 3 applies CTL only to units with function 4 or 5.
            case 3:
                if(data == null || 6 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                level = Util.byte2short2int(data, 0);
                int temp = Util.byte2short2int(data, 2);
                int deltaUV = Util.byte2short2int(data, 4);



                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {

                        if(Util.isBitSet(unitArrayBitmask, j) &&
                                (4 == devices.get(i).unitInfoList.get(j).functionId ||
                                5 == devices.get(i).unitInfoList.get(j).functionId)) {

                            devices.get(i).unitInfoList.get(j).functionId = 4;

                            devices.get(i).unitInfoList.get(j).level = (0 == level) ? devices.get(i).unitInfoList.get(j).level : level;
                            devices.get(i).unitInfoList.get(j).ctl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).ctl.lightness : level;
                            devices.get(i).unitInfoList.get(j).ctl.temperature = temp;
                            devices.get(i).unitInfoList.get(j).ctl.deltaUv = deltaUV;
                            devices.get(i).unitInfoList.get(j).onoff = (0 != level);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)level, (short)temp, (short)deltaUV);
                }

                break;

            // Type 4 applies HSL only where function 5 is supported.
            case 4:
                if(data == null || 6 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                level = Util.byte2short2int(data, 0);
                int hue = Util.byte2short2int(data, 2);
                int saturation = Util.byte2short2int(data, 4);


                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {

                        if(Util.isBitSet(unitArrayBitmask, j) &&
                                AttributesManagement.getInstance().isFuncSupport(devices.get(i).appId, devices.get(i).companyId, devices.get(i).productId,
                                        j, 5)) {

                            devices.get(i).unitInfoList.get(j).functionId = 5;

                            devices.get(i).unitInfoList.get(j).level = (0 == level) ? devices.get(i).unitInfoList.get(j).level : level;
                            devices.get(i).unitInfoList.get(j).hsl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).hsl.lightness : level;
                            devices.get(i).unitInfoList.get(j).hsl.hue = hue;
                            devices.get(i).unitInfoList.get(j).hsl.saturation = saturation;
                            devices.get(i).unitInfoList.get(j).onoff = (0 != level);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onHSLStatus(
                            (byte) 1, null, (byte)0, (short)level, (short)hue, (short) saturation);
                }

                break;

            // Type 5 applies a 4-byte level step; the reported level is the last unit's result,
            // which can be -1 when that unit was out of range.
            case 5:
                if(data == null || 4 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                int adjustLevel = Util.byte2int(data, 0);
                level = 0;
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            level = adjustLevel(i, j, adjustLevel);
                            if(level < 0) {
                                //nothing
                            } else {
                                devices.get(i).unitInfoList.get(j).level = (0 == level) ? devices.get(i).unitInfoList.get(j).level : level;
                                devices.get(i).unitInfoList.get(j).ctl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).ctl.lightness : level;
                                devices.get(i).unitInfoList.get(j).hsl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).hsl.lightness : level;
                                devices.get(i).unitInfoList.get(j).onoff = (0 != level);
                                devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                            }
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLevelStatus(
                            (byte) 1, null, (byte)0, (short)level);
                }

                break;

            // Type 6 applies a 2-byte toggle step.
            case 6:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                adjustLevel = Util.byte2short2int(data, 0);

                level = 0;
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            level = adjustLevelWithToggle(i, j, adjustLevel);
                            if(level < 0) {
                                //nothing
                            } else {
                                devices.get(i).unitInfoList.get(j).level = (0 == level) ? devices.get(i).unitInfoList.get(j).level : level;
                                devices.get(i).unitInfoList.get(j).ctl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).ctl.lightness : level;
                                devices.get(i).unitInfoList.get(j).hsl.lightness = (0 == level) ? devices.get(i).unitInfoList.get(j).hsl.lightness : level;
                                devices.get(i).unitInfoList.get(j).onoff = (0 != level);
                                devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                            }
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLevelStatus(
                            (byte) 1, null, (byte)0, (short)level);
                }

                break;

            // Type 7 sets the temperature; the callback reports lightness and delta UV as 0.
            case 7:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                temp = Util.byte2short2int(data, 0);
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j) && (4 == devices.get(i).unitInfoList.get(j).functionId ||
                                5 == devices.get(i).unitInfoList.get(j).functionId)) {

                            devices.get(i).unitInfoList.get(j).functionId = 4;
                            devices.get(i).unitInfoList.get(j).ctl.temperature = temp;
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)0, (short)temp, (short)0);
                }

                break;

            // Type 8 applies a 4-byte temperature step.
            case 8:
                if(data == null || 4 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                int adjustTemperature = Util.byte2int(data, 0);
                temp = 0;
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j) && (4 == devices.get(i).unitInfoList.get(j).functionId ||
                                5 == devices.get(i).unitInfoList.get(j).functionId)) {

                            temp = adjustColorTemperature(i, j, adjustTemperature);
                            if(temp < 0) {
                                // nothing
                            } else {
                                devices.get(i).unitInfoList.get(j).functionId = 4;
                                devices.get(i).unitInfoList.get(j).ctl.temperature = temp;
                                devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                            }
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)0, (short)temp, (short)0);
                }

                break;

            // Type 9 applies a 2-byte temperature toggle step.
            case 9:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                adjustTemperature = Util.byte2short2int(data, 0);
                temp = 0;
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j) && (4 == devices.get(i).unitInfoList.get(j).functionId ||
                                5 == devices.get(i).unitInfoList.get(j).functionId)) {

                            temp = adjustColorTemperatureWithToggle(i, j, adjustTemperature);
                            if(temp < 0) {
                                // nothing
                            } else {
                                devices.get(i).unitInfoList.get(j).functionId = 4;
                                devices.get(i).unitInfoList.get(j).ctl.temperature = temp;
                                devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                            }
                        }
                    }
                }

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)0, (short)temp, (short)0);
                }

                break;

            // Types 10 and 12 only report data[0] as a scene recall or a scene toggle.
            case 10:

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus(
                            (byte) 1, null, (byte)0, (byte)0, data[0]);
                }
                break;

            case 12:

                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneToggleStatus(
                            (byte) 1, null, (byte)0, (byte)0, data[0]);
                }
                break;

            default:
                PlLog.d("MeshFunc", "all control unHandled " + controlType);
                break;
        }
    }

    /**
     * Applies type to each cached unit whose groupList contains one of the ids in groups; a unit
     * is visited once for every listed group it belongs to. Callbacks report source type 1 with a
     * null address.
     */
    final public void controlGroups(List<Integer> groups, short type, byte[] params) {

        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        switch (type) {
            case 0x0:
            	if(null != params && 0 < params.length){
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					// contains compares the Integer from groups by value.
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						list.get(j).unitInfoList.get(k).onoff = (0 != params[0] ? true :false );
                                    list.get(j).unitInfoList.get(k).sceneToggle = -1;
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onOnoffStatus((byte)0x1, null, (byte)0x0, params[0]);
                    }
            	}else{
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}
                break;
            // Types 1 and 0x0B flip on/off. 0x0B also offers each unit that ends up on to
            // onAutoOnCheckDynamic(1).
            case 0x1:
            case 0xB:
            	for (int i = 0 ; i < groups.size(); i++) {
        			for (int j = 0 ; j < list.size(); j++) {
        				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
        					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
                                list.get(j).unitInfoList.get(k).onoff = !list.get(j).unitInfoList.get(k).onoff;
                                list.get(j).unitInfoList.get(k).sceneToggle = -1;
        						
                                if( (0x0B == type) && ( true == list.get(j).unitInfoList.get(k).onoff) ){
                                    if(null != MeshService.getInstance().mCallback){
                                        // Seven bytes: the address from hexStringToBytesInv, then
                                        // the unit index k.
                                        byte[] tb = new byte[7];
                                        System.arraycopy(Util.hexStringToBytesInv(list.get(j).btAddrStr), 0, tb, 0, 6);
                                        tb[6] = (byte)k;
                                        MeshService.getInstance().mCallback.onAutoOnCheckDynamic((byte)0x1, tb);
                                    }
                                }
        					}
        				}
        			}
        		}
                if(null != MeshService.getInstance().mCallback){
                    MeshService.getInstance().mCallback.onOnoffStatus((byte)0x1, null, (byte)0x0, (byte)0x0);
                }
                break;
            // Type 2 sets the level; 0 turns units off and keeps their level.
            case 0x2:
            	if(null != params && 2 <= params.length){

                    int level = Util.byte2short2int(params, 0);
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
                                    list.get(j).unitInfoList.get(k).level = (0 == level) ? list.get(j).unitInfoList.get(k).level : level;
                                    list.get(j).unitInfoList.get(k).ctl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).ctl.lightness : level;
                                    list.get(j).unitInfoList.get(k).hsl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).hsl.lightness : level;
                                    list.get(j).unitInfoList.get(k).onoff = (0 == level) ? false :true;
                                    list.get(j).unitInfoList.get(k).sceneToggle = -1;
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 0x1, null, (byte) 0x0, (short)level);
                    }
            	}else{
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}
                break;
            // Type 3 applies CTL to units with function 4 or 5.
            case 0x3:
            	if(null != params && 6 <= params.length){
            		int level = Util.byte2short2int(params, 0);
            		int temperature = Util.byte2short2int(params, 2);
            		int deltaUV = Util.byte2short2int(params, 4);
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						
            						if( (4 == list.get(j).unitInfoList.get(k).functionId) ||
                                            (5 == list.get(j).unitInfoList.get(k).functionId)	){

                                        list.get(j).unitInfoList.get(k).functionId = 4;
                                        list.get(j).unitInfoList.get(k).level = (0 == level) ? list.get(j).unitInfoList.get(k).level : level;
                                        list.get(j).unitInfoList.get(k).ctl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).ctl.lightness : level;
                                        list.get(j).unitInfoList.get(k).ctl.temperature = temperature;
                                        list.get(j).unitInfoList.get(k).ctl.deltaUv = deltaUV;
                                        list.get(j).unitInfoList.get(k).onoff = (0 == level) ? false :true;
                                        list.get(j).unitInfoList.get(k).sceneToggle = -1;
            						}

            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onCTLStatus((byte)0x1, null, (byte)0x0, (short)level,(short)temperature,(short)deltaUV);
                    }
            	}else{
            		PlLog.d("MeshFunc", "all control len err " + type);
            	}
                break;
            // Type 4 applies HSL where function 5 is supported.
            case 0x4:
            	if(null != params && 6 <= params.length){
            		int level = Util.byte2short2int(params, 0);
            		int hue = Util.byte2short2int(params, 2);
            		int sat = Util.byte2short2int(params, 4);
            		for (int i = 0 ; i < groups.size() ; i++) {
            			for (int j = 0 ; j < list.size() ; j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size() ; k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						
            						if( AttributesManagement.getInstance().isFuncSupport(list.get(j).appId, list.get(j).companyId, list.get(j).productId , k , 5 ) ){

                                        list.get(j).unitInfoList.get(k).functionId = 5;
                                        list.get(j).unitInfoList.get(k).level = (0 == level) ? list.get(j).unitInfoList.get(k).level : level;
                                        list.get(j).unitInfoList.get(k).hsl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).hsl.lightness : level;
                                        list.get(j).unitInfoList.get(k).hsl.hue = hue;
                                        list.get(j).unitInfoList.get(k).hsl.saturation = sat;
                                        list.get(j).unitInfoList.get(k).onoff = (0 == level) ? false :true;
                                        list.get(j).unitInfoList.get(k).sceneToggle = -1;
            						}

            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onHSLStatus((byte)0x1, null, (byte)0x0, (short)level,(short)hue,(short)sat);
                    }
            	}else{
            		PlLog.d("MeshFunc", "all control len err " + type);
            	}
                break;
            // Type 5 applies a 4-byte level step through adjustLevel, using j as the device index.
            case 0x5:
            	if(null != params && 4 <= params.length){
            		int levelMove = Util.byte2int(params, 0);
            		int level = 0;
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						level = adjustLevel(j, k, levelMove);
            						if(0 <= level){
                                        list.get(j).unitInfoList.get(k).level = (0 == level) ? list.get(j).unitInfoList.get(k).level : level;
                                        list.get(j).unitInfoList.get(k).ctl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).ctl.lightness : level;
                                        list.get(j).unitInfoList.get(k).hsl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).hsl.lightness : level;
                                        list.get(j).unitInfoList.get(k).onoff = (0 == level) ? false :true;
                                        list.get(j).unitInfoList.get(k).sceneToggle = -1;
            						}
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 0x1, null, (byte) 0x0, (short)level);
                    }
            	}else{
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}
                break;
            case 0x6:
            	if(null != params && 2 <= params.length){
            		int levelMoveWithToggle = Util.byte2short2int(params, 0);
            		int level = 0;
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						level = adjustLevelWithToggle(j, k, levelMoveWithToggle);
            						if(0 <= level){
                                        list.get(j).unitInfoList.get(k).level = (0 == level) ? list.get(j).unitInfoList.get(k).level : level;
                                        list.get(j).unitInfoList.get(k).ctl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).ctl.lightness : level;
                                        list.get(j).unitInfoList.get(k).hsl.lightness = (0 == level) ? list.get(j).unitInfoList.get(k).hsl.lightness : level;
                                        list.get(j).unitInfoList.get(k).onoff = (0 == level) ? false :true;
                                        list.get(j).unitInfoList.get(k).sceneToggle = -1;
            						}
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 0x1, null, (byte) 0x0, (short)level);
                    }
            	}else{
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}
                break;
            case 0x7:
            	if(null != params && 2 <= params.length){
            		int colorTemperature = Util.byte2short2int(params, 0);
            		for (int i = 0 ; i < groups.size() ; i++) {
            			for (int j = 0 ; j < list.size() ; j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size() ; k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						if( (4 == list.get(j).unitInfoList.get(k).functionId) ||
            							(5 == list.get(j).unitInfoList.get(k).functionId) ){
                                        list.get(j).unitInfoList.get(k).functionId = 4;
                                        list.get(j).unitInfoList.get(k).ctl.temperature = colorTemperature;
                                        list.get(j).unitInfoList.get(k).sceneToggle = -1;
            						}
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onCTLStatus((byte)0x1, null, (byte)0x0, (short)0,(short)colorTemperature,(short)0);
                    }
            	}else{
            		PlLog.d("MeshFunc", "all control len err " + type);
            	}
                break;
            case 0x8:
            	if(null != params && 4 <= params.length){
            		int colorTemperatureMove = Util.byte2int(params, 0);
            		int colorTemperature = 0;
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){

            						if( (4 == list.get(j).unitInfoList.get(k).functionId) ||
                                            (5 == list.get(j).unitInfoList.get(k).functionId)	){

            							colorTemperature = adjustColorTemperature(j, k, colorTemperatureMove);
            							if(0 <= colorTemperature){
                                            list.get(j).unitInfoList.get(k).functionId = 4;
                                            list.get(j).unitInfoList.get(k).ctl.temperature = colorTemperature;
                                            list.get(j).unitInfoList.get(k).sceneToggle = -1;
            							}
            						}

            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onCTLStatus((byte)0x1, null, (byte)0x0, (short)0,(short)colorTemperature,(short)0);
                    }
            	}else{
            		PlLog.d("MeshFunc", "all control len err " + type);
            	}
                break;
            case 0x9:
            	if(null != params && 2 <= params.length){
            		int colorTemperatureWithToggle = Util.byte2short2int(params, 0);
            		int colorTemperature = 0;
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){

            						if( (4 == list.get(j).unitInfoList.get(k).functionId) ||
                                            (5 == list.get(j).unitInfoList.get(k).functionId)	){

            							colorTemperature = adjustColorTemperatureWithToggle(j, k, colorTemperatureWithToggle);
            							if(0 <= colorTemperature){
                                            list.get(j).unitInfoList.get(k).functionId = 4;
                                            list.get(j).unitInfoList.get(k).ctl.temperature = colorTemperature;
                                            list.get(j).unitInfoList.get(k).sceneToggle = -1;
            							}

            						}

            					}
            				}
                        }
                    }
                    if(null != MeshService.getInstance().mCallback){
                        MeshService.getInstance().mCallback.onCTLStatus((byte)0x1, null, (byte)0x0, (short)0,(short)colorTemperature,(short)0);
                    }
            	}else{
            		PlLog.d("MeshFunc", "all control len err " + type);
            	}
                break;
            case 0xA:
            	if(null == params || 0 == params.length){
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}else if(null != MeshService.getInstance().mCallback){
            		MeshService.getInstance().mCallback.onSceneRecallStatus((byte)0x1, null, (byte)0x0, (byte)0x0, params[0]);
                }
            	break;
        	default:
        		PlLog.d("MeshFunc", "all control unHandled " + type);
        }

        return;
    }
    private static void removeFromGroup(short units, int groupIndex) {

        List<DeviceBean> list = MeshService.getInstance().API_get_list();

        for (int j = 0; j < list.size(); j++) {
            for (int k = 0; k < list.get(j).unitInfoList.size(); k++) {
                int index = list.get(j).unitInfoList.get(k).groupList.indexOf(groupIndex);
                if (Util.isBitSet(units, k) && -1 != index) {
                    list.get(j).unitInfoList.get(k).groupList.remove(index);
                }
            }
        }
        if(null != MeshService.getInstance().mCallback){
            MeshService.getInstance().mCallback.onGroupStatus((byte)0x1, null, (byte)0x0, (byte)groupIndex, null);
        }
        return;
    }
    private void handleGroupMessage(PacketSource packetSrc, List<Integer> targetList, short paramOff, byte[] data, short dataLen) {

        short OP = Util.byte2short(data, paramOff);
        paramOff += 2;
        byte[] params = null;
        int paramLen = Math.min(dataLen, data.length) - paramOff;
        if(0 < paramLen){
        	params = new byte[paramLen];
            System.arraycopy(data, paramOff, params, 0, paramLen);
        }
        if( (0xffff & OP) >= 0x8000 ){
        	if(null != MeshService.getInstance().mCallback && paramOff <= data.length){
                byte[] vendorData = new byte[data.length - paramOff];
                System.arraycopy(data, paramOff, vendorData, 0, data.length - paramOff);
                MeshService.getInstance().mCallback.onVendorDataReceived(packetSrc.addrType, packetSrc.addr, OP, vendorData);
            }
        }else{
        	switch (OP) {

                 case 0x0341:
                 case 0x0342:
                	 controlGroups(targetList, (short) 0x0, params);
                     break;

             case 0x039E:
             case 0x039F:
                 controlGroups(targetList, (short) 0x8, params);
                 break;
             
             case 0x0345:
             case 0x0346:
             case 0x034E:
             case 0x034F:
                 controlGroups(targetList, (short) 0x1, null);
                 break;
                 
             case 0x03D1:
             case 0x03D2:
            	 controlGroups(targetList, (short) 0x4, params);
                 break;
                 
             case 0x03A7:
             case 0x03A8:
                 controlGroups(targetList, (short) 0x9, params);
                 break;

             case 0x034B:
             case 0x034C:
                 controlGroups(targetList, (short) 0xB, null);
                 break;
                 
             case 0x0348:
             case 0x0349:
                 // an "on" for a known group is first offered to the auto-on check
            	 if( null != params 
                    	&& 0 != params.length
                    	&& 1 == params[0] 
                		&&  0 < targetList.size()
                		&& null != MeshService.getInstance().mCallback){
                	byte[] tb = new byte[7];
                	tb[0] = (byte)targetList.get(0).intValue();
                	if(!MeshService.getInstance().mCallback.onAutoOnCheckDynamic((byte)0x2, tb)){
                	}
                }else{
                    controlGroups(targetList, (short) 0x0, params);
                }
                break;
                 
             case 0x0361:
             case 0x0362:
                 controlGroups(targetList, (short) 0x2, params);
                 break;
                 
             case 0x0365:
             case 0x0366:
            	 controlGroups(targetList, (short) 0x5, params);
                 break;

            case 0x0368:
            case 0x0369:
                controlGroups(targetList, (short) 0x6, params);
                break;
            case 0x0391:
            case 0x0392:
            	controlGroups(targetList, (short) 0x3, params);
                 break;
            case 0x039B:
            case 0x039C:
            	controlGroups(targetList, (short) 0x7, params);
                 break;

            case 0x045C:
                if(null == params || null == MeshService.getInstance().mCallback) {
                    PlLog.d("MeshFunc", "sensor msg len err");
                } else if(4 == params.length && 3 == params[0] && 2 == params[1]) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType, packetSrc.addr, (byte)2, Util.subBytes(params, 2, 2));
                } else {
                    MeshService.getInstance().mCallback.onSensorRawDataReceived(packetSrc.addrType, packetSrc.addr, params);
                }
                break;
            default:
        		PlLog.d("MeshFunc", "group msg unHandled");
        }

       
        
    }
    }


    private static List<Integer> toBitList(short n) {
        List<Integer> groupList = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if ((n & (1 << i)) != 0) {
                groupList.add(i);
            }
        }
        return groupList;
    }


    public final void sendProfileRequest(byte[] dstAddr, boolean self_unit) {
        final int MAX_PACKET_SIZE = 200;
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final byte unit = 0;
        final byte mode = 1;
        final short cmdId = 0x02F9;
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, null, (short) 0);
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void sendProfileWrite(byte[] dstAddr, byte[] data, boolean self_unit) {
        final  int MAX_PACKET_SIZE =  200;
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final   byte unit = 0;
        final   byte mode = 1;
        final   short cmdId = 0x02FC;
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, data, (short) data.length);
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void sendProfileQuery(byte[] dstAddr, boolean self_unit) {
        final  int MAX_PACKET_SIZE =  200;
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final   byte unit = 0;
        final   byte mode = 1;
        final   short cmdId = 0x02FA;
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, null, (short) 0);
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void dbgClear(byte[] dstAddr) {

        this.sendProfileData(dstAddr, (short) 1, (short) 0x02F6, null, 0, false, 0);
    }
    public final void dbgGet(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x02F7, null, 0, false, 0);
    }

    public final void sendCommand1477(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C5, null, 0, false, 0);
    }

    public final void sendCommand1472(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C0, null, 0, false, 0);
    }

    public final void sendCommand1475(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C3, null, 0, false, 0);
    }

    public final void sendCommand1474WithData(byte[] dstAddr, byte[] destData) {
        if(destData == null || 12 != destData.length)
        {
            return;
        }

        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C2, destData, destData.length, false, 0);
    }

    public static class IfPairParameter {
        public IfParameter if0, if1;
        public byte andOr;

        public IfPairParameter(){
            if0 = new IfParameter();
            if1 = new IfParameter();

            andOr = 0;
        }
    }

    public static class IfParameter {
        public int plIf;
        public int type;
        public byte[] para;

        public IfParameter(){
            para = new byte[2];
        }
    }
}
