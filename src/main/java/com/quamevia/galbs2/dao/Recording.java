package com.quamevia.galbs2.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * 录音: a recording the watch made (recorderPhone) for the parent's phone myPhone; fileUri is
 * where it is played from.
 */
public class Recording implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String myPhone;
	private String recorderPhone;
	private String fileUri;
	private Date time;

	public Recording(Long id, String name, String myPhone, String recorderPhone, String fileUri,
			Date time) {
		this.id = id;
		this.name = name;
		this.myPhone = myPhone;
		this.recorderPhone = recorderPhone;
		this.fileUri = fileUri;
		this.time = time;
	}

	public String getFileUri() {
		return fileUri;
	}

	public Long getId() {
		return id;
	}

	public String getMyPhone() {
		return myPhone;
	}

	public String getName() {
		return name;
	}

	public String getRecorderPhone() {
		return recorderPhone;
	}

	public Date getTime() {
		return time;
	}

	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMyPhone(String myPhone) {
		this.myPhone = myPhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecorderPhone(String recorderPhone) {
		this.recorderPhone = recorderPhone;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
