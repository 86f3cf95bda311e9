/*
 * Shows a bottom popup for picking one of three map apps to get driving directions. showNavigation
 * must run first: it stores the start point, end name and destination latitude and longitude that
 * the click handler reads, rechecks which apps are installed, and shows the popup. Each app button
 * launches that app when installed, and otherwise shows a toast and opens a web page; every
 * button, cancel included, dismisses the popup. The destination is converted differently per app:
 * BaiduCoordUtils.convertFromGps for Baidu, CoordTransformUtils.wgs84ToGcj02 for
 * navigateWithTencent, and no conversion in navigateWithGaode.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.adapter.ImageSourcePopup;

public class NavigationMapDialog {
    Activity activity;
    /**
     * Holds the start point given to showNavigation; navigateWithBaidu uses it as the route's
     * start.
     */
    LatLng destination;
    String destName;
    View contentView;
    ImageSourcePopup dialog;
    Button baiduButton;
    Button gaodeButton;
    Button tencentButton;
    TextView baiduDivider;
    TextView gaodeDivider;
    TextView tencentDivider;

    /**
     * Set in the constructor from AppUtils.hasAppDataDir and replaced on each showNavigation call
     * by AppUtils.isPackageInstalled.
     */
    boolean baiduInstalled;
    boolean gaodeInstalled;
    boolean tencentInstalled;

    double destLat;
    double destLng;

    public NavigationMapDialog(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.select_navigation_map_dialog_layout, null, false);

        dialog = new ImageSourcePopup(activity, contentView);

        baiduButton = (Button) contentView.findViewById(R.id.baidu_map);
        gaodeButton = (Button) contentView.findViewById(R.id.gaode_map);
        tencentButton = (Button) contentView.findViewById(R.id.tecent_map);

        baiduDivider = (TextView) contentView.findViewById(R.id.divider_baidu_map);
        gaodeDivider = (TextView) contentView.findViewById(R.id.divider_gaode_map);
        tencentDivider = (TextView) contentView.findViewById(R.id.divider_tecent_map);

        contentView.findViewById(R.id.cancel_select).setOnClickListener(clickListener);

        baiduButton.setOnClickListener(clickListener);
        gaodeButton.setOnClickListener(clickListener);
        tencentButton.setOnClickListener(clickListener);

        baiduInstalled = AppUtils.hasAppDataDir("com.baidu.BaiduMap");
        gaodeInstalled = AppUtils.hasAppDataDir("com.autonavi.minimap");
        tencentInstalled = AppUtils.hasAppDataDir("com.tencent.map");
    }

    /**
     * A field initializer, so it exists before the constructor attaches it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.baidu_map:
                    if (baiduInstalled) {
                        navigateWithBaidu(destination, destName);
                    } else {
                        ToastUtils.showLongToast(activity,activity.getString(R.string.baidu_map_is_inavailable));
                        openUrl("http://sj.qq.com/myapp/detail.htm?apkName=com.baidu.BaiduMap");
                    }
                    if (dialog != null) dialog.dismiss();
                    break;

                case R.id.gaode_map:
                    if (gaodeInstalled) {
                        navigateWithGaode();
                    } else {
                        ToastUtils.showLongToast(activity,activity.getString(R.string.gaode_map_is_inavailable));
                        openUrl("http://www.autonavi.com/");
                    }
                    if (dialog != null) dialog.dismiss();
                    break;

                case R.id.tecent_map:
                    if (tencentInstalled) {
                        navigateWithTencent();
                    } else {
                        ToastUtils.showLongToast(activity,activity.getString(R.string.tencent_map_is_inavailable));
                        openUrl("http://map.qq.com/mobile/");
                    }
                    if (dialog != null) dialog.dismiss();
                    break;

                case R.id.cancel_select:
                    if (dialog != null) dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 用高德地图进行导航
     */
    private void navigateWithGaode() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Latitude and longitude go into the URI as given, with dev=1 and style=0.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append(activity.getString(R.string.app_name))
                .append("&lat=").append(destLat)
                .append("&lon=").append(destLng)
                .append("&dev=").append("1")
                .append("&style=").append("0");
        intent.setData(Uri.parse(stringBuffer.toString()));
        activity.startActivity(intent);
    }

    /**
     * 用百度进行导航
     */
    private void navigateWithBaidu(LatLng startPoint,String endName) {
        // Only the end point is converted; the start point goes to the route plan as received. A
        // null end name is replaced by a string resource, and exceptions from the route API are
        // printed and otherwise ignored.
        LatLng endPoint = BaiduCoordUtils.convertFromGps(destLat, destLng);
        if(endName == null) endName = activity.getResources().getString(R.string.map_navigation_end_location);

        RouteParaOption para = new RouteParaOption()
                .startPoint(startPoint)
                .startName(activity.getResources().getString(R.string.map_navigation_start_location))
                .endPoint(endPoint)
                .endName(endName);

        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String link) {
        if(link!=null){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);
        }
    }

    /**
     * 用腾讯地图进行导航
     */
    private void navigateWithTencent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        com.google.android.gms.maps.model.LatLng gcjLatLng = CoordTransformUtils.wgs84ToGcj02(destLat,destLng);
        // The route target uses a fixed label, not destName, with the converted coordinates as
        // tocoord.
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=我的目的地" + "&tocoord=" + gcjLatLng.latitude + "," + gcjLatLng.longitude));

        // If no app handles the qqmap URI, nothing starts and no message is shown.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    private void showDialog() {
        dialog.showAtBottomRight(null, activity.getWindow().getDecorView());
    }

    /**
     * 打开导航并将当前位置设为起点
     *
     * @param lat
     * @param lng
     */
    public void showNavigation(LatLng startGps, double lat, double lng, String endName) {
        // A null start point only shows a failure toast; the stored fields stay as they were and
        // the popup is not shown.
        if (startGps == null) {
            ToastUtils.showToast(activity, activity.getString(R.string.map_navigation_failure));
        } else {
            destination = startGps;
            destName = endName;
            destLat = lat;
            destLng = lng;
            baiduInstalled = AppUtils.isPackageInstalled(activity, "com.baidu.BaiduMap");
            gaodeInstalled = AppUtils.isPackageInstalled(activity, "com.autonavi.minimap");
            tencentInstalled = AppUtils.isPackageInstalled(activity, "com.tencent.map");
            showDialog();
        }
    }
}
