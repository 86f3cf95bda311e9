/* Plain stand-in for the Baidu map SDK's SearchResult (the SDK is not served by any registry): the outcome of a search. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
