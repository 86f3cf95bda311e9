package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.quamevia.galbs2.R;

/**
 * The child's head picture as map markers show it: the local copy of the avatar, or the theme's
 * default logo, cut round and scaled to the marker.
 */
public class HdImageLoader {

    /** The downloaded avatar; without one, the theme's default logo. */
    public static Bitmap loadDefaultIcon(Context context) {
        Bitmap avatar = AvatarDownloader.getAvatar(context);
        if (avatar != null) {
            return avatar;
        }
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.app_default_logo_picture});
        int logo = ta.getResourceId(0, R.drawable.ic_launcher);
        ta.recycle();
        return BitmapFactory.decodeResource(context.getResources(), logo);
    }

    /** Both sides times ratio, at least one pixel. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy cut to the largest circle that fits it. */
    public static Bitmap toHdBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f,
                paint);
        return round;
    }
}
