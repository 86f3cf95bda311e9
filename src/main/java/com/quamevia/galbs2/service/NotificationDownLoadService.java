package com.quamevia.galbs2.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.SelfUpdateJson;
import com.quamevia.galbs2.view.activity.Accounts;

/**
 * @description 后台通知 管理器
 */
@SuppressLint("HandlerLeak")
public class NotificationDownLoadService extends Service {
    private Context context;
    public Handler handler;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private int progress = 0;// 当前进度
    private Binder binder;
    private String downloadName = null;
    SelfUpdateJson selfUpdate;

    /**
     * Binder is created lazily and reused for every bind.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        if (binder == null)
            binder = new DownLoadServiceBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建一个更新UI的handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // what 0 is a progress update: arg1 is the percent, 0 to 100, against a
                        // bar maximum of 100.
                        notification.contentView.setProgressBar(
                                R.id.app_down_progress, 100, msg.arg1, false);
                        notification.contentView
                                .setTextViewText(
                                        R.id.app_name,
                                        context.getString(R.string.down_process)
                                                + msg.arg1 + "%");
                        // Notification id 18 is shared by notify and both cancel calls; changing
                        // it in one place leaves stale notifications.
                        notificationManager.notify(18, notification);
                        // 下载完毕后重置进度
                        if (msg.arg1 == 100) {
                            progress = 0;
                            notificationManager.cancel(18);// 下载完成后取消通知
                            Toast.makeText(NotificationDownLoadService.this,
                                    R.string.over_download, Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case 1:
                        // what 1 stores the update description passed in the message bundle under
                        // "selfUpdate".
                        selfUpdate = (SelfUpdateJson) msg.getData()
                                .getSerializable("selfUpdate");
                        break;
                }
            }
        };
        // 实例化通知，指定图标、概要、时间
        notification = new Notification(R.drawable.ic_launcher,
                getString(R.string.update), System.currentTimeMillis());
        // 给通知添加布局
        notification.contentView = new RemoteViews(getApplication()
                .getPackageName(), R.layout.notification_download);
        // 设置下载进度
        notification.contentView.setProgressBar(R.id.app_down_progress, 100, 0,
                false);
        notification.contentView.setTextViewText(R.id.app_name,
                getString(R.string.down_process) + progress + "%");
        // 指定显示具体信息的Activity类,当触发此通知时
        notification.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Accounts.class), 0);
        // 获取系统的通知管理器服务
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Application context is kept for string lookups in the handler, not the service itself.
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Clears the progress notification if the service dies mid download.
        notificationManager.cancel(18);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * @description 通过内部类使activity和Service进行绑定
     */
    public class DownLoadServiceBinder extends Binder {
        public NotificationDownLoadService getService() {
            return NotificationDownLoadService.this;
        }
    }
}
