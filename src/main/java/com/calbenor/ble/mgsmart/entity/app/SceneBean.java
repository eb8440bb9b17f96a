/*
 * Represents a scene with its ids, name, status and the rooms, groups and devices it covers,
 * parsed from JSON where scenarioId and roomSceneList map onto sceneId and attachRoomList. It
 * extends the adapter's expandable node but reports no children, so it always shows as a leaf.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.api.SceneGroupBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneBean extends BaseExpandNode implements Serializable {


    public transient boolean check = false;

    @SerializedName("scenarioId")
    private int sceneId;
    private int meshId;
    private String sceneName;
    /**
     * Defaults to 1 when no status is supplied.
     */
    private int status = 1;
    private long id;

    @SerializedName("roomSceneList")
    private List<RoomBean> attachRoomList;
    private List<SceneGroupBean> sceneGroupList;
    private List<SceneDevBean> sceneDeviceList;

    //--------------自定义
    private List<RoomBean> noteList;


    public SceneBean() {
    }

    public SceneBean(long id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public long getId() {
        return id;
    }

    /**
     * Unlike the other list getters, this one can return null.
     */
    public List<RoomBean> getAttachRoomList() {
        return attachRoomList;
    }

    public void setAttachRoomList(List<RoomBean> attachRoomList) {
        this.attachRoomList = attachRoomList;
    }

    public List<SceneDevBean> getSceneDeviceList() {
        // Returns a fresh empty list when the field is null without storing it, so additions are
        // lost; getNoteList instead stores the list it creates.
        return sceneDeviceList == null ? new ArrayList<>() : sceneDeviceList;
    }

    public List<SceneGroupBean> getSceneGroupList() {
        return sceneGroupList == null ? new ArrayList<>() : sceneGroupList;
    }


    public List<RoomBean> getNoteList() {
        if (noteList == null) {
            noteList = new ArrayList<>();
        }
        return noteList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
