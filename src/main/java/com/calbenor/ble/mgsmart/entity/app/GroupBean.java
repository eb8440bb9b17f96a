/*
 * A device group that serves both as a leaf node in the adapter lists and as an IControlGroup. On
 * deserialization, JSON deviceGroupId fills groupId and DeviceTypeConverter reads groupType. The
 * transient fields hold the room link and list state and are not serialized. deviceList is created
 * on first read, and the on/off state is derived from the devices in it.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.calbenor.ble.mgsmart.entity.converter.DeviceTypeConverter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A device group: id is the server's record, groupId the group number in the mesh.
 */
public class GroupBean extends BaseNode implements IControlGroup {

    private long id;
    @SerializedName("deviceGroupId")
    private int groupId;
    private String groupName;
    @JsonAdapter(DeviceTypeConverter.class)
    private DeviceType groupType = DeviceType.unable;
    private long roomId;
    private int status;
    private List<MGDeviceBean> deviceList;

    /**
     * Not filled by parsing; callers link the room through setRoomBean.
     */
    private transient RoomBean roomBean;
    public transient boolean check = false;
    public transient int homeItemBgColor = 0x80000000;

    public GroupBean() {
    }

    /**
     * Only the mesh group number is set: id stays 0, the name null and the type unable.
     */
    public GroupBean(int groupId) {
        this.groupId = groupId;
    }

    public GroupBean(int groupId, String groupName, DeviceType groupType) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
    }

    public long getId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public DeviceType getGroupType() {
        return groupType;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<MGDeviceBean> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    public void setDeviceList(List<MGDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Calling this creates the empty list when none was set, so an unfilled group reports 0.
     */
    public int getDeviceNumber() {
        return getDeviceList().size();
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    /** On as soon as one of its devices is on. */
    @Override
    public boolean getOnOff() {
        // The field is read directly, so a null list gives false without creating one; for
        // example, three devices with one on give true.
        if (deviceList != null) {
            for (MGDeviceBean device : deviceList) {
                if (device.getOnOff()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Null marks a leaf node with no children to expand.
        return null;
    }
}
