/* Plain stand-in for the Baidu map SDK's SupportMapFragment (the SDK is not served by any registry): a support-library
 * fragment whose view is a stand-in MapView; its BaiduMap exists from the start, so it can be had before the view is made. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private BaiduMap map = new BaiduMap(null);

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new BaiduMap(options.mapStatus);
        return fragment;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }
}
