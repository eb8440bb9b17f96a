package com.ralrirex.connectedmesh.lib;

public class MeshFunc {

    /**
     * Most settable commands below come as three opcodes whose names match these modes: the plain
     * SET, then SET_UNACK at +1 and SET_ACKALL at +2. For on/off that is 0x341, 0x342 and 0x343.
     */
    public static final byte ACK_TYPE_NONE = 0x0;
    public static final byte ACK_TYPE_REMOTE = 0x1;
    public static final byte ACK_TYPE_ALL = 0x2;

    public static final byte DST_ADDRESS_TYPE_VIRTUAL = 0x00; // 虚拟地址
    public static final byte DST_ADDRESS_TYPE_PUBLIC = 0x01; // 公共地址

	public static final int MAX_PACKET_LEN = 200;

    /**
     * These are the lengths of the two destination address kinds: public is 6 and virtual is 4.
     * They pair with DST_ADDRESS_TYPE_PUBLIC and DST_ADDRESS_TYPE_VIRTUAL above.
     */
    public static final int PL_PROFILE_ADDRESS_PUBLIC_LEN = 6;
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 4;
	/**
	 * Opcodes are stored as short. Every value in this class stays below 0x600, well inside the
	 * signed range, so none needs a cast and none turns negative when widened.
	 */
	public static final short PL_PROFILE_CORE_OP_ONOFF_GET = 0x340;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET = 0x341;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK = 0x342;
	public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL = 0x343;

	public static final short  PL_PROFILE_CORE_OP_LEVEL_GET = 0x360;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET = 0x361;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET_UNACK = 0x362;
	public static final short PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL = 0x363;
    public static final short PL_PROFILE_CORE_OP_LEVEL_STATUS = 0x364;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET = 0x365;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK = 0x366;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL = 0x367;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE = 0x368;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK = 0x369;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL = 0x36a;
	/**
	 * This level-only run, 0x38c to 0x38e, sits outside the 0x360 level block and comes after
	 * 0x36a.
	 */
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x38C;
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x38D;
	public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x38E;

    /**
     * The on/off level range run, 0x356 to 0x35a, lies between the on/off block at 0x340 and the
     * level block at 0x360.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET = 0x356;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET = 0x357;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK = 0x358;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL = 0x359;
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS = 0x35a;

    // test counter
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = 0x2f9;
    /**
     * The test counter run, 0x2f9 to 0x2fe, follows the debug run, 0x2f6 to 0x2f8, with no gap.
     * ADD takes SET's place in the three-opcode pattern.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = 0x2fa;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = 0x2fb;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = 0x2fc;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = 0x2fd;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = 0x2fe;

    // ping
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET = 0x00;
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS = 0x01;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING  = 0x02;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS = 0x03;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV = 0x04;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP = 0x05;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS = 0x06;

    // CTL
    public static final short PL_PROFILE_CORE_OP_CTL_GET = 0x390;
    public static final short PL_PROFILE_CORE_OP_CTL_SET = 0x391;
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK = 0x392;
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL = 0x393;
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS = 0x394;
    /**
     * No constant here uses 0x395 to 0x39a, before temperature set, or 0x3a1 to 0x3a6, before
     * temperature toggle.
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
	public static final short PL_PROFILE_CORE_OP_HSL_SET = 			0x3d1;
	public static final short PL_PROFILE_CORE_OP_HSL_SET_UNACK = 	0x3d2;
	public static final short PL_PROFILE_CORE_OP_HSL_SET_ACKALL = 	0x3d3;
	public static final short PL_PROFILE_CORE_OP_HSL_STATUS = 		0x3d4;

	/**
	 * No constant here uses 0x3d5 to 0x3dd or 0x3e1 to 0x3e3. Hue toggle and saturation toggle
	 * follow saturation delta without a gap.
	 */
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET = 		0x3de;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK = 	0x3df;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL = 0x3e0;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET = 		0x3e4;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK = 	0x3e5;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL = 	0x3e6;

	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET = 		0x3e7;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK = 	0x3e8;
	public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL = 0x3e9;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET = 		0x3ea;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK = 	0x3eb;
	public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL = 0x3ec;

    // dynamic
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_GET = 		0x501;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET = 		0x502;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK =   0x503;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL = 0x504;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_STATUS = 	0x505;

    // debug
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = 0x2f6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = 0x2f7;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = 0x2f8;

    // mesh + device name
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_GET = 0x3c;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET = 0x3d;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_UNACK = 0x3e;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_ACKALL = 0x3f;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_STATUS = 0x40;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_GET = 0x41;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET = 0x42;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_UNACK = 0x43;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_ACKALL = 0x44;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_STATUS = 0x45;

