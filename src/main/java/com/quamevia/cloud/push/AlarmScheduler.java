package com.quamevia.cloud.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamevia.cloud.context.ContextRegistry;

/**
 * 定时启动连接服务,在连接关闭的时候启动定时计划任务
 */

final class AlarmScheduler {
	private static AlarmScheduler instance = null;

	private PendingIntent pendingIntent;

	private AlarmScheduler() {
		Context context = ContextRegistry.get().getContext();
		Intent intent = new Intent(context,
				CloudService.class);
		intent.setFlags(4098);
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static AlarmScheduler getInstance() {
		if (instance == null) {
			synchronized (AlarmScheduler.class) {
				if (instance == null) {
					instance = new AlarmScheduler();
				}
			}
		}
		return instance;
	}

	/**
	 * 启动定时重连任务调度
	 */
	synchronized void schedule() {
		cancel();
		Context context = ContextRegistry.get().getContext();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long interval = 120000;
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				interval, pendingIntent);
	}

	/**
	 * 调用此方法停止任务调度
	 */
	void cancel() {
		Context context = ContextRegistry.get().getContext();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

}
