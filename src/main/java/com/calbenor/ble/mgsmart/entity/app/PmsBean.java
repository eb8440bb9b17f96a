package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.Serializable;
import java.util.List;

/**
 * One permission of a role: permissionsType 1 grants the menu menuId, 2 the room roomId.
 */
public class PmsBean extends BaseNode implements Serializable {

    private long id;
    private int permissionsType;
    private Long menuId;
    private Long roomId;

    public PmsBean() {
    }

    public PmsBean(Long menuId) {
        this.menuId = menuId;
        this.permissionsType = 1;
    }

    public int getPermissionsType() {
        return permissionsType;
    }

    public Long getMenuId() {
        return menuId;
    }

    public Long getRoomId() {
        return roomId;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
