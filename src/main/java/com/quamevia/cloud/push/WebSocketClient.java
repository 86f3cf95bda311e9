package com.quamevia.cloud.push;

import android.os.Handler;
import android.os.Message;

import java.net.URI;

import org.a.e.h;

/**
 * WebSocket客户端, 将连接事件转发给处理器
 */
public final class WebSocketClient extends org.a.a.a_2  {

	private Handler handler;

	public WebSocketClient(URI serverUri, Handler handler) {
		super(serverUri, new org.a.b.c());
		this.handler = handler;
	}
	
	@Override
	public void a(int code, String reason, boolean remote) {
		Message msg = Message.obtain();
		msg.what = remote?0:1;
		msg.obj = "code:" + code + ";reason:" + reason;
		handler.sendMessage(msg);
	}

	@Override
	public void a(Exception e) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = e;
		handler.sendMessage(msg);
	}
	
	/**
	 * 得到服务端返回的String型的数据
	 */
	@Override
	public void a(String message) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void a(h handshake) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = handshake;
		handler.sendMessage(msg);
	}
	
}
