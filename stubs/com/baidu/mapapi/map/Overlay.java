/* Plain stand-in for the Baidu map SDK's Overlay (the SDK is not served by any registry): a thing on the stand-in map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
