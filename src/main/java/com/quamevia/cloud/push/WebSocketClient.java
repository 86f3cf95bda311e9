package com.quamevia.cloud.push;

import android.os.Handler;
import android.os.Message;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket客户端, 将连接事件转发给处理器
 */
public final class WebSocketClient extends org.java_websocket.client.WebSocketClient  {

	private Handler handler;

	public WebSocketClient(URI serverUri, Handler handler) {
		super(serverUri, new org.java_websocket.drafts.Draft_6455());
		this.handler = handler;
	}
	
	@Override
	public void onClose(int code, String reason, boolean remote) {
		Message msg = Message.obtain();
		msg.what = remote?0:1;
		msg.obj = "code:" + code + ";reason:" + reason;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Exception e) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = e;
		handler.sendMessage(msg);
	}
	
	/**
	 * 得到服务端返回的String型的数据
	 */
	@Override
	public void onMessage(String message) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = handshake;
		handler.sendMessage(msg);
	}
	
}
