/* Plain stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not served by any registry): a status change for BaiduMap.setMapStatus. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
