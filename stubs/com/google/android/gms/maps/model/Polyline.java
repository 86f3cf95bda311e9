/* Plain stand-in for Google Maps' Polyline (Google Maps is not served by any registry): a line through points, made by
 * GoogleMap.addPolyline, which supplies removal. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Takes the options' values as they are now. */
    protected Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public abstract void remove();
}
