package com.ralrirex.connectedmesh.lib.util;

/**
 * Conversions the app uses next to the mesh API.
 */
public class BleUtil {
    /** Lower-case hex of the bytes, no separators; "" for null. */
    public static String bytesToHexString(byte[] data) {
        return Util.byte2HexStr(data).toLowerCase();
    }

    /** The 4 bytes of value in the stack's little-endian order, as API_set_mesh_info takes a homeid. */
    public static byte[] int2byte(int value) {
        byte[] out = new byte[4];
        Util.int2byte(value, out, 0);
        return out;
    }
}
