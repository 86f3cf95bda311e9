/* Plain stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served by any registry): what BaiduMap.addOverlay is given. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    /** The overlay these options describe now; later changes to the options don't reach it. */
    abstract Overlay createOverlay();
}
