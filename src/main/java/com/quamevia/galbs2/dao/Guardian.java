/*
 * Holds one guardian row: phone, nickName, an isMain flag, headUrl and cornet strings, plus a Long
 * id that stays null until the row is stored. The six-argument constructor takes columns in the
 * order GuardianDao.readEntity supplies them.
 */
package com.quamevia.galbs2.dao;

import java.io.Serializable;

//保护人(监护人)信息



public class Guardian implements Serializable {

    private static final long serialVersionUID = 5342943695450332976L;

    private Long id;
    private String phone;           //监护人电话
    private String nickName;        //监护人昵称
    /**
     * Primitive, so a new Guardian defaults to false; GuardianDao stores it in a NOT NULL column
     * as 1 or 0.
     */
    private boolean isMain;            //是否为主监护人
    private String headUrl;         //监护人头像
    private String cornet;         //手机短号

    public Guardian() {
    }

    public Guardian(Long id) {
        this.id = id;
    }

    public Guardian(Long id, String phone, String nickName, boolean isMain, String headUrl, String cornet) {
        this.id = id;
        this.phone = phone;
        this.nickName = nickName;
        this.isMain = isMain;
        this.headUrl = headUrl;
        this.cornet = cornet;
    }

    /**
     * Leaves id null, so inserting the object lets the database assign the key, which GuardianDao
     * then writes back.
     */
    public Guardian(String phone, String nickName, boolean isMain, String headUrl, String cornet) {
        this.phone = phone;
        this.nickName = nickName;
        this.isMain = isMain;
        this.headUrl = headUrl;
        this.cornet = cornet;
    }


    public String getCornet() {
        return cornet;
    }

    public void setCornet(String cornet) {
        this.cornet = cornet;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsMain() {
        return isMain;
    }

    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



}
