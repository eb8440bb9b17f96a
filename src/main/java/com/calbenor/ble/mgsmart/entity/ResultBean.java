package com.calbenor.ble.mgsmart.entity;

/**
 * Reply wrapper of every backend call: code 200 is success, data is the payload.
 */
public class ResultBean<T> {

    private int code;
    private String msg;
    private T data;
    private int total;
    private int current;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getCurrent() {
        return current;
    }
}
