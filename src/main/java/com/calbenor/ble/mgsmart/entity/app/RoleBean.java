/*
 * Holds one role within a mesh: its id, logo, name, owner name, enabled flag and creation time,
 * plus the permissions and users attached to it. Both list getters create and store an empty list
 * when the field is null, so callers can add to the result and the change stays on the bean.
 */
package com.calbenor.ble.mgsmart.entity.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleBean implements Serializable {

    private long id;
    private int meshId;
    private int roleLogo;
    private String roleName;
    /**
     * Starts as an empty string, so getMasterName returns non-null unless setMasterName is given
     * null.
     */
    private String masterName = "";
    private boolean enable;
    private String createTime;
    private List<PmsBean> rolePermissionsList;
    private List<UserBean> userRoleList;


    public RoleBean() {
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Named getUserList and setUserList while the backing field is userRoleList; a
     * setUserList(null) is replaced by an empty list on the next get.
     */
    public List<UserBean> getUserList() {
        if (userRoleList == null) {
            userRoleList = new ArrayList<>();
        }
        return userRoleList;
    }

    public void setUserList(List<UserBean> userRoleList) {
        this.userRoleList = userRoleList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getRoleLogo() {
        return roleLogo;
    }

    public void setRoleLogo(int roleLogo) {
        this.roleLogo = roleLogo;
    }

    public List<PmsBean> getRolePermissionsList() {
        if (rolePermissionsList == null) {
            rolePermissionsList = new ArrayList<>();
        }
        return rolePermissionsList;
    }

    public void setRolePermissionsList(List<PmsBean> rolePermissionsList) {
        this.rolePermissionsList = rolePermissionsList;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }
}
