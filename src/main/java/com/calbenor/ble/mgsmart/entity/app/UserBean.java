package com.calbenor.ble.mgsmart.entity.app;

import java.io.Serializable;

/**
 * A user account. In a role's user list, id is the id of the user's place in that role and userId
 * the user's own id.
 */
public class UserBean implements Serializable {

    private long id;
    private String userId;
    private String userName;
    private String phone;
    /** MD5 of the login password, as the server keeps it. */
    private String password;
    private String headPortrait;
    private int permissions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public int getPermissions() {
        return permissions;
    }
}
