package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbenor.ble.mgsmart.R;
import com.calbenor.ble.mgsmart.base.BaseLinearLayout;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;

/**
 * Header of the scene list: the home owner's name and the chosen room (null = the whole house).
 */
public class SceneTopLayout extends BaseLinearLayout {

    public SceneTopLayout(Context context) {
        this(context, null);
    }

    public SceneTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_scene_top;
    }

    @Override
    public void initAfter() {
    }

    public void updateRoomInfo(String masterName, RoomBean room) {
        ((TextView) findViewById(R.id.tvMasterName)).setText(masterName);
        ((TextView) findViewById(R.id.tvRoomName)).setText(room == null ? "全屋所有区域" : room.getRoomName());
    }

    public void onDestroyView() {
    }
}
