/*
 * Extends CommonResponse with an upload file string, a list of offline entries and sn. Each is a
 * plain getter and setter over the stored reference, with no copying or checks.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class SendMsgResponse extends CommonResponse  implements Serializable {

	private static final long serialVersionUID = -5188607237188278941L;

	/** 上传文件  */
	private String uploadFile;
	/** 不在线集合  */
	private List<String> offlines;
	
	private String sn;

	public List<String> getOfflines() {
		return offlines;
	}

	public String getSn() {
		return sn;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setOfflines(List<String> offlines) {
		this.offlines = offlines;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}
	
}
