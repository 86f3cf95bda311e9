/* Plain stand-in for the Baidu map SDK's GeoCoder (the SDK is not served by any registry; it asks map servers). The code
 * only makes one, sets its listener and destroys it, and asks it nothing, so it keeps the listener and never calls it. */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
