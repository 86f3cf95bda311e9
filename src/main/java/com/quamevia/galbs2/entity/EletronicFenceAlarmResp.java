package com.quamevia.galbs2.entity;

/**
 * Push payload of a geofence alarm (the watch entered or left a fence); content is the text that
 * the message list shows.
 */
public class EletronicFenceAlarmResp extends CommonPushResp {
	private String content;                            //报警内容

	public String getContent() {
		return content;
	}
}
