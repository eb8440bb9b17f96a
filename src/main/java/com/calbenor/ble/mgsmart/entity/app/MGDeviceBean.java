/*
 * Joins a device's server record with its mesh node. The DeviceBean is found through MeshUtil by
 * address and cached in a transient field. On/off and mesh group queries read that node's
 * unitInfoList, picking the unit by unitIndex. Level and colour temperature go through DeviceUtil
 * with the same index. JSON mac and groupIds fill address and groupIdsInService, and the transient
 * fields hold links, child loops and list state. clone is shallow, so copies share lists and the
 * node with the original.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A device as the server keeps it, joined with its node in the mesh (deviceBean, looked up by
 * address). unitIndex -1 stands for the whole device; a LoopBean is one of its units.
 */
public class MGDeviceBean extends BaseExpandNode implements IControlDevice, Cloneable {

    protected long id;
    @SerializedName("mac")
    protected String address;
    protected String deviceName;
    protected int appId;
    protected int productId;
    protected int companyId;
    /**
     * Index into the node's unitInfoList; getOnOff and getGroupIdsInMesh read unit 0 when it is
     * out of range.
     */
    protected int unitIndex = -1;
    protected long roomId;
    protected long groupId;
    protected long sortId;
    protected int rssi;
    @SerializedName("groupIds")
    private List<Integer> groupIdsInService;
    private List<LoopBean> loopList;

    /**
     * Not serialized; getDeviceBean fills it again when it is null.
     */
    private transient DeviceBean deviceBean;
    private transient RoomBean roomBean;
    /**
     * The loops shown as tree children, kept apart from loopList, which comes from parsing.
     */
    private transient List<LoopBean> childNote;
    private transient List<GroupBean> groupList;
    public transient boolean check = false;
    public transient int homeItemBgColor = 0x80000000;

    public MGDeviceBean() {
        // Nodes start collapsed in the lists.
        setExpanded(false);
    }

    /** A device found by a scan, not yet in a mesh. */
    public MGDeviceBean(String address, int rssi) {
        this();
        this.address = address;
        this.rssi = rssi;
    }

    public MGDeviceBean(DeviceBean bean) {
        this();
        deviceBean = bean;
        address = bean.btAddrStr;
        deviceName = bean.getDeviceName();
        appId = bean.appId;
        // Keeps the low 16 bits as a non-negative int; for example, -1 becomes 65535.
        productId = bean.productId & 0xFFFF;
        companyId = bean.companyId & 0xFFFF;
    }

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getAppId() {
        return appId;
    }

    public int getProductId() {
        return productId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getSortId() {
        return sortId;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSortKey() {
        // A null name counts as empty; for example, name Lamp with address AA:BB gives LampAA:BB.
        return (deviceName == null ? "" : deviceName) + address;
    }

    public ProductAttrBean getProductAttr() {
        // Looked up again on each call; nothing is cached here.
        return ProductAttrUtil.Companion.getInstance().getProductAttr(productId, companyId);
    }

    /** A device whose loops are shown and used one by one. */
    public boolean isUnitMode() {
        return getProductAttr().canSplitLoop();
    }

    /** The mesh node of this device, looked up again after setDeviceBean(null). */
    public DeviceBean getDeviceBean() {
        // A found node is cached, but while none is found every call searches again; a null
        // address is never searched.
        if (deviceBean == null && address != null) {
            deviceBean = MeshUtil.Companion.getInstance().findDevice(address);
        }
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public List<LoopBean> getLoopList() {
        if (loopList == null) {
            loopList = new ArrayList<>();
        }
        return loopList;
    }

    /** The groups this device is shown in. */
    public List<GroupBean> getGroupList() {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        return groupList;
    }

    public void addGroup(GroupBean group) {
        // contains relies on equals, so adding the same group twice keeps one entry; getGroupList
        // has already created the list the next line adds to.
        if (!getGroupList().contains(group)) {
            groupList.add(group);
        }
    }

    public List<Integer> getGroupIdsInService() {
        // When nothing was parsed, this is a fresh empty list each call, so adding to it stores
        // nothing.
        return groupIdsInService == null ? new ArrayList<>() : groupIdsInService;
    }

    /** The groups the mesh node holds for this unit (unit 0 for a whole device). */
    public List<Integer> getGroupIdsInMesh() {
        DeviceBean bean = getDeviceBean();
        if (bean == null || bean.unitInfoList.isEmpty()) {
            return new ArrayList<>();
        }
        // Example: loop index 2 on a node with two units, or a whole device at -1, reads unit 0.
        int i = getLoopIndex() >= 0 && getLoopIndex() < bean.unitInfoList.size() ? getLoopIndex() : 0;
        // A copy, so callers can change it without touching the node.
        return new ArrayList<>(bean.unitInfoList.get(i).groupList);
    }

    /** Whether the mesh node holds the groups the server has for it (true while it is offline). */
    public boolean isGroupIdsSame() {
        if (getDeviceBean() == null) {
            return true;
        }
        Set<Integer> inMesh = new HashSet<>(getGroupIdsInMesh());
        // Set comparison ignores order and duplicates; for example, mesh groups 3, 0xf1 and 5
        // match server groups 5 and 3.
        inMesh.remove(0xf1);
        return inMesh.equals(new HashSet<>(getGroupIdsInService()));
    }

    public int getLevel() {
        return DeviceUtil.INSTANCE.getDevLevel(this, getLoopIndex());
    }

    public int getLevelPercent() {
        return DeviceUtil.INSTANCE.getDevLightnessPercent(this, getLoopIndex());
    }

    /** Colour temperature in Kelvin. */
    public int getColorTemperatureLevel() {
        return DeviceUtil.INSTANCE.getDevColorTemperatureK(this, getLoopIndex());
    }

    /**
     * Same value as getColorTemperatureLevel.
     */
    public int getColorTemperatureK() {
        return getColorTemperatureLevel();
    }

    public int getColorTemperaturePercent() {
        return DeviceUtil.INSTANCE.getDevColorTemperature(this, getLoopIndex());
    }

    public List<LoopBean> getChildNote() {
        return childNote;
    }

    public void setChildNote(List<LoopBean> childNote) {
        this.childNote = childNote;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Null with no loops set, so the node is a leaf; otherwise a new list each call.
        return childNote == null ? null : new ArrayList<>(childNote);
    }

    @Override
    public byte[] getVAddr() {
        DeviceBean bean = getDeviceBean();
        return bean == null ? null : bean.vAddr;
    }

    @Override
    public int getLoopIndex() {
        return unitIndex;
    }

    public void setLoopIndex(int loopIndex) {
        unitIndex = loopIndex;
    }

    /** On when its unit is on; a whole device is on when any unit is. */
    @Override
    public boolean getOnOff() {
        DeviceBean bean = getDeviceBean();
        // With no node or no units the device reads as off.
        if (bean == null || bean.unitInfoList.isEmpty()) {
            return false;
        }
        int i = getLoopIndex();
        if (i >= 0) {
            // Example: index 3 on a node with two units reads unit 0.
            return bean.unitInfoList.get(i < bean.unitInfoList.size() ? i : 0).onoff;
        }
        // A negative index means the whole device, which is on when any unit is on.
        for (int u = 0; u < bean.unitInfoList.size(); u++) {
            if (bean.unitInfoList.get(u).onoff) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MGDeviceBean clone() {
        try {
            // Shallow copy: loopList, groupList and deviceBean stay shared with the original.
            return (MGDeviceBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
