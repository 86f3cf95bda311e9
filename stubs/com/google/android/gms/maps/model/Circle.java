/* Plain stand-in for Google Maps' Circle (Google Maps is not served by any registry): a circle of a radius in metres, made by
 * GoogleMap.addCircle, which supplies removal. */
package com.google.android.gms.maps.model;

public abstract class Circle {
    private final CircleOptions options = new CircleOptions();

    /** Takes the options' values as they are now. */
    protected Circle(CircleOptions from) {
        options.center(from.getCenter()).radius(from.getRadius()).fillColor(from.getFillColor())
                .strokeColor(from.getStrokeColor()).strokeWidth(from.getStrokeWidth());
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public abstract void remove();
}
