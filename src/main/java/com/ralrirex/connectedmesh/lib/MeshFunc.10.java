package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MeshFunc {
    /**
     * Describes the device a packet arrived from. addr always holds 6 bytes.
     */
    public static final class PacketSource {
        byte	unit;				// 数据包收到的设备unitId
        byte addrType;          // 数据包收到的设备addrType
        byte[]  addr = new byte[6]; // 数据包收到的设备mac

        private void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unit + ", addrType: " + addrType + ", addr:" +
                    Util.byte2HexStr(addr));
        }
    }

    /**
     * Updates the cached state of every unit whose groupList contains any of the given groups,
     * then fires one status callback for the whole command. type selects the command: 0x0 set
     * on/off, 0x1 and 0xB toggle, 0x2 level, 0x3 CTL, 0x4 HSL, 0x5 and 0x6 level move, 0x7
     * temperature, 0x8 and 0x9 temperature move, 0xA scene. Each type checks its own minimum
     * params length and only logs when the length is short. Every changed unit gets sceneToggle
     * reset to -1.
     */
    final public void controlGroups(List<Integer> groups, short type, byte[] params) {

        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        switch (type) {
            case 0x0:
            	if(null != params && 0 < params.length){
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						// Any non-zero first byte means on.
            						list.get(j).unitInfoList.get(k).onoff = (0 != params[0] ? true :false );
                                    list.get(j).unitInfoList.get(k).sceneToggle = -1;
            					}
            				}
            			}
            		}
                    if(null != MeshService.getInstance().mCallback){
                        // The first parameter byte is forwarded unchanged as the reported state.
                        MeshService.getInstance().mCallback.onOnoffStatus((byte)0x1, null, (byte)0x0, params[0]);
                    }
            	}else{
            		PlLog.d("MeshFunc", "multi control len err " + type);
            	}
                break;
            case 0x1:
            case 0xB:
            	for (int i = 0 ; i < groups.size(); i++) {
        			for (int j = 0 ; j < list.size(); j++) {
        				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
        					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
                                // The toggle runs once per matching group. A unit listed in two of
                                // the given groups, or a group repeated in the list, is flipped
                                // twice and ends where it started.
                                list.get(j).unitInfoList.get(k).onoff = !list.get(j).unitInfoList.get(k).onoff;
                                list.get(j).unitInfoList.get(k).sceneToggle = -1;
        						
                                if( (0x0B == type) && ( true == list.get(j).unitInfoList.get(k).onoff) ){
                                    if(null != MeshService.getInstance().mCallback){
                                        // The buffer is 7 bytes: 6 address bytes decoded from
                                        // btAddrStr, then the unit index k in byte 6. The check is
                                        // made only when the toggle leaves the unit on.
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
                    // Units may end in different states after a toggle, so the value field is
                    // always sent as 0.
                    MeshService.getInstance().mCallback.onOnoffStatus((byte)0x1, null, (byte)0x0, (byte)0x0);
                }
                break;
            case 0x2:
            	if(null != params && 2 <= params.length){

                    int level = Util.byte2short2int(params, 0);
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
                                    // A level of 0 keeps the stored level and lightness values and
                                    // only switches the unit off. The last non-zero brightness is
                                    // then still there when the unit is switched back on.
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
            case 0x3:
            	if(null != params && 6 <= params.length){
            		// The layout is level at offset 0, temperature at 2 and deltaUV at 4, two
            		// bytes each, which is why 6 bytes are required.
            		int level = Util.byte2short2int(params, 0);
            		int temperature = Util.byte2short2int(params, 2);
            		int deltaUV = Util.byte2short2int(params, 4);
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						
            						// Only units already in function 4 or 5 take CTL values, and
            						// they are switched to function 4. Units in any other function
            						// keep their state.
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
            case 0x4:
            	if(null != params && 6 <= params.length){
            		int level = Util.byte2short2int(params, 0);
            		int hue = Util.byte2short2int(params, 2);
            		int sat = Util.byte2short2int(params, 4);
            		for (int i = 0 ; i < groups.size() ; i++) {
            			for (int j = 0 ; j < list.size() ; j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size() ; k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						
            						// The HSL change applies only where the attribute table
            						// reports function 5 for unit index k. Those units are
            						// switched to function 5.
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
            case 0x5:
            	if(null != params && 4 <= params.length){
            		// The move amount is a 4-byte value, unlike the 2-byte fields of the other
            		// types.
            		int levelMove = Util.byte2int(params, 0);
            		int level = 0;
            		for (int i = 0 ; i < groups.size(); i++) {
            			for (int j = 0 ; j < list.size(); j++) {
            				for (int k = 0 ; k < list.get(j).unitInfoList.size(); k++) {
            					if(list.get(j).unitInfoList.get(k).groupList.contains((groups.get(i)))){
            						// A negative result means this unit is skipped. Zero switches
            						// it off and keeps its stored level.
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
                        // This reports the level computed for the last matched unit. That is 0
                        // when no unit matched and may be negative when that unit was skipped.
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
                        // Like the level moves, this reports only the last unit's computed
                        // temperature, and 0 when none matched. Level and deltaUV are sent as 0.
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
            		// Only the first parameter byte is passed on as the scene number.
            		MeshService.getInstance().mCallback.onSceneRecallStatus((byte)0x1, null, (byte)0x0, (byte)0x0, params[0]);
                }
            	break;
        	default:
        		PlLog.d("MeshFunc", "all control unHandled " + type);
        }

        return;
    }
    /**
     * units is a bit mask over unit indices, where bit k selects unit k on every device in the
     * list. The group is removed only from selected units that hold it.
     */
    private static void removeFromGroup(short units, int groupIndex) {

        List<DeviceBean> list = MeshService.getInstance().API_get_list();

        for (int j = 0; j < list.size(); j++) {
            for (int k = 0; k < list.get(j).unitInfoList.size(); k++) {
                // groupIndex is boxed here, so indexOf looks up the group value. The remove below
                // then takes an int position. Calling remove(groupIndex) directly would drop
                // whatever sits at that position instead. Only the first matching entry is
                // removed.
                int index = list.get(j).unitInfoList.get(k).groupList.indexOf(groupIndex);
                if (Util.isBitSet(units, k) && -1 != index) {
                    list.get(j).unitInfoList.get(k).groupList.remove(index);
                }
            }
        }
        if(null != MeshService.getInstance().mCallback){
            // groupIndex is narrowed to a byte here, so values above 127 arrive as negative
            // numbers.
            MeshService.getInstance().mCallback.onGroupStatus((byte)0x1, null, (byte)0x0, (byte)groupIndex, null);
        }
        return;
    }
    /**
     * Reads a 2-byte opcode at paramOff and copies whatever follows it as params. Standard opcodes
     * come in pairs, and both members of each pair map to the same controlGroups type.
     */
    private void handleGroupMessage(PacketSource packetSrc, List<Integer> targetList, short paramOff, byte[] data, short dataLen) {

        short OP = Util.byte2short(data, paramOff);
        paramOff += 2;
        byte[] params = null;
        // Parameters stop at whichever is shorter, dataLen or the array, so a dataLen past the end
        // cannot overrun. For example, data of 10 bytes, dataLen 8 and paramOff 2 give OP from
        // bytes 2..3 and 4 parameter bytes. params stays null when nothing follows the opcode.
        int paramLen = Math.min(dataLen, data.length) - paramOff;
        if(0 < paramLen){
        	params = new byte[paramLen];
            System.arraycopy(data, paramOff, params, 0, paramLen);
        }
        // Opcodes with the top bit set, compared as unsigned, are vendor messages. They skip the
        // switch entirely.
        if( (0xffff & OP) >= 0x8000 ){
        	// The vendor payload runs to the end of the array, not to dataLen. The paramOff check
        	// keeps the array size from going negative.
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
                	// On this path controlGroups is never called, whatever the callback returns,
                	// so the cached on/off state is left as it was. Only the first target group is
                	// sent, in byte 0 of the 7-byte buffer.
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


    /**
     * Returns the positions of the set bits, lowest first, across all 16 bits. For example, 0x0005
     * gives [0, 2] and (short)0x8001 gives [0, 15], because the sign bit is tested as bit 15.
     */
    private static List<Integer> toBitList(short n) {
        List<Integer> groupList = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if ((n & (1 << i)) != 0) {
                groupList.add(i);
            }
        }
        return groupList;
    }

}
