package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A menu of the app that a role can be allowed to use.
 */
public class FuncMenuBean extends BaseNode {

    private long id;
    private String menuName;

    public long getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
