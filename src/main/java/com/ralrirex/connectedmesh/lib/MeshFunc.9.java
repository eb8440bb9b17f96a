package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.List;

public class MeshFunc {

    /**
     * Source of a packet: unit index, address type and a 6-byte address.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte[] addr = new byte[6];

        private void print() {
            PlLog.d("MeshFunc", "PacketSource" +
                    " unit:" + unit +
                    ", addrType: " + addrType +
                    ", addr:" + Util.byte2HexStr(addr));
        }
    }

    //--------------- for all the control ----------------------
    private void applyAllControl(short unitArrayBitmask, short controlType, byte[] data) {

        // Applies one group command to the cached state of every known device, then tells the
        // callback once. Bit j of unitArrayBitmask selects unit index j in every device's
        // unitInfoList. Only the cache is changed here.
        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        switch (controlType) {
            case 0:
                if(data == null || data.length == 0) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    break;
                }
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {
                            // Any nonzero first byte means on. Every direct change resets
                            // sceneToggle to -1, and the other cases do the same.
                            devices.get(i).unitInfoList.get(j).onoff = (0 != data[0]);
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                }

                // The callback is optional. The cached state is updated whether or not anyone
                // listens.
                if(MeshService.getInstance().mCallback != null) {
                    // Reports the raw first byte, not a per-device state.
                    MeshService.getInstance().mCallback.onOnoffStatus(
                            (byte) 1, null, (byte) 0, data[0]);
                }

                break;

            case 1:
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            // Each selected unit flips its own state, so units can end up
                            // different. This is why the callback reports 0 instead of one state.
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

            case 2:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    // Returning here has the same effect as the break in case 0, because nothing
                    // follows the switch. Both skip the callback too.
                    return;
                }

                int level = Util.byte2short2int(data, 0);
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            // A level of 0 keeps the stored level and both lightness values but
                            // turns the unit off. For example, a unit at 300 stays at 300 with
                            // onoff false, so a later on can restore it.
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

            case 3:
                if(data == null || 6 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                // Layout is three 2-byte fields: level at offset 0, temperature at 2, deltaUv at
                // 4.
                level = Util.byte2short2int(data, 0);
                int temp = Util.byte2short2int(data, 2);
                int deltaUV = Util.byte2short2int(data, 4);



                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {

                        // Only units already in function 4 or 5 take a CTL value, and they all end
                        // up in 4. Units with any other functionId are left untouched.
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

            case 4:
                if(data == null || 6 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                // Layout is level at offset 0, hue at 2, saturation at 4.
                level = Util.byte2short2int(data, 0);
                int hue = Util.byte2short2int(data, 2);
                int saturation = Util.byte2short2int(data, 4);


                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {

                        // Unlike the CTL case, this checks the attribute table for function 5
                        // support on unit j, not the unit's current functionId. So a unit in
                        // function 4 that supports 5 is switched to 5.
                        if(Util.isBitSet(unitArrayBitmask, j) &&
                                AttributesManagement.getInstance().isFuncSupport(devices.get(i).appId, devices.get(i).companyId, devices.get(i).productId,
                                        j, 5)) {

                            devices.get(i).unitInfoList.get(j).functionId = 5;

                            // As in case 2, a level of 0 keeps the stored lightness and only turns
                            // the unit off.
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

            case 5:
                if(data == null || 4 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                // The step is read as a 4-byte value, while case 6 reads only 2 bytes.
                int adjustLevel = Util.byte2int(data, 0);
                level = 0;
                for(int i=0; i<devices.size(); i++) {

                    for(int j=0; j< devices.get(i).unitInfoList.size(); j++) {
                        if(Util.isBitSet(unitArrayBitmask, j)) {

                            // A negative result from adjustLevel skips this unit and leaves its
                            // state unchanged.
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

                // The reported level is the last value adjustLevel returned, or 0 when no unit was
                // selected. It does not describe every unit.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLevelStatus(
                            (byte) 1, null, (byte)0, (short)level);
                }

                break;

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

                            // Same as case 5, but the step comes from 2 bytes and goes through the
                            // toggle variant.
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

            case 7:
                if(data == null || 2 > data.length) {
                    PlLog.d("MeshFunc", "all control len err " + controlType);
                    return;
                }

                // Sets only the temperature. Lightness, level and onoff keep their current values.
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

                // Level and deltaUv are reported as 0 because this command does not set them.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)0, (short)temp, (short)0);
                }

                break;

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

                            // A negative result leaves the unit's temperature and functionId as
                            // they were.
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

                // Reports the temperature from the last unit visited, or 0 if none matched. Level
                // and deltaUv are sent as 0 because they are not changed.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onCTLStatus(
                            (byte) 1, null, (byte)0, (short)0, (short)temp, (short)0);
                }

                break;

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

                            // Same as case 8, but the step comes from 2 bytes and goes through the
                            // toggle variant.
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

            case 10:

                // Scene recall changes no cached unit state here. Only data[0] is passed on to the
                // callback.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus(
                            (byte) 1, null, (byte)0, (byte)0, data[0]);
                }
                break;

            case 12:

                // Scene toggle changes no cached unit state here. Only data[0] is passed on to the
                // callback.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneToggleStatus(
                            (byte) 1, null, (byte)0, (byte)0, data[0]);
                }
                break;

            default:
                // Any other type, including 11, is only logged and changes nothing.
                PlLog.d("MeshFunc", "all control unHandled " + controlType);
                break;
        }
    }
}
