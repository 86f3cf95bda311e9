/* Plain stand-in for the Baidu map SDK's BaiduMap (the SDK is not served by any registry; it is a map renderer with map servers):
 * it keeps the overlays, status and info window that the code sets, so that they can be read back, shows them in its MapView,
 * and calls the code's listeners when the view's markers or ground are tapped. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
    private InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    /** The view that shows this map, if any. */
    MapView view;

    BaiduMap(MapStatus firstStatus) {
        if (firstStatus != null) {
            status = status.merge(firstStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    /** Takes every overlay and the info window off the map. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
        changed();
    }

    /** Fields left unset in the update's status keep their current values. */
    public void setMapStatus(MapStatusUpdate update) {
        status = status.merge(update.status);
        changed();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Shows this window in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        changed();
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onGroundTapped(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void onMarkerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    private void changed() {
        if (view != null) {
            view.refresh();
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
