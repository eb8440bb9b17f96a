/*
 * Sends the two vendor requests for opcode 0x06 devices. control packs a 7-byte target address
 * behind a control sub-op, and getStatus sends the status sub-op alone. Both forward the packet to
 * MeshService.vendorSend and return its status.
 */
package com.calbenor.ble.mgsmart.utils.vendor;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.Util;

public class VendorSkyline {
    public static final short APP_ID_SKYLINE_SOFA_NEW = (short)0xF113;

    public static final short VENDOR_OP_SKYLINE = 0x06;

    public static final byte SKLLINE_SUBOP_CONTROL = 0;
    public static final byte SKLLINE_SUBOP_GET_STATUS = 1;
    public static final byte SKLLINE_SUBOP_RET_STATUS = 2;

    private static final String TAG = "VendorSkyline";
    private static VendorSkyline ourInstance = new VendorSkyline();

    public static VendorSkyline getInstance() {
        return ourInstance;
    }

    /**
     *
     * @param addr  : device vitual address
     * @param targetAddrContent : target device virtual address
     * @return MeshStatus
     */
    public int control(byte[] addr, byte[] targetAddrContent) {
        // 8 bytes: the sub-op followed by the 7-byte target address.
        byte[]packet = new byte[8];
        // A null or non-7-byte target returns PL_INPUT_ERR without sending anything.
        if (targetAddrContent == null || targetAddrContent.length != 7) {
            return Util.PL_INPUT_ERR;
        }
        packet[0] = SKLLINE_SUBOP_CONTROL;
        System.arraycopy(targetAddrContent, 0, packet, 1, 7);
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_SKYLINE, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getStatus(byte[] addr) {
        byte[]packet = new byte[1];

        packet[0] = SKLLINE_SUBOP_GET_STATUS;

        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_SKYLINE, packet);
    }
}
