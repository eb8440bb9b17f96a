/*
 * Carries one event for the bus: a busId key plus an optional what code, message and payload
 * object. The setters return this, so a bean can be filled in one chained expression before it is
 * posted. busId is public and can also be set by the constructor or setBusId.
 */
package com.calbenor.ble.mgsmart.entity.bus;

/**
 * 事件总线的实体bean
 */

public class BusBean {

    public int busId;//消息的键值
    /**
     * 什么事件
     */
    private int what;
    /**
     * 事件描述，信息
     */
    private String msg;
    /**
     * 要传输的载体数据
     */
    private Object obj;

    public BusBean(int busId) {
        this.busId = busId;
    }

    public int getWhat() {
        return what;
    }

    public BusBean setWhat(int what) {
        this.what = what;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public BusBean setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public BusBean setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public BusBean setBusId(int busId) {
        this.busId = busId;
        return this;
    }
}
