/* Plain stand-in for Google Maps' Marker (Google Maps is not served by any registry): an icon at a point, made by GoogleMap.addMarker,
 * which supplies removal and the info window. */
package com.google.android.gms.maps.model;

public abstract class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    /** Takes the options' values as they are now. */
    protected Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public abstract void remove();

    /** Shows this marker's info window in place of any other. */
    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
