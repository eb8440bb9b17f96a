/*
 * Read-only holder for one pending hand-over. It has no setters and no constructor arguments, so
 * its values can only come from reflective filling. createTime stays an unparsed string.
 */
package com.calbenor.ble.mgsmart.entity.app;

/**
 * A pending hand-over of a mesh, with the user who hands it over.
 */
public class AuditMeshInfoBean {

    private long id;
    private int meshId;
    private String meshName;
    private String userName;
    private String phone;
    private String headPortrait;
    private String createTime;

    public long getId() {
        return id;
    }

    public int getMeshId() {
        return meshId;
    }

    public String getMeshName() {
        return meshName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getCreateTime() {
        return createTime;
    }
}
