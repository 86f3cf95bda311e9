/*
 * Extends CommonResponse with a list of Track records and a battery value. battery has only a
 * getter, while the list can be read and replaced.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.Track;

import java.util.List;

public class TrackFindResp extends CommonResponse {

    private static final long serialVersionUID = 6574235942597125828L;
    private List<Track> datas;
    private int battery;

    public int getBattery() {
        return battery;
    }

    public List<Track> getDatas() {
        return datas;
    }

    public void setDatas(List<Track> datas) {
        this.datas = datas;
    }

}
