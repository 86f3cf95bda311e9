/* Plain stand-in for the Baidu map SDK's InfoWindow (the SDK is not served by any registry): a view or picture shown above a point of the map. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    final BitmapDescriptor picture;
    private final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this(view, null, position, yOffset, null);
    }

    public InfoWindow(BitmapDescriptor picture, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this(null, picture, position, yOffset, listener);
    }

    private InfoWindow(View view, BitmapDescriptor picture, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        this.view = view;
        this.picture = picture;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The view shown, or null for a window made from a picture. */
    public View getView() {
        return view;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
