/*
 * Upload reply carrying the server-side storage URL on top of ServerStatus rather than
 * CommonResponse.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.utils.ServerStatus;

import java.io.Serializable;

public class CommonUploadResponseInfo extends ServerStatus  implements Serializable{
	private static final long serialVersionUID = 6792412978819120385L;
	/**服务器存储地址*/
	private String avatorUrl;

	public String getAvatorUrl() {
		return avatorUrl;
	}

	public void setAvatorUrl(String avatorUrl) {
		this.avatorUrl = avatorUrl;
	}
	
}
