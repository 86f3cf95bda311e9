/*
 * Adds a content string to CommonPushResp; it has a getter but no setter.
 */
package com.quamevia.galbs2.entity;

public class ResetPasswordPushResp extends CommonPushResp {
    private String content;

    public String getContent() {
        return content;
    }
}
