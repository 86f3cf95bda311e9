package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that shows a text (e.g. the fence radius) in a bubble above the track, moving with the
 * progress. The space for the bubble is kept as top padding.
 */
public class NumberTopSeekBar extends SeekBar {

    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();

    public NumberTopSeekBar(Context context) {
        super(context);
        init();
    }

    public NumberTopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberTopSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bubblePaint.setColor(0xff2e7d32);
        setTextSize(13);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        setPadding(getPaddingLeft(), (int) Math.ceil(bubbleHeight()) + 4, getPaddingRight(),
                getPaddingBottom());
        invalidate();
    }

    private float bubbleHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent + 8;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect track = getProgressDrawable().getBounds();
        float x = getPaddingLeft();
        if (getMax() > 0) {
            x += track.width() * (float) getProgress() / getMax();
        }
        float halfWidth = textPaint.measureText(text) / 2 + 8;
        bubble.set(x - halfWidth, 0, x + halfWidth, bubbleHeight());
        canvas.drawRoundRect(bubble, 6, 6, bubblePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, x, 4 - fm.ascent, textPaint);
    }
}
