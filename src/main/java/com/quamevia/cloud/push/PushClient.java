package com.quamevia.cloud.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quamevia.cloud.R;
import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.cloud.entity.ConnectResp;
import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.cloud.message.connect.ConnectMessage;
import com.quamevia.commons.util.AppInfoUtil;
import com.quamevia.commons.util.GsonHelper;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.TimerTask;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * push 客户端
 */

public final class PushClient {

	private static PushClient instance;
	
	private static volatile WifiManager.WifiLock wifiLock;
	
	private Thread thread;
	private ConnectTimerTask connectTask;
	/**是否连接**/
	private boolean connected;
	
	private Context context;
	
	private PushDispatcher dispatcher;
	
	private LooperThread looperThread = null;
	
	private static SharedPreferences prefs;
	private Handler handler;
	
	private PushClient(){
		super();
		context = ContextRegistry.get().getContext();
		dispatcher = PushDispatcher.getInstance(context);
		// 用于接收并处理ConnectTimerTask线程传递的消息
		looperThread = new LooperThread();
		looperThread.start();
		
		connectTask = new ConnectTimerTask();
		prefs = context.getApplicationContext().getSharedPreferences(
				"com.quamevia.cloud.WEBSOCKET_FILE_NAME", Context.MODE_PRIVATE);
	}

	public static synchronized PushClient getInstance(){
		if(instance == null){
			instance = new PushClient();
		}
		return instance;
	}
	
	/**
	 * 分发服务器推送回来的消息
	 * @param msg	消息内容
	 */
	private void dispatchPush(String msg) {
		try {
			PushEntity pushEntity = GsonHelper.fromJson(msg, PushEntity.class);
			PushEntity.CloudMsgType type = pushEntity.getType();
			
			switch (type) {
			case CONNECT:
				// 连接信息
				ConnectResp resp = GsonHelper.fromJson(pushEntity.getDetail(), ConnectResp.class);
				if(resp.getRespType() == 1 && resp.getOpStatus() == 1){
					connected = true;
				}else{
					connected = false;
				}
					
				break;
			case UN_DEFINE:
				//  未定义消息,暂时丢弃
				break;
			default:
				// 其他消息交给分发器
				dispatcher.dispatch(pushEntity);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当连接已诶关闭时
	 */
	private void onClosed(){
		connected = false;
		// 开启计划任务重连
		AlarmScheduler.getInstance().schedule();
	}
	
	public void saveImsi(String imsi){
		prefs.edit().putString("IMSI_KEY", imsi).commit();
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	/**
	 * 开启WebSocket连接工作
	 */
	public void startWorker(){
		if (!connected) {
			connectTask = new ConnectTimerTask();
			thread = new Thread(connectTask);
			thread.setName("Push Thread");
			thread.start();
		}
	}
	
	public void saveImei(String imei){
		prefs.edit().putString("IMEI_KEY", imei).commit();
	}
	
	/**
	 * 退出此连接
	 */
	public void disconnect(){
		if(connectTask != null){
			if(connectTask.client != null){
				try {
					connectTask.client.closeBlocking();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			connectTask.client=null;
		}
		releaseWifiLock();
		connectTask = null;
		thread = null;
		connected = false;
		looperThread = null;
	}
	
	public void restart(){
		try {
			disconnect();
		} catch (Exception e) {
		
		}finally{
			startWorker();
		}
	}
	
	/**
	 * 判断是否已经连接
	 */
	public boolean isConnected(){
		return connected;
	}	
	
	/**
	 * 后台连接线程
	 */
	private class ConnectTimerTask extends TimerTask{
		
		private WebSocketClient client;
		
			
		private void connect(){
			if(connected){
				disconnect();
			}
			
			acquireWifiLock();
			try {
				String url = context.getString(R.string.ws_uri);
				URI uri = new URI(url);
				client = WsClientFactory.create().newClient(uri, handler);
				boolean isOpen = false;
				try {
					isOpen = client.connectBlocking();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(isOpen){
					int clientId = AppInfoUtil.getInstance(context).getClientId();
					String productId = context.getString(R.string.productID); 
					String projectId = context.getString(R.string.projectID);
					// 获取手机imsi
					String imsi = getImsi();
					byte[] buf = new ConnectMessage(clientId, productId, projectId, imsi).encode().toByteArray();
					if(client != null){
						client.send(buf);
					}
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}catch (NotYetConnectedException e) {
				e.printStackTrace();
			} catch (WebsocketNotConnectedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			connect();
		}
		
	}
	
	
	public synchronized void acquireWifiLock() {
		if (wifiLock != null) {
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		} else {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"com.quamevia.cloud.net");
				wifiLock.setReferenceCounted(false);
				wifiLock.acquire();
			}
		}
	}
	
	public synchronized void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		wifiLock = null;
	}
	
	public Long getOpenTime(){
		return prefs.getLong("OPEN_TIME_KEY", 0);
	}
	
	public String getImsi(){
		return prefs.getString("IMSI_KEY", "");
	}
	
 	/**
	 * handler message looper init dispatcher
	 */
	
	private static class MessageHandler extends Handler {

		WeakReference<PushClient> clientRef;

		public MessageHandler(PushClient pushClient) {
			clientRef = new WeakReference<PushClient>(pushClient);
		}

		@Override
		public void dispatchMessage(Message msg) {
			PushClient pushClient = clientRef.get();
			switch (msg.what) {
            // 连接关闭（被动触发）
			case 0:		
				System.out.println(msg.obj);	
				pushClient.onClosed();
			    break;
			    // 断开连接（主动触发）
			case 1:		
				System.out.println(msg.obj);	
				pushClient.disconnect();
			    break;
			// 连接建立
			case 2:		System.out.println("连接建立！！！");
				Long timestamp = System.currentTimeMillis();
				prefs.edit().putLong("OPEN_TIME_KEY", timestamp).commit();
				break;
			// 出现异常情况
			case 3:		((Exception)msg.obj).printStackTrace();
			    pushClient.disconnect();
				break;
			// 服务端返回数据
			case 4:		pushClient.dispatchPush((String)msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 该实例专为监听LooperThread中传递的Message信息而设计
	 */
	private class LooperThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			handler = new MessageHandler(PushClient.getInstance());
			Looper.loop();
		}
	}
}
