/*
 * Keeps one Baidu SuggestionSearch client for the process. requestSuggestions sends a keyword and
 * a city, and the answer arrives later in resultListener. A non-empty list goes to the registered
 * SuggestionCallback, and a null or empty result calls onSuggestionsEmpty. Only one callback is
 * held, so setCallback must run before a request, and results are dropped when none is set.
 */
package com.quamevia.galbs2.utils;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>搜索辅助类</p>
 */
public class SuggestionSearcher {

    private static SuggestionSearcher instance;

    private SuggestionSearch searchClient; // 建议搜索请求对象
    private SuggestionCallback callback;
    private List<SuggestionInfo> suggestions;

    public static synchronized SuggestionSearcher getInstance() {
        if (instance == null) {
            instance = new SuggestionSearcher();
        }

        return instance;
    }


    private SuggestionSearcher() {
        callback = null;
        suggestions = null;

        suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
        searchClient = SuggestionSearch.newInstance();
        // resultListener is an instance field initializer, which Java runs before this constructor
        // body, so it is already non-null when registered here.
        searchClient.setOnGetSuggestionResultListener( resultListener );
    }

    OnGetSuggestionResultListener resultListener = new OnGetSuggestionResultListener() {

        @Override
        public void onGetSuggestionResult(SuggestionResult result) {
            if (result == null
                    || result.getAllSuggestions() == null) {
                if (callback != null) {
                    callback.onSuggestionsEmpty();
                }
                return;
            }

            suggestions.clear();
            // After clear empties the previous list, the field points at the list returned by
            // getAllSuggestions, and that same list goes to the callback.
            suggestions = result.getAllSuggestions();

            if (suggestions.size() > 0) {
                if (callback != null) {
                    callback.onSuggestionsFound( suggestions );
                }
            } else {
                if (callback != null) {
                    callback.onSuggestionsEmpty();
                }
            }
        }

    };

    public void setCallback(SuggestionCallback callback) {
        this.callback = callback;
    }

    /**
     * 请求搜索建议列表
     */
    public void requestSuggestions(String text, String city) {
        // Asynchronous: nothing comes back here, and results arrive only through resultListener.
        searchClient.requestSuggestion( new SuggestionSearchOption()
                                                .keyword( text )
                                                .city( city ) );
    }

    public interface SuggestionCallback {
        void onSuggestionsFound(List<SuggestionInfo> list);
        void onSuggestionsEmpty();
    }

}
