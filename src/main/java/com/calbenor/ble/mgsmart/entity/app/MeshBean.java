/*
 * Holds one mesh record: a numeric id, name, password, creation time, name in mesh, role, counts,
 * an encryption flag and two further identifiers, with plain accessors and two derived views of
 * the id. getId renders the int id as decimal text and getIdHex renders it as hex through the BLE
 * library helpers, so both views follow whatever id a constructor or setId last stored. No method
 * here validates fields or checks them against each other.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.Util;

public class MeshBean {

    private int id;
    private String meshName;
    private String password;
    private String createTime;
    private String nameInMesh;
    /**
     * Starts true, so the no-argument and four-argument constructors leave encryption on; only the
     * full constructor or setEncrypt can turn it off.
     */
    private boolean encrypt = true;
    private int deviceCount;
    private int signalStatus;
    private String role;
    private String userMeshId;
    private long handOverInfoId;

    public MeshBean() {
    }

    /**
     * Fills only id, name, signal status and role; the other strings stay null, the counts and
     * handOverInfoId stay zero, and encrypt keeps its true default.
     */
    public MeshBean(int id, String meshName, int signalStatus, String role) {
        this.id = id;
        this.signalStatus = signalStatus;
        this.meshName = meshName;
        this.role = role;
    }

    public MeshBean(int id, String meshName, String password, String createTime, String nameInMesh, boolean encrypt, int deviceCount, int signalStatus, String role, String userMeshId, long handOverInfoId) {
        this.id = id;
        this.meshName = meshName;
        this.password = password;
        this.createTime = createTime;
        this.nameInMesh = nameInMesh;
        this.encrypt = encrypt;
        this.deviceCount = deviceCount;
        this.signalStatus = signalStatus;
        this.role = role;
        this.userMeshId = userMeshId;
        this.handOverInfoId = handOverInfoId;
    }

    /**
     * Returns the same field as getEncrypt, so the two getters always agree.
     */
    public boolean isEncrypt() {
        return encrypt;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getRole() {
        return role;
    }

    public void setSignalStatus(int signalStatus) {
        this.signalStatus = signalStatus;
    }

    public int getSignalStatus() {
        return signalStatus;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    /**
     * Converts the int id to decimal text on each call, e.g. 42 becomes "42", so callers get a
     * String although the field is an int.
     */
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Turns the id into bytes with BleUtil.int2byte, then into hex text with Util.byte2HexStr; the
     * width and letter case of the result come from those helpers.
     */
    public String getIdHex() {
        return Util.byte2HexStr(BleUtil.int2byte(id));
    }

    public String getMeshName() {
        return meshName;
    }

    public String getNameInMesh() {
        return nameInMesh;
    }

    public void setNameInMesh(String nameInMesh) {
        this.nameInMesh = nameInMesh;
    }

    public String getUserMeshId() {
        return userMeshId;
    }

    public String getPassword() {
        return password;
    }

    public long getHandOverInfoId() {
        return handOverInfoId;
    }

    public void setHandOverInfoId(long handOverInfoId) {
        this.handOverInfoId = handOverInfoId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserMeshId(String userMeshId) {
        this.userMeshId = userMeshId;
    }
}
