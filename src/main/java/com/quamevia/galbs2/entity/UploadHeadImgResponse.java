/*
 * Extends ServerStatus with three strings: an upload URL, a message id and sn. The message id
 * field is spelled MsgId with a capital M, while its accessors are getMsgId and setMsgId.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.utils.ServerStatus;

import java.io.Serializable;

public class UploadHeadImgResponse extends ServerStatus implements Serializable {
	private static final long serialVersionUID = -5524301196309083464L;

	private String upLoadUrl;

	private String MsgId;
	
	private String sn;

	public String getMsgId() {
		return MsgId;
	}

	public String getSn() {
		return sn;
	}

	public String getUpLoadUrl() {
		return upLoadUrl;
	}

	public void setMsgId(String msgId) {
		MsgId = msgId;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUpLoadUrl(String upLoadUrl) {
		this.upLoadUrl = upLoadUrl;
	}

	
}
