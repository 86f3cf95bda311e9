package com.quamevia.cloud.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 保持网络连接
 */
public final class StartNetwork extends Service {

	private boolean started = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if(!started){
			started = true;
			new Thread(new KeepAliveTask()).start();
		}
		
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private static volatile PowerManager.WakeLock wakeLock;
	
	static synchronized void acquireWakeLock(Context context) {
		if (wakeLock != null) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else {
			PowerManager powerManager =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StartNetwork.class.getName());
			wakeLock.setReferenceCounted(false);
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}
	}
	
	private class KeepAliveTask implements Runnable{

		@Override
		public void run() {
			
			try {
				Thread.sleep(5000);
				
				int i = 10;
				while(i>0){
					PushClient pushClient = PushClient.getInstance();
					if(pushClient != null){
						if(pushClient.isConnected()){
							StartNetwork.this.stopSelf();
							break;
						}else{
							pushClient.startWorker();
						}
					}
					i--;
					Thread.sleep(6000);
				}
			} catch (Throwable e) {
				e.printStackTrace(System.out);
			}  finally{
				
				if (wakeLock != null) {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					wakeLock = null;
				}
				started = false;
			}
			
		}
		
	}

}
