/* Plain stand-in for the Baidu map SDK's SuggestionSearch (the SDK is not served by any registry; it asks map servers):
 * it answers from a small local table of places, those whose name holds the typed words, the asked city's first,
 * delivered on the main thread like the SDK's answers. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    /** Name, city, district, latitude, longitude (Baidu coordinates). */
    private static final Object[][] PLACES = {
            {"天安门广场", "北京市", "东城区", 39.9102, 116.4042},
            {"故宫博物院", "北京市", "东城区", 39.9242, 116.4035},
            {"北京站", "北京市", "东城区", 39.9093, 116.4338},
            {"北京西站", "北京市", "丰台区", 39.9015, 116.3282},
            {"中关村", "北京市", "海淀区", 39.9889, 116.3228},
            {"人民广场", "上海市", "黄浦区", 31.2383, 121.4815},
            {"上海站", "上海市", "静安区", 31.2557, 121.4627},
            {"外滩", "上海市", "黄浦区", 31.2456, 121.4966},
            {"广州塔", "广州市", "海珠区", 23.1128, 113.3308},
            {"广州南站", "广州市", "番禺区", 22.9943, 113.2761},
            {"人民公园", "广州市", "越秀区", 23.1320, 113.2707},
            {"深圳北站", "深圳市", "龙华区", 22.6152, 114.0356},
            {"世界之窗", "深圳市", "南山区", 22.5407, 113.9799},
            {"西湖", "杭州市", "西湖区", 30.2488, 120.1526},
            {"杭州东站", "杭州市", "上城区", 30.2966, 120.2195},
    };

    private OnGetSuggestionResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        String city = option.city == null ? "" : option.city.trim();
        if (keyword.length() == 0) {
            return false;
        }
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        int inCity = 0;
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            String placeCity = (String) place[1];
            if (!name.toLowerCase().contains(keyword)) {
                continue;
            }
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = name;
            info.city = placeCity;
            info.district = (String) place[2];
            info.pt = new LatLng((Double) place[3], (Double) place[4]);
            if (city.length() > 0 && (placeCity.contains(city) || city.contains(placeCity))) {
                found.add(inCity++, info);
            } else {
                found.add(info);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(found));
                }
            }
        });
        return true;
    }
}
