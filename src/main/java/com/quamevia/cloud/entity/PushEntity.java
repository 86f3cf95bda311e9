package com.quamevia.cloud.entity;

import java.io.Serializable;

/**
 * socket接收到信息所对应的实体
 */
public class PushEntity implements Serializable {

	private static final long serialVersionUID = 4203931739159067345L;
	
	// 消息类型
	private int msgType;
	// 客户端程序包名
	private String appName;
	// 信息内容
	private String detail;
	
	public static enum CloudMsgType{
		
		/**连接推送*/
		CONNECT(0),
		
		/**地理围栏通知*/
		GA_LBS(1),
		
		/**即时通信通知*/
		M_TALK(2),
		
		/**系统版本更新通知*/
		UPDATE(3),
		
		/**SP通知*/
		SP(4),
		
		/**营销通知*/
		SMS_MKT(5),
		
		/**广播推送通知*/
		NOTIFICATION(6),
		
		/**未知类型*/
		UN_DEFINE(-1);
		int index;
		
		private CloudMsgType(int index){
			this.index =index;
		}
		
		public static final CloudMsgType getType(int i){
			CloudMsgType type = null;
			switch (i) {
			case 0:
				type = CONNECT;
				break;
			case 1:
				type = GA_LBS;
				break;
			case 2:
				type = M_TALK;
				break;
			case 3:
				type = UPDATE;
				break;
			case 4:
				type = SP;
				break;
			case 5:
				type = SMS_MKT;
				break;
			case 6:
				type = NOTIFICATION;
				break;
			default:
				type = UN_DEFINE;
				break;
			}
			return type;
		}
		
		public int getIndex(){
			return this.index;
		}
	}
	
	public PushEntity() {
		super();
	}

	public PushEntity(int msgType, String appName, String detail) {
		super();
		this.msgType = msgType;
		this.appName = appName;
		this.detail = detail;
	}

	public String getAppName() {
		return appName;
	}

	public String getDetail() {
		return detail;
	}
	
	public int getMsgType() {
		return msgType;
	}

	/**
	 * 获取消息类型
	 */
	public CloudMsgType getType(){
		return CloudMsgType.getType(msgType);
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

}
