package com.quamevia.cloud.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;

import com.quamevia.cloud.context.ContextRegistry;

public class CloudService extends Service {

	PushClient pushClient = null;
	
	private boolean connecting = false;
	
	public CloudService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ContextRegistry.init(this);
		// 初始化push连接客户端
		pushClient = PushClient.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			// 通过Intent的flags区分启动命令
			switch (intent.getFlags()) {
			case 4097:
				handleStartAction(intent);
				break;
			case 4098:
				startConnection();
				break;
			default:
				break;
			}
		}
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleStartAction(Intent intent) {
		if (intent != null && "com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION".equals(intent.getAction())) {
			// 停止Alarm定时启动的work
			AlarmScheduler.getInstance().cancel();
			
			pushClient = pushClient == null ? PushClient.getInstance():pushClient;
			pushClient.startWorker();
		}
	}

	private void startConnection() {
		if (!connecting) {
			connecting = true;
			try {
				if(PushClient.getInstance().isConnected()){
					// 停止Alarm定时启动的work，连接做好以中
					AlarmScheduler.getInstance().cancel();
					connecting = false;
					return;
				}
				
				if(!isNetworkAvailable()){
					// 停止Alarm定时启动的work，网络未连接
					AlarmScheduler.getInstance().cancel();
					connecting = false;
					return;
				}
				acquireWakeLock();
				new Thread(new ConnectTask()).start();
			} catch (Exception e) {
				e.printStackTrace(System.out);
			} 
		}
	}

	/**
	 * 检测网络是否可用
	 * @return <code>true</code> 网络可用,otherwise <code>false</code>.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}
	
	private static volatile PowerManager.WakeLock wakeLock;
	
	synchronized void acquireWakeLock() {
		if (wakeLock != null) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else {
			PowerManager powerManager =(PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CloudService.class.getName());
			wakeLock.setReferenceCounted(false);
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}
	}
	
	private class ConnectTask implements Runnable{

		@Override
		public void run() {
			try {
				if(PushClient.getInstance().isConnected()){
					// 停止Alarm定时启动的work，连接做好以中
					AlarmScheduler.getInstance().cancel();
					return;
				}
				PushClient.getInstance().restart();
			} catch (Exception e) {
				e.printStackTrace(System.out);
			} finally{
				if (wakeLock != null) {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					wakeLock = null;
				}
				connecting = false;
			}
			
		}
		
	}
}
