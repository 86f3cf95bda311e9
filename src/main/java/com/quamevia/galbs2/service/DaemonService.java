package com.quamevia.galbs2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.cloud.push.CloudService;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.commons.SensitiveConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.StatReporter;
import com.quamevia.commons.util.SystemConfig;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.OnlineResp;
import com.quamevia.galbs2.receive.AppReceiver;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Started with an action; forks a native daemon and may kick off an online-state check. Stops
 * itself after each start command.
 */
public class DaemonService extends Service {
    private static final String alarmAction = SensitiveConstants.getACTIONSTARTALARM();

    /**
     * Native entry point loaded from the "daemon" library below; receives the package name and the
     * root status read from SystemConfig.
     */
    public static native void forkGalbsDaemon(String packageName, int rsStatus);

    static {
        System.loadLibrary("daemon");
    }

    public DaemonService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (for example after the system restarts the service) does no work and just
        // stops.
        if (intent == null)
            stopSelf();
        else {
            String action = intent.getAction();
            String packageName = getApplicationInfo().packageName;

            StatReporter.report(30004, packageName);

            int rsStatus = SystemConfig.getInstance(this).getRootStatus();

            StatReporter.report(30005, rsStatus + "");

            String userInfo = SettingsStore.getInstance().getMyPhone();
            // The online check runs only when a phone number is stored and no DaemonStarter is
            // already running.
            if (!TextUtils.isEmpty(userInfo)) {
                if (!running) {
                    Long now = System.currentTimeMillis();
                    Long startTime = PushClient.getInstance().getOpenTime();
                    // Waits at least 4.5 minutes (4*60*1000 + 30*1000 = 270000 ms) since the push
                    // client's open time before querying again.
                    if (now - startTime >= 4 * 60 * 1000 + 30 * 1000) {
                        new DaemonStarter(this, userInfo).start();
                    }
                }
            }

            // Only the alarm action also restarts KernelService; the daemon action from
            // KernelService only forks, so the two services don't keep starting each other.
            if (alarmAction.equals(action)) {
                forkGalbsDaemon(packageName, rsStatus);

                Intent start = new Intent(this, KernelService.class);
                startService(start);
            } else if (KernelService.startDaemonAction.equals(action)) {
                forkGalbsDaemon(packageName, rsStatus);
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The lock is not reference counted, so repeated acquires need only one release; isHeld guards
     * avoid double acquire.
     */
    synchronized void acquireWakeLock() {
        if (wakeLock != null) {
            if (!wakeLock.isHeld())
                wakeLock.acquire();
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock is tagged with CloudService's class name, not this class.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CloudService.class.getName());
            wakeLock.setReferenceCounted(false);

            if (!wakeLock.isHeld())
                wakeLock.acquire();
        }
    }

    /**
     * Clears the static field after release so the next acquire builds a fresh lock.
     */
    synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();

            wakeLock = null;
        }
    }

    /**
     * Does nothing without a network connection; then the caller's Looper.loop() has no callback
     * to quit it.
     */
    private void queryOnlineState(final Context cntx, String userInfo) {
        if (AppUtils.isNetworkConnected(cntx)) {
            final Context context = cntx;
            TextHttpResponseHandler handler = new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    try {
                        OnlineResp r = GsonHelper.fromJson(content, OnlineResp.class);

                        // Online value 0 restarts the push listener off the looper thread and
                        // marks the push client disconnected.
                        if (r.getOnline() == 0) {
                            new Thread() {
                                @Override
                                public void run() {
                                    PushClient.getInstance().setConnected(false);
                                    Intent i = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
                                    i.setFlags(4097);
                                    i.setPackage(context.getPackageName());
                                    context.startService(i);
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        // do nothing
                    } finally {
                        // Both callbacks quit the DaemonStarter looper so its run() can reach the
                        // finally block and release the wake lock.
                        Looper.myLooper().quit();
                        running = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    Looper.myLooper().quit();
                    running = false;
                    ErrorCodeHandler.showErrorToast(cntx, AppReceiver.ERROR_ACTION, -555);
                }
            };


            ContentPacket packet = new ContentPacket(userInfo, new RequestInfo(cntx, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.ONLINE_STATE_QUERY));

            byte[] rawData = packet.newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(rawData);

            HttpHelper.post(cntx, cntx.getString(R.string.url_user_manager), entity, null, handler);
        }
    }

    /**
     * Worker thread holding a wake lock while it waits on its own looper for the online-state
     * response.
     */
    private class DaemonStarter extends Thread {
        private Context context;
        private String userInfo;

        public DaemonStarter(Context cntx, String user) {
            context = cntx;
            userInfo = user;
        }

        @Override
        public void run() {
            try {
                // Set before the query so overlapping start commands skip launching another
                // starter.
                running = true;
                acquireWakeLock();

                // the online-state query needs a looper for its response callback
                Looper.prepare();
                queryOnlineState(context, userInfo);
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                Looper.myLooper().quit();
            } finally {
                releaseWakeLock();
                running = false;
            }
        }
    }

    private static volatile PowerManager.WakeLock wakeLock;
    /**
     * Not volatile and per instance, while the wake lock is static and shared.
     */
    private boolean running = false;
}
