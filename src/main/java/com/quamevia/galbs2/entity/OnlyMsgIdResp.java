/*
 * Reply that adds only a package-private msgId, read through getMsgID, to CommonResponse.
 */
package com.quamevia.galbs2.entity;

/**
 * 删除足迹响应消息
 */
public class OnlyMsgIdResp extends CommonResponse{
	
	private static final long serialVersionUID = -9222069465942754597L;
	int msgId;
	
	public int getMsgID() {
		return msgId;
	}
}
