package com.quamevia.galbs2.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * 远程拍照的相片: a photo the watch took, for the parent's phone myPhone and the watch
 * toPhone. downUrl is where the photo is fetched from, localPath where it is kept on this phone.
 */
public class PhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String myPhone;
	private String toPhone;
	private String downUrl;
	private String localPath;
	private Date time;

	public PhotoBean(Long id, String name, String myPhone, String toPhone, String downUrl,
			String localPath, Date time) {
		this.id = id;
		this.name = name;
		this.myPhone = myPhone;
		this.toPhone = toPhone;
		this.downUrl = downUrl;
		this.localPath = localPath;
		this.time = time;
	}

	/**
	 * Leaves id null so that an insert assigns a new key.
	 */
	public PhotoBean(String name, String myPhone, String toPhone, String downUrl, String localPath,
			Date time) {
		this(null, name, myPhone, toPhone, downUrl, localPath, time);
	}

	public String getDownUrl() {
		return downUrl;
	}

	public Long getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getMyPhone() {
		return myPhone;
	}

	public String getName() {
		return name;
	}

	public Date getTime() {
		return time;
	}

	public String getToPhone() {
		return toPhone;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setMyPhone(String myPhone) {
		this.myPhone = myPhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setToPhone(String toPhone) {
		this.toPhone = toPhone;
	}

}
