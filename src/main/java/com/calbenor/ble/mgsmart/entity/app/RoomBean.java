/*
 * Models a room both as an expandable node for the adapter library's tree lists and as a
 * controllable group. Deserialized data fills ids, group ids, counts and the device, group and
 * scene lists; the transient childNote list, built by setChildNote or supplied by
 * setChildNoteList, is what getChildNode hands to the tree, so the node has no children until one
 * of those runs. getOnOff reports the room on when any device in deviceList is on, and clone gives
 * a shallow copy.
 */
package com.calbenor.ble.mgsmart.entity.app;

import android.graphics.Color;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomBean extends BaseExpandNode implements IControlGroup, Serializable, Cloneable {

    /**
     * Accepts either the key id or roomId from JSON.
     */
    @SerializedName(value = "id", alternate = {"roomId"})
    private long id;
    private long floorId;

    private String roomName;
    private String headPortrait;
    private int roomGroupId;
    private int curtainsGroupId;
    private int lightGroupId;
    private int meshId;
    private int deviceCount;
    private List<MGDeviceBean> deviceList;
    private List<GroupBean> groupList;
    private List<SceneBean> sceneList;

    /**
     * Transient, so neither Java serialization nor Gson carries it; it stays null until
     * setChildNote or setChildNoteList is called.
     */
    private transient List<BaseNode> childNote;

    public transient int homeItemBgColor = Color.parseColor("#80000000");

    public transient boolean check = false;

    /**
     * Starts collapsed, so the tree shows the room without its children until it is expanded.
     */
    public RoomBean() {
        setExpanded(false);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomGroupId() {
        return roomGroupId;
    }

    public void setRoomGroupId(int roomGroupId) {
        this.roomGroupId = roomGroupId;
    }

    public int getLightGroupId() {
        return lightGroupId;
    }

    public void setLightGroupId(int lightGroupId) {
        this.lightGroupId = lightGroupId;
    }

    public int getCurtainsGroupId() {
        return curtainsGroupId;
    }

    public void setCurtainsGroupId(int curtainsGroupId) {
        this.curtainsGroupId = curtainsGroupId;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setDeviceList(List<MGDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public void setGroupList(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    /**
     * getDeviceList and getGroupList store the empty list they create, while getSceneList returns
     * a fresh one without storing it, so additions to that one are lost while sceneList is null.
     */
    public List<MGDeviceBean> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    public List<GroupBean> getGroupList() {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        return groupList;
    }

    public List<SceneBean> getSceneList() {
        return sceneList == null ? new ArrayList<>() : sceneList;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setExpanded(Boolean expanded) {
        setExpanded(expanded.booleanValue());
    }

    //----------------------转扩展展开布局
    public void setChildNote(List<MGDeviceBean> list) {
        // Copies into a new list, so later changes to the caller's device list do not alter the
        // children.
        childNote = new ArrayList<>();
        childNote.addAll(list);
    }

    public List<BaseNode> getChildNoteList() {
        return childNote;
    }

    public void setChildNoteList(List<BaseNode> list) {
        childNote = list;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNote;
    }
    //----------------------转扩展展开布局

    @Override
    public int getGroupId() {
        // Reports roomGroupId as the room's group for IControlGroup.
        return roomGroupId;
    }

    @Override
    public boolean getOnOff() {
        // Reads the field directly and stops at the first device that is on; e.g. with three
        // devices where only the second is on, it returns true after two checks. A null or empty
        // list gives false.
        if (deviceList != null && deviceList.size() > 0) {
            for (MGDeviceBean device : deviceList) {
                if (device.getOnOff()) {
                    return true;
                }
            }
        }
        return false;
    }


    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    @Override
    public String toString() {
        return "RoomBean{" +
                "id=" + id +
                ", floorId=" + floorId +
                ", roomName='" + roomName + '\'' +
                ", roomGroupId=" + roomGroupId +
                ", lightGroupId=" + lightGroupId +
                ", curtainsGroupId=" + curtainsGroupId +
                ", meshId=" + meshId +
                ", deviceCount=" + deviceCount +
                ", deviceList=" + deviceList +
                ", groupList=" + groupList +
                ", sceneList=" + sceneList +
                ", childNote=" + childNote +
                ", check=" + check +
                '}';
    }

    @Override
    public RoomBean clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the clone shares deviceList, groupList,
        // sceneList and childNote with the original; if cloning fails the stack trace is printed
        // and null is returned.
        RoomBean roomBean = null;
        try {
            roomBean = (RoomBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomBean;
    }
}
