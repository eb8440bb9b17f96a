/*
 * A floor node for the adapter's node trees. getChildNode exposes the floor's rooms, so expanding
 * a floor lists them. roomList is created on first read, so callers always get a list. clone
 * copies each room as well, so the copy can be edited apart from the original.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A floor node of the expandable lists; its rooms are its children.
 */
public class FloorBean extends BaseExpandNode implements Serializable, Cloneable {

    private long id;
    private int meshId;
    private String floorName;
    private int roomCount;
    private List<RoomBean> roomList;

    /**
     * Transient, so this selection state is left out of serialization.
     */
    public transient boolean check = false;

    public long getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public List<RoomBean> getRoomList() {
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        return roomList;
    }

    public void setRoomList(List<RoomBean> roomList) {
        this.roomList = roomList;
    }

    /** For Kotlin callers: the expanded state as a property and a method. */
    public Boolean getExpanded() {
        return isExpanded();
    }

    public void setExpanded(Boolean expanded) {
        // Unboxing means a null argument throws NullPointerException.
        setExpanded(expanded.booleanValue());
    }

    /** A copy whose rooms are copies too. */
    @Override
    public FloorBean clone() {
        try {
            FloorBean floor = (FloorBean) super.clone();
            // super.clone() copies the list reference, so without a new list both floors would
            // share and change the same rooms.
            floor.roomList = new ArrayList<>();
            for (RoomBean room : getRoomList()) {
                floor.roomList.add(room.clone());
            }
            return floor;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<BaseNode> getChildNode() {
        // A new list each call, so changes to it do not change the floor's rooms.
        return new ArrayList<>(getRoomList());
    }
}
