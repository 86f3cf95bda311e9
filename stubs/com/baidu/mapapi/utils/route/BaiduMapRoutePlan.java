/* Small replacement for the Baidu map SDK's BaiduMapRoutePlan (the SDK is not served by any registry): hands the route to
 * the Baidu map app through a baidumap:// view intent; with no app to take it, startActivity throws, as the SDK does. */
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + Uri.encode(place(option.startPoint, option.startName))
                + "&destination=" + Uri.encode(place(option.endPoint, option.endName)) + "&mode=driving");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static String place(LatLng point, String name) {
        String text = point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
        return name == null ? text : text + "|name:" + name;
    }
}
