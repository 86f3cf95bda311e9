/* Plain stand-in for the Baidu map SDK's MapStatusUpdateFactory (the SDK is not served by any registry). */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
