/* Plain stand-in for the Baidu map SDK's MapPoi (the SDK is not served by any registry): the stand-in map has no points of interest to tap, so none is made. */
package com.baidu.mapapi.map;

public class MapPoi {
}
