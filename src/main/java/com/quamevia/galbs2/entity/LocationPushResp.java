/*
 * Pushed history track message that extends CommonPushResp with a location type string and a list
 * of Track records, each set and read through plain accessors.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.Track;

import java.util.List;

/**
 * 接收到的手表推送的历史轨迹信息
 */
public class LocationPushResp extends CommonPushResp {
	private String locationType;
	private List<Track> datas;
	public List<Track> getDatas() {
		return datas;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setDatas(List<Track> datas) {
		this.datas = datas;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	
}
