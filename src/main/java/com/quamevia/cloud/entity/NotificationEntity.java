package com.quamevia.cloud.entity;

import java.io.Serializable;

/**
 * 广播推送消息实体
 */
public class NotificationEntity implements Serializable {
	 
	private static final long serialVersionUID = 4203931739159067345L;
	// 消息内容
	private String message;
	// 标题
	private String title;
	// 通知到期时间
	private String expires;
	// 图片路径
	private String iconUrl;
	// 运营活动地址
	private String htmlUrl;
	// 消息ID
	private String msgId;

	public NotificationEntity() {
		super();
	}

	public NotificationEntity(String expires, String iconUrl, String htmlUrl) {
		super();
		this.expires = expires;
		this.iconUrl = iconUrl;
		this.htmlUrl = htmlUrl;
	}

	public String getExpires() {
		return expires;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "NotificationEntity [message=" + message + ", title=" + title
				+ ", expires=" + expires + ", iconUrl=" + iconUrl
				+ ", htmlUrl=" + htmlUrl + ", msgId=" + msgId + "]";
	}

}
