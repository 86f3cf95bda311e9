/* Plain stand-in for the Baidu map SDK's ReverseGeoCodeResult (the SDK is not served by any registry); the code reads none of its members. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
