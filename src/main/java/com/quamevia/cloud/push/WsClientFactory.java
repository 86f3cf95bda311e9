package com.quamevia.cloud.push;

import android.os.Handler;

import java.net.URI;

/**
 * WebSocketClient生厂类
 */
public final class WsClientFactory {
	
	private WsClientFactory(){
		super();
	}
	
	/**
	 * 创建生产对象
	 */
	public static WsClientFactory create(){
		return new WsClientFactory();
	}
	
	/**
	 * 生产WebSocketClient
	 */
	WebSocketClient newClient(URI uri,Handler handler){
		return new WebSocketClient(uri,handler);
	}
}
