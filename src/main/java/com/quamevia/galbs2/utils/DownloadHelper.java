/*
 * Watches the system DownloadManager for a finished download. register() hooks a receiver on
 * ACTION_DOWNLOAD_COMPLETE, and each broadcast makes checkDownloadStatus query the task with the
 * stored downloadId. A successful task hands apkPath to AppUtils.installApk, and a failed one is
 * removed. unregister() must follow register() on the same context, since unregistering a receiver
 * that is not registered throws.
 */
package com.quamevia.galbs2.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;

public class DownloadHelper {

	private DownloadManager downloadManager;//系统类,下载管理器
	private long downloadId;
	private Context context;
	public DownloadHelper(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context = context;
	}
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		//当这个广播被回调就说明下载完成了
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)+"");
			checkDownloadStatus();
		}
	};
	
	private void checkDownloadStatus() {
		
		// Filters by the stored downloadId, not the ID carried in the broadcast, so any completed
		// download triggers a check of this helper's own task.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);//筛选下载任务,传入任务ID,可变参数
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// PAUSED and PENDING have no break and fall through to RUNNING, so all three only log.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				//正在下载,不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				//完成
				AppUtils.installApk(apkPath, context);

				Log.v("down", "");
				
				break;
			case DownloadManager.STATUS_FAILED:
				//清除已下载的内容
				Log.v("down", "STATUS_FAILED");
				// Removing the failed task drops its entry and any partially downloaded file from
				// the download manager.
				downloadManager.remove(downloadId);
				break;
			}
		}	
	}
	String apkPath;
	
	public void register() {
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	public void unregister() {
		context.unregisterReceiver(downloadReceiver);
	}
}
