/*
 * Gets one device location for a caller, trying GPS first and falling back to the network
 * provider, and reports the result through a LocationCallback. requestLocation can throttle repeat
 * calls, then stores the callback and checks permissions. The locate step either returns a cached
 * last-known location at once or registers locationListener, and delayed handler messages act as
 * timeouts. gpsFinished and networkFinished are shared by the listener, the locate step and the
 * handler: both are true when idle and false while a provider is awaited. Only one callback is
 * held, so a new request replaces the previous caller's callback.
 */
package com.quamevia.galbs2.utils;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.quamevia.galbs2.R;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public class LocationHelper {
    private static LocationHelper instance = null;

    LocationManager locationManager;
    private LocationCallback callback;
    private Activity activity;

    private boolean gpsFinished = true;
    private boolean networkFinished = true;
    private String currentProvider = null;

    /**
     * Static, so the five-second throttle spans the whole process; only calls with check=true read
     * or update it.
     */
    public static Time lastRequestTime;

    private LocationHelper(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE);
    }

    /**
     * The first Activity passed is kept and later ones are ignored, so error strings and
     * permission checks always use that first Activity.
     */
    public static LocationHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * 监听定位数据改变
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The flag cleared here follows currentProvider, not the provider of the delivered
            // location. Once the GPS timeout has switched currentProvider to network, any later
            // location marks the network attempt as finished.
            if ((currentProvider != null) && currentProvider.equals(LocationManager.GPS_PROVIDER)) {
                gpsFinished = true;
            } else if ((currentProvider != null) && (currentProvider.equals(LocationManager.NETWORK_PROVIDER))) {
                networkFinished = true;
            }
            if (location == null) {
                if (callback != null) {
                    callback.onError(activity.getResources().getString(R.string.get_app_location_failure));
                }
            } else {
                if (callback != null) {
                    callback.onLocation(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 获取权限后, 开启定位
     */
    private void checkPermissionAndLocate(EasyPermissions.PermissionCallbacks permissionCallback) {

        // If permissions are missing, the only action is a permission request with code 131; no
        // location is attempted. Nothing in this class retries after the user grants it, so the
        // caller must call requestLocation again.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // 检查定位服务权限
        if (EasyPermissions.hasPermissions(activity, permissions)) {

            gpsFinished = false;
            networkFinished = false;
            // Example: with GPS and network both enabled, GPS is chosen and message 1 fires after
            // 1000 ms. With only network enabled, message 2 fires after 3000 ms and no GPS attempt
            // is made.
            List<String> enabledProviders = getEnabledProviders();
            if (enabledProviders == null) {
                gpsFinished = true;
                networkFinished = true;
                if (callback != null) {
                    callback.onError(activity.getResources().getString(R.string.get_app_location_failure));
                }
            } else {
                //获取当前可供应定位的providers
                if (enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
                    //延时关闭GPS, 开启定位
                    handler.sendEmptyMessageDelayed(1, 1000);
                    currentProvider = LocationManager.GPS_PROVIDER;
                } else if (enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    //延时关闭NETWORK_PROVIDER
                    handler.sendEmptyMessageDelayed(2, 3000);
                    currentProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    gpsFinished = true;
                    networkFinished = true;
                    if (callback != null) {
                        callback.onError(activity.getResources().getString(R.string.get_app_location_failure));
                    }
                    return;
                }
                // 按供应商开始定位
                locateByProvider(currentProvider);
            }
        } else {
            // 申请定位权限
            EasyPermissions.requestPermissions(permissionCallback, activity.getString(R.string.app_need_get_location_permission), 131, permissions);
        }
    }

    /**
     * 按定位供应商获取定位信息
     */
    private void locateByProvider(String provider) {
        // A cached location is delivered synchronously, before requestLocation returns, and marks
        // the provider finished. The pending timeout message then only removes updates instead of
        // reporting an error. Otherwise the listener is registered with a 2000 ms interval and 0 m
        // distance, but only if the provider exists; if it doesn't, nothing happens until the
        // timeout.
        if (locationManager.getLastKnownLocation(provider) != null) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                gpsFinished = true;
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                networkFinished = true;
            }
            if (callback != null) {
                callback.onLocation(locationManager.getLastKnownLocation(provider));
            }
        } else if (locationManager.getAllProviders().contains(provider)) {
            //没获取到, 注册监听
            locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
        }
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onError(String errMsg);
    }

    /**
     * 返回设备已开启GPS提供者记录
     */
    private List<String> getEnabledProviders() {

        return locationManager.getProviders(true);
    }

    /**
     * 停止获取定位数据
     */
    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 请求定位
     */
    public void requestLocation(LocationCallback callback, EasyPermissions.PermissionCallbacks requestCallback, boolean check) {
        // Throttle example: a checked call at t=0 is accepted and records the time. A call at t=3
        // s gets onError(null) and leaves the old callback and timestamp unchanged. A call at t=6
        // s passes, because 6000 − 0 ≥ 5000, and resets the timestamp. Callers must therefore
        // accept a null error message.
        if (check) {
            if (lastRequestTime == null) {
                lastRequestTime = new Time();
                lastRequestTime.setToNow();
            } else {
                Time currentRequestTime = new Time();
                currentRequestTime.setToNow();
                if (currentRequestTime.toMillis(false) - lastRequestTime.toMillis(false) < 5 * 1000) {   //小于五秒钟
                    if (callback != null) {
                        callback.onError(null);
                    }
                    return;
                }
                lastRequestTime.setToNow();
            }
        }
        // The callback is replaced only after the throttle check, so a rejected call never
        // overwrites the callback of a request that is still running.
        this.callback = callback;
        checkPermissionAndLocate(requestCallback);
    }

    /**
     * 处理超时问题
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() binds to the Looper of the thread that constructs LocationHelper. The
            // first getInstance call must therefore come from a thread with a Looper, and these
            // timeouts run on that thread.
            switch (msg.what) {
                case 1:
                    // GPS gave nothing within 1000 ms: switch to network, queue message 2 for 3000
                    // ms later and start a network attempt with the same listener, so the whole
                    // request can last about 4 s.
                    if (!gpsFinished) {
                        networkFinished = false;
                        //延时3s未获取到,超时
                        handler.sendEmptyMessageDelayed(2, 3000);
                        //重新定位
                        currentProvider = LocationManager.NETWORK_PROVIDER;
                        locateByProvider(currentProvider);
                    } else {
                        gpsFinished = true;
                        networkFinished = true;
                        stopUpdates();
                    }
                    break;
                // Message 2 ends the attempt. If no fix arrived, it reports a timeout and returns
                // to idle. The listener is removed on this path too.
                case 2:
                    if (!networkFinished) {
                        gpsFinished = true;
                        networkFinished = true;
                        currentProvider = null;
                        stopUpdates();
                        if (callback != null) {
                            callback.onError(activity.getResources().getString(R.string.app_get_location_time_out));
                        }
                    } else {
                        gpsFinished = true;
                        networkFinished = true;
                        stopUpdates();
                    }
                    break;
            }
        }
    };
}
