/* Plain stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served by any registry). Only the scan
 * span changes what the stand-in client does; the other settings are taken and have no effect on a position from a setting. */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    /** Milliseconds between reports; under 1000 means one report per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
