/* Plain stand-in for Google Maps' MapsInitializer (Google Maps is not served by any registry): the stand-in map needs no set-up. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
