/* Plain stand-in for Google Maps' GoogleMapOptions (Google Maps is not served by any registry): the stand-in map shows no
 * compass or zoom controls, so these switches change nothing. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
