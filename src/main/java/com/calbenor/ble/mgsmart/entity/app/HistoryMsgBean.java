/*
 * Holder for one log entry. content, targetType and functionType have setters and can be changed
 * after the object is filled, while the other fields are read-only. createTime stays a string in
 * the format noted on its getter and is not parsed here.
 */
package com.calbenor.ble.mgsmart.entity.app;

/**
 * One control log entry of a mesh.
 */
public class HistoryMsgBean {

    private long id;
    private String content;
    private int targetType;
    private int functionType;
    private String createTime;
    private String userName;
    private String headPortrait;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