    //exit mesh + name + lightness range
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH = 0x30;
    /**
     * Every value from 0x30 through 0x5d is already used by the exit, delete, reboot, mesh,
     * device, group and unit name, lightness range and client commands. Any new opcode in that
     * span would clash. Exit, delete and reboot have no GET: the plain opcode is followed by
     * UNACK, ACKALL and STATUS.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_UNACK = 0x31;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_ACKALL = 0x32;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_STATUS = 0x33;

    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET = 0x4b;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET = 0x4c;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK = 0x4d;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL = 0x4e;
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS = 0x4f;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH = 0x34;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK = 0x35;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL = 0x36;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS = 0x37;

    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT = 0x38;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_UNACK = 0x39;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_ACKALL = 0x3a;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS = 0x3b;

    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET = 0x59;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET = 0x5a;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK = 0x5b;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL = 0x5c;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS = 0x5d;

    // client control  group
    public static final short PL_PROFILE_CORE_OP_CLIENT_IN_MESH = 0x50;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET = 0x51;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD = 0x52;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK = 0x53;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL = 0x54;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS = 0x55;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL = 0x56;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK = 0x57;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL = 0x58;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET = 0x10;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET_BY_GROUPID = 0x15;
    /**
     * The group opcodes are not declared in numeric order. GET_BY_GROUPID is 0x15 and
     * STATUS_BY_GROUPID is 0x19, placed between the SET and ADD runs, so 0x10 through 0x1c is
     * fully used.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET = 0x11;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_UNACK = 0x12;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_ACKALL = 0x13;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS = 0x14;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS_BY_GROUPID = 0x19;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD = 0x16;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_UNACK = 0x17;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_ACKALL = 0x18;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE = 0x1a;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK = 0x1b;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_ACKALL = 0x1c;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET = 0x46;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET = 0x47;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK = 0x48;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL = 0x49;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS = 0x4a;

    // astro + timer
    public static final short PL_PROFILE_CORE_OP_ASTRO_GET = 0x4f0;
    /**
     * Astro follows the usual GET, SET, UNACK, ACKALL, STATUS order, from 0x4f0 to 0x4f4.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET = 0x4f1;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_UNACK = 0x4f2;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL = 0x4f3;
    public static final short PL_PROFILE_CORE_OP_ASTRO_STATUS = 0x4f4;

    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_GET = 0x4f5;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET = 0x4f6;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK = 0x4f7;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL = 0x4f8;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_STATUS = 0x4f9;

    /**
     * Fast set has only a set opcode and a status opcode, with no get and no UNACK or ACKALL
     * forms.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_SET = 0x4fa;
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_STATUS = 0x4fb;

    public static final short PL_PROFILE_CORE_OP_CONDITION_GET = 0x483;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET = 0x484;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_UNACK = 0x485;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL = 0x486;
    public static final short PL_PROFILE_CORE_OP_CONDITION_STATUS = 0x487;

    public static final int CONDITION_TYPE_LEVEL 	= 0x01;
    public static final int CONDITION_TYPE_TIME 	= 0x02;

    public static final int CONDITION_IF_NONE = 0x00;
    public static final int CONDITION_IF_SINGLE = 0x01;
    public static final int CONDITION_IF_AND = 0x02;
    public static final int CONDITION_IF_OR = 0x03;

    /**
     * The comparators start at 1, so 0 matches none of them. In the combiner set above, 0 is NONE.
     */
    public static final int CONDITION_BIGGER = 0x1;
    public static final int CONDITION_BIGGER_EQUAL = 0x2;
    public static final int CONDITION_SMALLER = 0x3;
    public static final int CONDITION_SMALLER_EQUAL = 0x4;

    public static final int CONDITION_MAX_NUM = 4;

    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET = 0x540;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET = 0x541;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK = 0x542;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL = 0x543;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS = 0x544;

    /**
     * Target kinds and control types both start at 1; no constant uses 0.
     */
    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;

    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;

    public static final byte PHONE_DEFUALT_UNIT = 0x00;

    public static final byte PING_STATUS_TYPE_BASIC  = 0x00;
    public static final byte PING_STATUS_TYPE_STATUS = 0x01;
    public static final byte PING_STATUS_TYPE_DEVICE_NAME = 0x02;
    public static final byte PING_STATUS_TYPE_GROUP  = 0x03;
    public static final byte PING_STATUS_TYPE_GROUP_NAME_VER = 0x04;
    public static final byte PING_STATUS_TYPE_GROUP_LIST = 0x07;
    public static final byte PING_STATUS_TYPE_RESTORE_STATUS = 8;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS = 9;
    public static final byte PING_STATUS_TYPE_SCENE_TOGGLE_STATUS = 10;
    /**
     * With SENSOR and UNIT_NAME listed here, the non-negative ping status types run from 0 to 10
     * with no gap.
     */
    public static final byte PING_STATUS_TYPE_SENSOR = 0x05;
    public static final byte PING_STATUS_TYPE_UNIT_NAME = 0x06;
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = -2;
    /**
     * Java bytes are signed, so these three types are sent as 0xFF, 0xFE and 0xFD. Any code that
     * reads the type byte as unsigned (0 to 255) must mask it with 0xFF before comparing, or -1
     * will never equal 255.
     */
    public static final byte PING_STATUS_TYPE_VENDOR = -1;
    public static final byte PING_STATUS_TYPE_DBG = -3;

    public static final byte CONTROL_MODE_UNIT = 0x0;
    public static final byte CONTROL_MODE_GROUP = 0x01;
    public static final byte CONTROL_MODE_CHANNEL = 0x02;

    public static final byte CONFIG_UNIT = 0x00;

    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL = 0x00; // 全时
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC = 0x01; // 静默时间
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY = 0x02; // 日间
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 0x03; // 夜间

	/**
	 * Day/night comes right after astro fast status (0x4fb) and right before dynamic (0x501), so
	 * 0x4f0 through 0x505 is one unbroken run.
	 */
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_GET = 0x4fc;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET = 0x4fd;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK = 0x4fe;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL = 0x4ff;
	public static final short PL_PROFILE_CORE_OP_DAYNIGHT_STATUS = 0x500;


    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO = 0x5c0;
    /**
     * The get-info request is 0x5c0 and its response is 0x5c1, one above it.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP = 0x5c1;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO = 0x5c2;
    /**
     * The response to SET_IP_INFO is 0x5c4, not request plus one, because SET_DHCP takes 0x5c3 in
     * between.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP = 0x5c4;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP = 0x5c3;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO = 0x5c5;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x5c6;

    /**
     * These types cover every value from 0x00 through 0x0c with no repeats, but they are listed
     * out of order, so check the whole list before choosing a new one. They are declared as short,
     * yet each fits in one byte.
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
}
