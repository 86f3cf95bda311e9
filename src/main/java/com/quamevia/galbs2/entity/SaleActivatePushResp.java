/*
 * Adds a respMsg string to CommonPushResp; nothing in the class sets it.
 */
package com.quamevia.galbs2.entity;

public class SaleActivatePushResp extends CommonPushResp {
    private String respMsg;

    public String getRespMsg() {
        return respMsg;
    }
}
