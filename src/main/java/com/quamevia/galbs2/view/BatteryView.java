/*
 * Draws a battery gauge: a colored bar whose length follows a charge fraction, with the battery0
 * drawable painted over it as the outline. setLevel stores the fraction and invalidates, and
 * onDraw rebuilds the picture from that fraction on every pass.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quamevia.galbs2.R;

public class BatteryView extends android.support.v7.widget.AppCompatImageView {

    /**
     * Charge as a fraction that setLevel keeps between 0 and 1; the gauge shows half full until
     * setLevel is first called.
     */
    private float level = (float) 0.5;
    private Context context;
    private Paint paint;
    private float bitmapWidth;
    private float bitmapHeight;

    public BatteryView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
    }

    public void setLevel(int percent) {
        // Percent becomes a fraction, then is clamped: setLevel(130) gives 1.0, setLevel(-5) gives
        // 0.0, setLevel(45) gives 0.45.
        level = (float) percent / 100;
        if (level > 1.0f) {
            level = 1.0f;
        }
        if (level < 0) {
            level = 0.0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery0);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float startX = (float) 0.0;
        // Bar color by fraction: above 0.3 is white, above 0.15 up to 0.3 is orange, and 0 to 0.15
        // is red.
        if (level > 0.3f && level <= 1) {
            paint.setColor(Color.WHITE);

        } else if (level > 0.15f && level <= 0.3f) {
            paint.setColor(getResources().getColor(R.color.orange));
        } else if (level >= 0 && level <= 0.15f) {
            paint.setColor(Color.RED);
        }
        startX = bitmapWidth * 0.1f;
        // The bar runs from 10% of the bitmap width to 10% + 78% × fraction, and from 17% to 82%
        // of its height; a 100 px wide bitmap at 0.5 ends at 49 px, and at full charge at 88 px.
        canvas.drawRect(startX, bitmapHeight * 0.17f, bitmapWidth * (0.1f + 0.78f * level), bitmapHeight * 0.82f, paint);

        // Drawn after the bar so the outline sits on top of it.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
