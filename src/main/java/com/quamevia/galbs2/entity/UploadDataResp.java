/*
 * Holds a state code and a server time string. It stands alone rather than extending
 * CommonResponse, and both fields have getters and setters.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class UploadDataResp implements Serializable {

    /** 请求状态码*/
    private int state;
    /**服务器时间*/
    private String serverTime;

    public String getServerTime() {
        return serverTime;
    }

    public int getState() {
        return state;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setState(int state) {
        this.state = state;
    }
}
