/*
 * A two-thumb range bar drawn from four drawables: a full track, a highlight between the thumbs,
 * and a low and a high thumb. Thumb centres are kept as pixel positions lowPos and highPos and map
 * to values by value = (pos - thumbWidth/2) * maxProgress / usableWidth. onMeasure turns the
 * stored progress values into positions once a non-zero width is known. Touches then move the
 * positions, and every onDraw converts them back, paints the values and reports them to the
 * listener. setProgressLow and setProgressHigh move a thumb from code and mute the listener until
 * the next touch-down.
 */
package com.quamevia.galbs2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quamevia.galbs2.R;

import java.math.BigDecimal;

public class SeekBarPressure extends View {

    private static final int[] STATE_EMPTY = new int[] {};
    private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused };
    private double lowPos = 0.0; // start x value.
    private double highPos = 0.0; //end x value.
    /**
     * A thumb centre travels from thumbWidth/2 to thumbWidth/2 + usableWidth.
     */
    private int usableWidth = 0; //bar width
    /**
     * The values are written in this strip at baseline 15.
     */
    private int topOffset = 30; //top space
    /**
     * This holds the hitTest zone from the last touch-down, and moves drag a thumb only when it is
     * 1 (low) or 2 (high).
     */
    private int pressedThumb = 0;
    private int maxProgress = 100;
    private double progressLowValue = 0.0;
    /**
     * Starts at 100.0 because maxProgress is initialized first; setMaxProgress does not change it.
     */
    private double progressHighValue = this.maxProgress;
    /**
     * Set by setProgressLow and setProgressHigh to stop onDraw calling the listener, and cleared
     * only on a touch-down while a listener is set.
     */
    private boolean suppressCallback = false;
    private boolean needInit = true;
    private Drawable bgProgress;
    private Drawable bgNormal;
    private Drawable thumbLow;
    private Drawable thumbHigh;
    private PressureChangeListener listener;
    Paint textPaint = new Paint();
    private int measuredWidth;
    private boolean showText = true;
    /**
     * Starts as the track drawable's intrinsic width and is replaced by the measured width on each
     * onMeasure; hitTest and touch clamping use it as the right edge.
     */
    private int viewWidth;
    private int barHeight;
    /**
     * Both thumbs are sized, drawn and hit-tested with the low thumb's intrinsic size.
     */
    private int thumbWidth;
    private int thumbHeight;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadDrawables(context, getResources());
        this.thumbLow.setState(STATE_EMPTY);
        this.thumbHigh.setState(STATE_EMPTY);
        
        this.viewWidth = this.bgProgress.getIntrinsicWidth();
        this.barHeight = this.bgProgress.getIntrinsicHeight();

        this.thumbWidth = this.thumbLow.getIntrinsicWidth();
        this.thumbHeight = this.thumbLow.getIntrinsicHeight();
    }

    public static double roundToTwoDecimals(double d) {
        // new BigDecimal(double) takes the exact binary value, which is then rounded half-up to
        // two places; for example, 12.3456 becomes 12.35.
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private int measureSize(int measureSpec) {
        // The mode is read and discarded, so the spec's size is used whatever the mode; under
        // wrap_content this is the largest width the parent allows.
        View.MeasureSpec.getMode(measureSpec);
        return View.MeasureSpec.getSize(measureSpec);
    }

    private void redraw() {
    	invalidate();
    }

    private void loadDrawables(Context context, Resources resources) {
    	// Index i of the array matches attribute i, so a theme can replace each drawable, and any
    	// attribute the theme lacks falls back to the bundled default. The array is recycled once
    	// the ids are read.
    	TypedArray a = context.obtainStyledAttributes(new int[] {
                R.attr.time_interval_progress_background,
                R.attr.time_interval_background_seleced,
                R.attr.time_interval_letf_button,
                R.attr.time_interval_right_button});
    	
        this.bgProgress = resources.getDrawable(a.getResourceId(0, R.drawable.seekbarpressure_bg_progress));
        this.bgNormal = resources.getDrawable(a.getResourceId(1, R.drawable.seekbarpressure_bg_normal));
        
        this.thumbLow = resources.getDrawable(a.getResourceId(2, R.drawable.seekbarpressure_thumb));
        this.thumbHigh = resources.getDrawable(a.getResourceId(3, R.drawable.seekbarpressure_thumb));
        
        a.recycle();
    }

    /**
     * For touches inside the thumb band (topOffset to topOffset + thumbHeight) the codes are: 1 on
     * the low thumb, 2 on the high thumb, 3 left of the low thumb or between it and the thumbs'
     * midpoint, 4 from that midpoint to the high thumb or right of it, 0 elsewhere between 0 and
     * viewWidth, and 5 for anything else. The low thumb is tested first, so it wins where the
     * thumbs overlap. Example: with lowPos 100, highPos 300 and thumbWidth 40, x 110 gives 1, x
     * 150 gives 3 and x 250 gives 4.
     */
    public int hitTest(MotionEvent event) {
    	int y1 = this.topOffset;
        int y2 = this.thumbHeight + this.topOffset;
        if ((event.getY() >= y1 && event.getY() <= y2 && event.getX() >= this.lowPos - this.thumbWidth / 2 && event.getX() <= this.lowPos + this.thumbWidth / 2)) {
            return 1;
        }
        if (event.getY() >= y1 && event.getY() <= y2 && event.getX() >= this.highPos - this.thumbWidth / 2 && event.getX() <= this.highPos + this.thumbWidth / 2) {
            return 2;
        }
        if (event.getY() >= y1 && event.getY() <= y2 && ((event.getX() >= 0.0f && event.getX() < this.lowPos - this.thumbWidth / 2) || (event.getX() > this.lowPos + this.thumbWidth / 2 && event.getX() <= (this.highPos + this.lowPos) / 2.0))) {
            return 3;
        }
        if (event.getY() >= y1 && event.getY() <= y2 && ((event.getX() > (this.highPos + this.lowPos) / 2.0 && event.getX() < this.highPos - this.thumbWidth / 2) || (event.getX() > this.highPos + this.thumbWidth / 2 && event.getX() <= this.viewWidth))) {
            return 4;
        }
        if (event.getX() >= 0.0f && event.getX() <= this.viewWidth && event.getY() >= y1 && event.getY() <= y2) {
            return 0;
        }
        return 5;
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // This centres the bar on the thumbs vertically: topOffset 30, thumbHeight 40 and
        // barHeight 10 put the bar between y 45 and 55.
        int top = (this.topOffset + (this.thumbHeight / 2) - (this.barHeight / 2));
        int y = top + this.barHeight;
        
        // The full track spans the travel of the thumb centres, inset by half a thumb on each
        // side, and the highlight then covers only lowPos to highPos.
        this.bgProgress.setBounds(this.thumbWidth / 2, top, this.viewWidth - this.thumbWidth / 2, y);
        this.bgProgress.draw(canvas);
        
        this.bgNormal.setBounds((int) this.lowPos, top, (int) this.highPos, y);
        this.bgNormal.draw(canvas);
        
        this.thumbLow.setBounds((int) (this.lowPos - this.thumbWidth / 2), this.topOffset, (int) (this.lowPos + this.thumbWidth / 2), this.thumbHeight + this.topOffset);
        this.thumbLow.draw(canvas);
        
        this.thumbHigh.setBounds((int) (this.highPos - this.thumbWidth / 2), this.topOffset, (int) (this.highPos + this.thumbWidth / 2), this.thumbHeight + this.topOffset);
        this.thumbHigh.draw(canvas);
        
        // This reverses the onMeasure mapping: with thumbWidth 40 and usableWidth 460, lowPos 135
        // gives (135 - 20) * 100 / 460 = 25.0.
        double tempVal = (this.lowPos - this.thumbWidth / 2) * this.maxProgress / this.usableWidth;
        double low = roundToTwoDecimals(tempVal);
        
        tempVal = (this.highPos - this.thumbWidth / 2) * this.maxProgress / this.usableWidth;
        double high = roundToTwoDecimals(tempVal);
        if (this.showText) {
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setColor(Color.RED);
            this.textPaint.setTextSize(20f);
            // Labels show only the integer part of each value, centred a few pixels left of each
            // thumb centre.
            canvas.drawText((int) low + "", ((int) this.lowPos) - 2 - 2, 15.0f, this.textPaint);
            canvas.drawText((int) high + "", ((int) this.highPos) - 2, 15.0f, this.textPaint);
        }
        // This runs on every redraw, so the listener hears about each touch step, layout pass or
        // other invalidate unless suppressCallback is set.
        if (this.listener == null || this.suppressCallback) {
            return;
        } else {
            this.listener.onProgressChanged(this, low, high);
            return;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	this.measuredWidth = measureSize(widthMeasureSpec);
    	
		this.viewWidth = this.measuredWidth;
        // Positions come from the progress values only on the first measure with a non-zero width.
        // Later measures update viewWidth but keep lowPos, highPos and usableWidth.
        if (this.needInit && this.measuredWidth > 0) {
            this.highPos = (this.measuredWidth - this.thumbWidth / 2);
            this.lowPos = (this.thumbWidth / 2);
            this.usableWidth = this.measuredWidth - this.thumbWidth;
            // Example: width 500 and thumbWidth 40 give usableWidth 460, a low value of 25 out of
            // 100 puts lowPos at 115 + 20 = 135, and the default high of 100 puts highPos at 480.
            double tempVal = (this.progressLowValue / this.maxProgress) * this.usableWidth;
            this.lowPos = roundToTwoDecimals(tempVal) + this.thumbWidth / 2;
            
            tempVal = (this.progressHighValue / this.maxProgress) * this.usableWidth;
            this.highPos = roundToTwoDecimals(tempVal) + this.thumbWidth / 2;
            
            this.needInit = false;
        }
        // The height covers the label strip, the thumbs and 2 spare pixels.
        setMeasuredDimension(this.measuredWidth, this.thumbHeight + this.topOffset + 2);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// On touch-down the listener's start hook runs and callbacks are re-enabled, then the hit
    	// zone decides whether a thumb is picked up or jumps to the finger.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		if (this.listener != null) {
                this.listener.onStartTrackingTouch();
                this.suppressCallback = false;
            }
            
    		this.pressedThumb = hitTest(event);
            if (this.pressedThumb == 1) {
            	this.thumbLow.setState(STATE_PRESSED);
            } else if (this.pressedThumb == 2) {
            	this.thumbHigh.setState(STATE_PRESSED);
            } else if (this.pressedThumb == 3) {
            	this.thumbLow.setState(STATE_PRESSED);
                // In zone 3 the low thumb jumps to the finger, clamped to the ends of travel. No
                // check against the high thumb is needed, because zone 3 lies at or left of the
                // midpoint between the thumbs.
                if (event.getX() < 0.0f || event.getX() <= this.thumbWidth / 2) {
                    this.lowPos = this.thumbWidth / 2;
                } else {
                	if (event.getX() > this.viewWidth - this.thumbWidth / 2) {
                		this.lowPos = this.thumbWidth / 2 + this.usableWidth;
                    } else {
                    	this.lowPos = roundToTwoDecimals(event.getX());
                    }
                }
            } else if (this.pressedThumb == 4) {
            	this.thumbHigh.setState(STATE_PRESSED);
                // Zone 4 lies right of the midpoint, so the jumping high thumb cannot pass the low
                // one; it is clamped only at the end of travel.
                if (event.getX() >= this.viewWidth - this.thumbWidth / 2) {
                	this.highPos = this.usableWidth + this.thumbWidth / 2;
                } else {
                	this.highPos = roundToTwoDecimals(event.getX());
                }
            }
            redraw();
    	} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    		// Only a thumb picked up at touch-down (codes 1 and 2) is dragged, so after a jump
    		// from zone 3 or 4, further moves leave the positions as they are.
    		if (this.pressedThumb == 1) {
                if (event.getX() < 0.0f || event.getX() <= this.thumbWidth / 2) {
                	this.lowPos = this.thumbWidth / 2;
                } else if (event.getX() >= this.viewWidth - this.thumbWidth / 2) {
                	this.lowPos = (this.thumbWidth / 2 + this.usableWidth);
                    this.highPos = this.lowPos;
                } else {
                	this.lowPos = roundToTwoDecimals(event.getX());
                    // This keeps low at or below high: a low thumb dragged over the high one
                    // pushes it along, capped at the end of travel.
                    if (this.highPos - this.lowPos <= 0.0d) {
                    	this.highPos = this.lowPos <= this.usableWidth + this.thumbWidth / 2 ? this.lowPos : this.usableWidth + this.thumbWidth / 2;
                    }
                }
            } else if (this.pressedThumb == 2) {
                // Dragged left of the start, both thumbs park at the start of travel.
                if (event.getX() < this.thumbWidth / 2) {
                	this.highPos = this.thumbWidth / 2;
                	this.lowPos = this.thumbWidth / 2;
                } else if (event.getX() > this.viewWidth - this.thumbWidth / 2) {
                	this.highPos = this.thumbWidth / 2 + this.usableWidth;
                } else {
                	this.highPos = roundToTwoDecimals(event.getX());
                    // This is the mirror rule: a high thumb dragged under the low one pushes it
                    // back, but not below the start of travel.
                    if (this.highPos - this.lowPos <= 0.0d) {
                    	this.lowPos = this.highPos >= this.thumbWidth / 2 ? this.highPos : this.thumbWidth / 2;
                    }
                }
            }
    		redraw();
    	} else if (event.getAction() == MotionEvent.ACTION_UP) {
    		this.thumbLow.setState(STATE_EMPTY);
    		this.thumbHigh.setState(STATE_EMPTY);
            if (this.listener != null) {
                this.listener.onStopTrackingTouch();
            }
    	}
        // Every event is consumed, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setMaxProgress(int maxProgress) {
        // Positions are not recomputed, so the next onDraw reports the current positions against
        // the new maximum.
        this.maxProgress = maxProgress;
    }

    public void setOnSeekBarChangeListener(PressureChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressHigh(double progressHighValue) {
    	this.progressHighValue = progressHighValue;
    	// The current usableWidth is used; before the first measure it is 0, and onMeasure then
    	// remaps the stored value once a width is known.
    	this.highPos = roundToTwoDecimals(this.progressHighValue / this.maxProgress * this.usableWidth) + this.thumbWidth / 2;
        // This mutes the listener so the change is not reported back from onDraw; the next
        // touch-down re-enables it.
        this.suppressCallback = true;
        redraw();
    }

    public void setProgressLow(double progressLowValue) {
    	this.progressLowValue = progressLowValue;
    	this.lowPos = roundToTwoDecimals(this.progressLowValue / this.maxProgress * this.usableWidth) + this.thumbWidth / 2;
        this.suppressCallback = true;
        redraw();
    }
    
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * onProgressChanged comes from each unmuted onDraw with the rounded values, and the other two
     * methods come on touch-down and touch-up.
     */
    public interface PressureChangeListener {
        void onProgressChanged(SeekBarPressure seekBarPressure, double lowValue, double highValue);
        void onStartTrackingTouch();
        void onStopTrackingTouch();
    }
}
