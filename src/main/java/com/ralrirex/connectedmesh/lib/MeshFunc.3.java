package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Command helpers for the mesh. Most take a pri of 0, 1 or 2 that picks one of three adjacent
 * command codes: pri 1 is one below pri 0 and pri 2 is one above. Any other pri returns without
 * sending anything.
 */
public class MeshFunc {

	/**
	 * Holds exactly two condition pairs and the andOr byte that joins them. andOr defaults to 0.
	 * sendConditionSet sends nothing unless both pairs are present.
	 */
	public static class ConditionParameter {
		public IfPairParameter [] pair = new IfPairParameter[2];
		public byte andOr;
		public ConditionParameter () {
			andOr = 0;
		}
	}
	
	/**
	 * addr holds six bytes; unit and addrType are single bytes.
	 */
	public static final class PacketSource {
		byte unit;
		byte addrType;
		byte[] addr = new byte[6];
		private void print () {
			PlLog.d("MeshFunc", "PacketSource unit:" + unit + ", addrType: " + addrType +", addr:" + Util.byte2HexStr(addr));
		}
	}

	public final void sendIntMode (byte[] addr, short appendNetAddr, int arg0, byte pri, boolean reliable, byte seq) {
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
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, reliable, seq);
	}
	
	public final void sendShortMode (byte[] addr, short appendNetAddr, short arg0, byte pri, boolean reliable, byte seq) {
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
	
	public final void sendThreeShorts (byte[] addr, short appendNetAddr, short arg0, short arg1, short arg2, byte pri, boolean reliable, byte seq) {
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
		// Code 4 must match what controlGroups, applyAllControl and applySingleControl expect for
		// this six-byte payload.
		if (reliable) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(seq & 0xff);
			controlGroups(list, (short)4, packetData);
		} else if (null != addr && addr.length == 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4)) {
			applyAllControl(appendNetAddr, (short)4, packetData);
		} else if (0 == pri) {
			DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(addr);
			if (null != deviceBean) {
				applySingleControl(deviceBean.btAddrStr, appendNetAddr, (short)4, packetData);
			}
		}
	}
	
	/**
	 * reliable and seq are ignored here; the packet always goes unreliable with seq 0. The same
	 * holds for the other Quiet and Alt variants and for the parameterless commands that pass
	 * false.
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
	
	public final void sendCommand75 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		// The reliable and seq arguments are not used.
		sendProfileData(addr, appendNetAddr, (short)75, null, (short)0, false, (byte)0);
	}

	public final void sendDoubleShortSetLocal (byte[] addr, short appendNetAddr, short arg0, short arg1, byte pri, boolean reliable, int seq) {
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
	
	public final void sendIntAsShort (byte[] addr, short appendNetAddr, int arg0, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		// Only the low 16 bits of arg0 are sent, so 0x12345 goes out as 0x2345.
		Util.short2byte((short) arg0, packetData, 0);
		sendProfileData(addr, appendNetAddr, (short)0x50, packetData, (short)2, reliable, seq);
	}
	
	public final void sendHandle81 (byte[] addr, short appendNetAddr, boolean reliable, byte seq) {
		byte [] packetData = new byte [2];
		// appendNetAddr travels in the payload, while the packet itself is sent with net address
		// 1.
		Util.short2byte(appendNetAddr, packetData, 0);
		sendProfileData(addr, (short)1, (short)0x51, packetData, (short)2, reliable, seq);
	}
	
	public final void sendAddrSetting (byte[] addr, short appendNetAddr, byte minAppendNetAddr, byte[] addr1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		// The 9-byte payload is a two-byte address, one byte, and a six-byte address.
		byte [] packetData = new byte [9];
		Util.short2byte(appendNetAddr, packetData, 0);
		packetData[2] = minAppendNetAddr;
		// the 6-byte address is stored in reverse order
		for (int i = 0; i<6; i++)
			packetData[i+3] = addr1[6-1-i];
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
		// Here and in several methods below, the net address argument is fixed at 1, and any
		// caller address goes into the payload.
		sendProfileData(addr, (short)1, (short)command, packetData, (short)9, reliable, seq);
	}

	public final void sendEnable48 (byte[] addr) {
		byte [] packetData = new byte [1];
		packetData[0] = 0x01;
		sendProfileData(addr, (short)1, (short)0x30, packetData, (short)1, false, (byte)0);
	}
	
	public final void sendPwdByte (byte[] addr, byte pwdType, byte pri) {
		int command;
		byte [] packetData = new byte [5];
		// The first four bytes of MeshService.pwd are copied, followed by pwdType. The copy
		// happens before pri is checked.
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
	
	public final void sendPwdQuery (byte[] addr) {
		byte [] packetData = new byte [4];
		// The payload is exactly the first four bytes of MeshService.pwd.
		System.arraycopy(MeshService.pwd, 0, packetData, 0, 4);
		sendProfileData(addr, (short)1, (short)0x38, packetData, (short)4, false, (byte)0);
	}
	
	public final void sendVendorCommand (byte[] addr, short appendNetAddr, short value, byte [] data, boolean reliable, int reliableBits) {
		PlLog.d("MeshFunc", "vendorSend " + Util.byte2HexStr(data));
		// vendor commands are moved into the upper half of the command range
		if (null == data) {
			// The cast flips bit 15 of value. For example, 0x0001 - 32768 becomes 0x8001 and
			// 0x7FFF becomes 0xFFFF. A value that already has bit 15 set comes out in the lower
			// half, since 0xFFFF becomes 0x7FFF.
			sendProfileData(addr, appendNetAddr, (short)(value - 32768), null, (short)0, reliable, reliableBits);
		} else {
			sendProfileData(addr, appendNetAddr, (short)(value - 32768), data, (short)data.length, reliable, reliableBits);
		}
	}
	
	public final void setTimeData (byte[] addr, short appendNetAddr, byte pairType, int arg0, short arg1, boolean enable, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		short length = 1;
		// When disabled, only the pairType byte is sent (length 1). When enabled, the full 7 bytes
		// are sent: pairType, a four-byte int, then a two-byte short.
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
	
	public final void sendCommand768 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x300, null, (short)0, reliable, seq);
	}
	
	public final void setIntPairSetting (byte[] addr, short appendNetAddr, byte pairType, int arg0, int arg1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		// arg1 is cut to its low 16 bits, so 0x12345 is sent as 0x2345.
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
		// Code 10 labels this 7-byte payload for the local state update that follows.
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)7, reliable, seq);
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
	
	public final void sendIntPairAlt (byte[] addr, short appendNetAddr, byte pairType, int arg0, int arg1, boolean enable, byte pri, boolean reliable, byte seq) {
		int command;
		byte [] packetData = new byte [7];
		packetData[0] = pairType;
		Util.int2byte(arg0, packetData, 1);
		Util.short2byte((short)arg1, packetData, 5);
		if (0 == pri)
			command = 0x31b;
		else if (1 == pri)
			command = 0x31a;
		else if (2 == pri)
			command = 0x31c;
		else
			return;
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)7, reliable, seq);
	}
	
	public final void sendCommand60 (byte[] addr) {
		sendProfileData(addr, (short)1, (short)0x3c, null, (short)0, false, (byte)0);
	}
	
	public final void sendArrayMode (byte[] addr, byte [] data, byte pri, boolean reliable, int seq) {
		int command;
		if (0 == pri)
			command = 0x3e;
		else if (1 == pri)
			command = 0x3d;
		else if (2 == pri)
			command = 0x3f;
		else
			return;
		// data must not be null, because its length is read for the send.
		sendProfileData(addr, (short)1, (short)command, data, (short)data.length, reliable, seq);
	}
	
	public final void sendCommand70 (byte[] addr, byte arg0) {
		byte [] packetData = new byte [1];
		packetData[0] = arg0;
		sendProfileData(addr, (short)1, (short)0x46, packetData, (short)1, false, (byte)0);
	}
	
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

		// Layout: byte 0 is arg0, bytes 1-2 are arg1, byte 3 is the length of arg2, and arg2
		// starts at byte 4. A length above 255 wraps in the one-byte field, so 300 is written as
		// 44. arg2 must not be null, because its length is read before pri is checked.
		packetData [0] = arg0;
		Util.short2byte(arg1, packetData, 1);
		System.arraycopy(arg2, 0, packetData, 4, arg2.length);
		packetData[3] = (byte) arg2.length;

		sendProfileData(addr, (short)1, (short)command, packetData, (short)packetData.length, false, (byte)0);
	}
	
	public final void sendCommand65 (byte[] addr) {
		sendProfileData(addr, (short)1, (short)0x41, null, (short)0, false, (byte)0);
	}
	
	public final void sendArrayModeAlt (byte[] addr, byte [] data, byte pri, boolean reliable, int seq) {
		int command;
		if (0 == pri)
			command = 0x43;
		else if (1 == pri)
			command = 0x42;
		else if (2 == pri)
			command = 0x44;
		else
			return;
		// data must not be null, because its length is read for the send.
		sendProfileData(addr,   (short)1, (short)command, data, (short)data.length, reliable, seq);
	}

	public final void sendCommand89 (byte[] addr, byte arg0) {
		byte [] packetData = new byte [1];
		packetData[0] = arg0;
		sendProfileData(addr,   (short)1, (short)0x59, packetData, (short)1, false, (byte)0);
	}

	public final void sendIntPrefixed (byte[] addr, int cmd, byte [] data, byte pri, boolean reliable, byte seq) {
		// The payload is the low byte of cmd followed by data. data must not be null.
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
	
	public final void sendCommand16 (byte[] addr, byte groupId) {
		byte [] packetData = new byte [1];
		packetData[0] = groupId;
		sendProfileData(addr,   (short)1, (short)0x10, packetData, (short)1, false, (byte)0);
	}
	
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
		// passwd must hold at least 32 bytes. The 34-byte payload is 32 password bytes followed by
		// the two-byte address.
		System.arraycopy(passwd, 0, packetData, 0, 32);
		Util.short2byte(appendNetAddr, packetData, 32);
		sendProfileData(addr,   (short)1, (short)command, packetData, (short)34, false, (byte)0);
	}
	
	public final void sendGroupAddDel (byte[] addr, short appendNetAddr, byte operator, boolean enable, byte pri) {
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
		// The payload is the operator byte followed by the two-byte address.
		packetData[0] = operator;
		Util.short2byte(appendNetAddr, packetData, 1);
		sendProfileData(addr,   (short)1, (short)command, packetData, (short)packetData.length, false, (byte)0);
		// This check allows any address of at least 4 bytes, not only exactly 4. Only the disable
		// command sent with pri 0 (0x1b) removes the group locally. operator is passed unsigned,
		// so byte -1 becomes 255.
		if (addr != null && addr.length >= 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4)) {
			if (0x1b == command) {
				removeFromGroup(appendNetAddr, operator & 0xff);
			}
		}
	}
	
	public final void sendShortSetting (byte[] addr, short appendNetAddr, byte pairType, boolean enable, short arg1, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [4];
		packetData[0] = pairType;
		// The payload is pairType, an enable flag of 1 or 0, then arg1 as a short.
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
		// seq is narrowed to a byte, so 300 is sent as 44.
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)4, reliable, (byte)seq);
	}
	
	public final void sendFlagPair (byte[] addr, short appendNetAddr, byte arg0, boolean enable, byte pri, boolean reliable, int seq) {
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
	
	public final void sendByteShortSetting (byte[] addr, short appendNetAddr, byte pairType, short arg1, byte pri, boolean reliable, int seq) {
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
	
	public final void sendLongSetting (byte[] addr, short appendNetAddr, byte pairType, int timeData, 
			short arg2, short arg3, short arg4, short arg5, short arg6, short arg7, byte pri, boolean reliable, int seq) {
		int command;
		// 17 bytes = pairType, a four-byte timeData, and six shorts at offsets 5 through 15.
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

	public final void sendCommand1104(byte[] addr, short appendNetAddr, byte length, boolean reliable, int seq) {
		// Sent unreliable with seq 0 whatever the arguments say; the payload is the single length
		// byte.
		sendProfileData(addr, appendNetAddr, (short)0x450, new byte[]{length}, (short)1, false, (byte)0);
	}

	public final void sendConditionSet (byte[] addr, short appendNetAddr, ConditionParameter if0, byte pri, boolean reliable, int seq) {
		int command;
		byte [] packetData = new byte [200];
		short index = 0;
		// The null checks run first and return before anything is logged or sent.
		if (null == if0 || null == if0.pair || null == if0.pair[0] || null == if0.pair[1] || 2 != if0.pair.length) {
			PlLog.d("MeshFunc", "null condition");
			return;
		}
		// Each pair writes 9 bytes: type, plIf, two para bytes, type, plIf, two para bytes, andOr.
		// With two pairs plus the final andOr, index ends at 19, and only those 19 of the 200
		// bytes are sent. Each para array must hold at least two bytes.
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
		packetData[index ++] = if0.andOr;
		if (0 == pri)
			command = 0x485;
		else if (1 == pri)
			command = 0x484;
		else if (2 == pri)
			command = 0x486;
		else
			return;
		// This is always sent unreliable, whatever the reliable argument says.
		sendProfileData(addr, appendNetAddr, (short)command, packetData, (short)(index), false, seq);
	}

	public final void sendCommand1155(byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x483, null, (short)0, false, (byte)0);
	}

	public final void sendCompactSet (byte[] addr, short appendNetAddr, boolean enable, byte groupId, short grpAppendNetAddr,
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

	public final void sendCommand1127 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x467, null, (short)0, false, (byte)0);
	}
	
	public final void sendCommand1115(byte[] addr, short appendNetAddr, byte interval, boolean reliable, int seq) {
		// Sent unreliable with seq 0; the payload is the single interval byte.
		sendProfileData(addr, appendNetAddr, (short)(0x45b), new byte[]{interval}, (short)1, false, (byte)0);
	}

	public final void sendArray1116(byte[] addr, short appendNetAddr, byte [] data, boolean reliable, int seq) {
		if (null == data)
			return;
		sendProfileData(addr, appendNetAddr, (short)(0x45c), data, (short)data.length, false, (byte)0);
	}

	public final void sendNineShorts (byte[] addr, short appendNetAddr, byte arg0, short arg1, short arg2, short arg3, short arg4,
			short arg5, short arg6, short arg7, short arg8, short arg9, byte pri, boolean reliable, int seq) {
		int command;
		// 19 bytes = arg0 plus nine shorts at odd offsets 1 through 17.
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

	public final void sendCommand1117 (byte[] addr, short appendNetAddr, boolean reliable, int seq) {
		sendProfileData(addr, appendNetAddr, (short)0x45d, null, (short)0, reliable, (byte)seq);
	}
	
	public final void sendTwoShortsSetting (byte[] addr, short appendNetAddr, byte pairType, short arg1, short arg2, byte pri, boolean reliable, int seq) {
		int command;
		// 5 bytes = pairType plus two shorts at offsets 1 and 3.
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

}
