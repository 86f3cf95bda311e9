package com.quamevia.cloud.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.cloud.entity.PushEntity.CloudMsgType;

/**
 * 推送消息分发器
 */
public final class PushDispatcher {
	
	private static PushDispatcher instance = null;
	
	Context context;
	
	/** one request code per broadcast: pushes with equal codes would share one PendingIntent and one alarm */
	private int requestCode = (int) System.currentTimeMillis();
	
	private PushDispatcher(Context context){
		this.context = context;
	}
	
	static synchronized PushDispatcher getInstance(Context context) {
		if(instance == null){
			instance = new PushDispatcher(context);
		}
		return instance;
	}	
	
	/**
	 * 解析Action
	 * @param type		消息类型
	 * @param action	target application package name
	 */
	private String resolveAction(CloudMsgType type,String action){
		switch (type) {
		case NOTIFICATION:		
			// action 默认为 target application package name此时不作处理
			break;
		default:
			action = "com.quamevia.action.base_" + type.getIndex();
			break;
		}
		return action;
	}
	
	/**
	 * 分发消息
	 */
	void dispatch(PushEntity pushEntity) {
		// 获取信息类型
		CloudMsgType type = pushEntity.getType();
		// 通知目标应用ACTION
		String action = pushEntity.getAppName();
		// 目标应用包名
		String targetPackage = pushEntity.getAppName();
		// 详情
		String detail = pushEntity.getDetail();
		// 解析action
		
		
		action = resolveAction(type, action);

		Intent it = new Intent(action);
		// 仅投递给目标应用
		if (!TextUtils.isEmpty(targetPackage)) {
			it.setPackage(targetPackage);
		}
		// 接收到的广播推送通知
		it.putExtra("detail", detail);
		PendingIntent pit = PendingIntent.getBroadcast(context, requestCode++, it,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pit);
	}
	
}
