/*
 * A leaf node for the adapter library's tree lists: getChildNode returns null, and the name and
 * background color are public fields.
 */
package com.calbenor.ble.mgsmart.entity.app;

import android.graphics.Color;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class PlaceholderNode extends BaseNode {

    public String name;
    public transient int homeItemBgColor = Color.parseColor("#80000000");

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
