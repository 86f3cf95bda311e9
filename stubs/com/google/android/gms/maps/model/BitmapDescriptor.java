/* Plain stand-in for Google Maps' BitmapDescriptor (Google Maps is not served by any registry): an icon, from a resource or a picture. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The picture, for the stand-in MapView; a resource icon is decoded on first use. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }
}
