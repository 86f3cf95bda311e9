package com.quamevia.galbs2.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quamevia.commons.SensitiveConstants;
import com.quamevia.galbs2.receive.NetworkReceiver;

/**
 * Long-lived service that starts DaemonService with the daemon action and listens for connectivity
 * changes while alive.
 */
public class KernelService extends Service {
    /**
     * Static handler reassigned on every onCreate; holds the latest instance only.
     */
    public static Handler handler = null;

    public static final String startDaemonAction = SensitiveConstants.getSTARTDAEMONACTION();

    public KernelService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created on the main thread here, so handled messages run on the main looper.
        handler = new KernelHandler();

        startDaemonService();
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterNetworkReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        noOp();

        // Every start command re-sends the push listener start intent, including repeats.
        startPushListener();
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    private void noOp() {
    }

    private void startDaemonService() {
        Intent startDaemon = new Intent(this, DaemonService.class);
        startDaemon.setAction(startDaemonAction);
        startService(startDaemon);
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();

        networkReceiver = new NetworkReceiver();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        // Guard covers destruction before registration; the receiver is never cleared after
        // unregistering.
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    private void startPushListener() {
        Intent it = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
        // 4097 is the raw flag value passed as is, the same value DaemonService uses for this
        // intent.
        it.setFlags(4097);
        it.setPackage(getPackageName());
        startService(it);
    }

    NetworkReceiver networkReceiver;

    class KernelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1 is handled; other messages fall through to the base handler only.
            switch (msg.what) {
                case 1:
                    noOp();
                    break;
            }
        }
    }
}
