package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class MeshFunc {

    /**
     * Holds the unit, address type and address of a packet sender. addr starts as a 6-byte array.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte [] addr = new byte[6];

        private void print() {
            PlLog.d("MeshFunc","PacketSource unit:" + unit
                    + ", addrType: " + addrType
                    + ", addr:" + Util.byte2HexStr(addr));
        }
    }

    // Applies a single-device control payload to the cached unit state and reports it to the callback.
    private void applySingleControl(String dstAddr, short unitMask, short groupIndex, byte[] dminfo) {
        boolean isDev = false;
        int i = 0;
        DeviceBean dev = null;

        // A match breaks out with i still at the matched entry. The adjust helpers below receive
        // that i together with the unit index k, so i must stay the list position of dev.
        while(i < MeshService.getInstance().API_get_list().size()) {
            dev = MeshService.getInstance().getDeviceBeanFromList(i);
            if(null != dev && dev.getBtAddrStr().equals(dstAddr)) {
                isDev = true;
                break;
            }
            i++;
        }

        // Both checks are needed because a loop that ends without a match still leaves dev
        // pointing at the last list entry. isDev alone marks a real address match.
        if(isDev && null != dev) {
            switch (groupIndex) {
                case 0:
                    // A short payload logs and breaks out of the switch, so no unit changes and no
                    // callback fires. The same applies to every length check below.
                    if(null == dminfo || 0 == dminfo.length) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        // Bit k of unitMask selects unit k. Units whose bit is clear keep their
                        // cached state.
                        if(Util.isBitSet(unitMask, k)) {
                            dev.unitInfoList.get(k).onoff = (dminfo[0] != 0);
                            // Any direct control sets sceneToggle to -1 on every unit it touches.
                            // Each case below does the same.
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(dstAddr), (byte) 0, dminfo[0]);
                    }
                    break;
                case 1:
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // A toggle flips each masked unit on its own state, so units with
                            // different states end up with different results. The callback reports
                            // 0 as the value rather than the new state.
                            dev.unitInfoList.get(k).onoff = !dev.unitInfoList.get(k).onoff;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }

                    if(null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(dstAddr), (byte) 0, (byte) 0);
                    }
                    break;
                case 2: {
                    if(null == dminfo || dminfo.length < 2) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    int plLevel = Util.byte2short2int(dminfo, 0);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // A level of 0 keeps the stored level and lightness and only clears
                            // onoff. Turning the unit back on later therefore finds its previous
                            // brightness. For example, stored 300 followed by a payload of 0
                            // leaves level 300 with onoff false.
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
                case 3: {
                    if(null == dminfo || dminfo.length < 6) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    // Payload layout is three 2-byte fields: level at offset 0, temperature at
                    // offset 2 and tolerance at offset 4, which makes 6 bytes the minimum.
                    int plLevel = Util.byte2short2int(dminfo, 0);
                    int plTempture = Util.byte2short2int(dminfo, 2);
                    int plTolerance = Util.byte2short2int(dminfo, 4);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // Only units whose functionId is 4 or 5 take the CTL values. A unit at
                            // 5 is moved to 4, and any other unit is skipped, though its mask bit
                            // is set.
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
                case 4: {
                    if(null == dminfo || dminfo.length < 6) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    // Payload layout is three 2-byte fields: level at offset 0, hue at offset 2
                    // and saturation at offset 4, which makes 6 bytes the minimum.
                    int plLevel = Util.byte2short2int(dminfo, 0);
                    int plHue = Util.byte2short2int(dminfo, 2);
                    int plSaturation = Util.byte2short2int(dminfo, 4);
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // HSL values are applied only where attribute management reports
                            // function 5 for this unit index. Supported units are switched to
                            // functionId 5, and the rest are skipped.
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
                case 5:
                {
                    if(null == dminfo || dminfo.length < 4) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    // This relative step is read as a 4-byte int, unlike the 2-byte absolute level
                    // in case 2, which is why the length check here asks for 4 bytes.
                    int plLevel = Util.byte2int(dminfo, 0);
                    int newLevel = 0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // A negative result from the helper means that unit is left unchanged.
                            // newLevel keeps the value computed for the highest masked unit, and
                            // that value is what the callback below reports.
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

                            // Only temperature changes here. Level, lightness and onoff keep their
                            // stored values.
                            dev.unitInfoList.get(k).ctl.temperature = plTempture;
                            dev.unitInfoList.get(k).sceneToggle = -1;
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        // Lightness and deltaUv are always taken from unit 0, whatever the mask
                        // selected, so this report needs unitInfoList to hold at least one unit.
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                Util.hexStringToBytesInv(dstAddr), (byte) 0,
                                (short) dev.unitInfoList.get(0).ctl.lightness,
                                (short) plTempture,
                                (short) dev.unitInfoList.get(0).ctl.deltaUv);
                    }
                    break;
                }

                case 8:
                {
                    if(null == dminfo || dminfo.length < 4) {
                        PlLog.d("MeshFunc", "single control len err " + groupIndex);
                        break;
                    }

                    // The temperature step is read as a 4-byte int, and a negative helper result
                    // skips that unit. newTempture keeps the value last computed, which is the one
                    // reported below.
                    int plTempture = Util.byte2int(dminfo, 0);
                    int newTempture =0;
                    for (int k = 0; k < dev.unitInfoList.size(); k++) {
                        if(Util.isBitSet(unitMask, k)) {
                            // The functionId filter runs before the adjust helper, so units
                            // outside 4 and 5 are never passed to it. Only units the helper
                            // accepts are moved to functionId 4.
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
}
