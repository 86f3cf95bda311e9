/*
 * Wraps one Baidu LocationClient behind a process-wide singleton. requestLocation can throttle
 * calls, stores the caller's callback, then starts the client once location permissions are held,
 * or asks for them through EasyPermissions. The client reports each result to BaiduListener.
 * BaiduListener forwards GPS, network and offline fixes to the most recently stored callback and
 * reports every other result type as a failure. Locating goes on until stopLocating is called.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.text.format.Time;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quamevia.galbs2.R;

public class LocationHelper2 {

    private static LocationHelper2 instance = null;

    public LocationClient locationClient = null;
    /**
     * Static, so the two-second throttle is shared by every caller. It is set by the first limited
     * request and refreshed only by accepted ones.
     */
    public static Time lastLocateTime = null;
    public BDLocationListener locationListener = null;

    private Activity activity;
    private LocationCallback callback;
    private LocationClientOption clientOption;

    private LocationHelper2(Activity activity) {
        this.activity = activity;
        locationListener = new BaiduListener();

        // The client is built on the application context, and options are applied before the
        // listener is registered.
        locationClient = new LocationClient( activity.getApplicationContext() );
        applyClientOption();

        locationClient.registerLocationListener( locationListener );
    }

    public static LocationHelper2 getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LocationHelper2.class) {
                // Double-checked lazy creation. The Activity from the first call is kept for the
                // life of the instance, and later arguments are ignored.
                if (instance == null) {
                    instance = new LocationHelper2(activity);
                }
            }
        }

        return instance;
    }

    private void locateWithPermission(pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks permissionCallback) {
        String[] perms = {"", ""};

        // With permissions held the client starts at once. Otherwise the outcome goes to
        // permissionCallback, and this method does not start the client itself.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity, perms)) {
            // 获取定位数据
            locationClient.start();
        } else {
            // 131 is the request code that identifies this request in the permission callbacks.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(permissionCallback,
                    activity.getString(R.string.app_need_get_location_permission),
                    131, perms);
        }
    }

    private void applyClientOption() {
        // Options are built once and reused, but each call reapplies them to the client.
        if (clientOption == null) {
            clientOption = new LocationClientOption();
            // 设置定位模式为高精度
            clientOption.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy );
            clientOption.setCoorType( "" );
            // Scan span is in milliseconds, so while started the client aims for a fix every 3000
            // ms.
            clientOption.setScanSpan( 3000 );
            clientOption.setIsNeedAddress( true );
            clientOption.setIsNeedLocationDescribe( true );
            clientOption.setNeedDeviceDirect( false );
            clientOption.setLocationNotify( false );
            clientOption.setIgnoreKillProcess( true );
            clientOption.setIsNeedLocationDescribe( true );
            clientOption.setIsNeedLocationPoiList( true );
            clientOption.SetIgnoreCacheException( false );
        }

        locationClient.setLocOption( clientOption );
    }

    public void stopLocating() {
        locationClient.stop();
    }

    public void requestLocation(LocationCallback callback, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks permissionCallback, boolean limit) {
        // Throttle example: a limited request at 10.0 s is accepted. One at 11.5 s is rejected
        // with onLocationFailed(null) and leaves the stored time at 10.0 s. One at 12.1 s is
        // accepted and moves it to 12.1 s. Unlimited requests skip the check and leave the stored
        // time alone.
        if (limit) {
            if (lastLocateTime == null) { //第一次获取当前所在位置
                lastLocateTime = new Time();
                lastLocateTime.setToNow();

            } else { // 后续的获取位置逻辑
                Time currentTime = new Time();
                currentTime.setToNow();
                // 距上次请求不足2s时直接回调失败并返回
                if (currentTime.toMillis( false ) - lastLocateTime.toMillis( false )
                        < 2 * 1000) {
                    if (callback != null) {
                        callback.onLocationFailed( (String) null );
                    }
                    return;
                }
                // 更新最后定位时间
                lastLocateTime.setToNow();
            }
        }
        // Replaces any earlier callback, so only the latest caller receives later results.
        this.callback = callback;
        this.locateWithPermission(permissionCallback);
    }

    /**
     * 百度定位服务监听
     */
    public class BaiduListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 定位结果在这里
            if(bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                    || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                // Only these three location types count as a fix; every other type reaches
                // onLocationFailed with the localized failure string.
                callback.onLocationReceived(bdLocation);
            } else {
                callback.onLocationFailed(activity.getResources().getString(R.string.get_app_location_failure));
            }
        }

    }

    public interface LocationCallback {

        void onLocationReceived(BDLocation location);

        void onLocationFailed(String errorMsg);
    }
}
