/*
 * A push response that adds one string, downFile, to the CommonPushResp fields, with a getter and
 * a setter.
 */
package com.quamevia.galbs2.entity;

public class RecordingMonitorResp extends CommonPushResp{

	private String downFile;

	public String getDownFile() {
		return downFile;
	}

	public void setDownFile(String downFile) {
		this.downFile = downFile;
	}

}
