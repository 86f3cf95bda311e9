/*
 * Reply carrying the URL where the head photo is stored, with a getter and setter added to the
 * CommonResponse fields.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class HeadPhotoInfoResponse extends CommonResponse implements Serializable {

	private static final long serialVersionUID = 6512377302329430705L;
//获取相片存储的url
	private String headPhotoURL;

	public String getHeadPhotoURL() {
		return headPhotoURL;
	}

	public void setHeadPhotoURL(String headPhotoURL) {
		this.headPhotoURL = headPhotoURL;
	}

	
}
