/*
 * A SeekBar that draws a bitmap, with a line of text centred on it, in a strip below the bar that
 * slides with the progress. init loads the bitmap, builds the Paint and then reserves padding:
 * half the bitmap width on each side and its full height at the bottom, so the label fits at both
 * ends of the track. updatePadding is the only way that padding gets applied, since setPadding is
 * ignored unless allowPadding is briefly opened. setBitmap swaps the image and reapplies the
 * padding, while setText and the colour and size setters only change what the next onDraw uses.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.quamevia.galbs2.R;

public class NumberBottonSeekBar extends SeekBar {
	private String text = "";
	private Paint paint;
	private Bitmap bitmap;
	private float bitmapHeight;
	private float bitmapWidth;
	private float textWidth;

	private int paddingTop;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	
	private int textPaddingLeft;
	private int textPaddingTop;
	
	private int imagePaddingLeft;
	private int imagePaddingTop;

	private boolean allowPadding = true;

	private int viewHeight;

	private Resources resources;
	
	public NumberBottonSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberBottonSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		resources = getResources();

		viewHeight = this.getHeight();

		loadBitmap();
		initPaint();
		updatePadding();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		// textSize is already 13 here, because its initializer runs before any constructor body
		// even though it is written lower in the class.
		paint.setTextSize(textSize);
		paint.setColor(0xff23fc4f);
	}

	private void loadBitmap() {
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.seek_bar_progress_pop);
		if (null != bitmap) {
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
		}else{
			this.bitmapWidth = 0;
			this.bitmapHeight = 0;
		}

	}

	private void updatePadding() {
		int p1 = this.paddingTop;
		// Example: a 40x30 bitmap with the offset fields at 0 gives left and right padding of 20
		// and bottom padding of 30.
		int p2 = getBitmapWidth() / 2 + paddingLeft;
		int p3 = getBitmapWidth() / 2 + paddingRight;
		int p4 = getBitmapHeigh() + paddingBottom;

		// The gate is opened only for this call and then closed, so later setPadding calls from
		// outside leave the padding as computed here.
		allowPadding = true;
		setPadding(p2, p1, p3, p4);
		allowPadding = false;
	}

	private int getBitmapHeigh() {
		return (int) Math.ceil(this.bitmapHeight);
	}

	private int getBitmapWidth() {
		return (int) Math.ceil(this.bitmapWidth);
	}

	private float getTextHei() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Measures from the top of the tallest glyph to the lowest descent, rounds up and adds 2
		// pixels. onDraw adds a quarter of this to the bitmap's centre line to place the text
		// baseline.
		return (float) Math.ceil(fm.descent - fm.top) + 2;
	}
	
	public int getImagepaddingleft() {
		return imagePaddingLeft;
	}

	public int getImagepaddingtop() {
		return imagePaddingTop;
	}

	public int getTextpaddingleft() {
		return textPaddingLeft;
	}

	public int getTextpaddingtop() {
		return textPaddingTop;
	}

	public int getTextsize() {
		return textSize;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			this.textWidth = paint.measureText(text);
			
			Rect bounds = getProgressDrawable().getBounds();
			
			// This is integer arithmetic: a track 200 wide with progress 33 and max 100 gives 6600
			// / 100 = 66 pixels from the track start.
			float x = bounds.width() * this.getProgress() / this.getMax() + this.imagePaddingLeft + this.paddingLeft;
			float y = this.getHeight() - this.paddingBottom - this.bitmapHeight;
			float textX = bounds.width() * this.getProgress() / this.getMax() + this.bitmapWidth / 2 - this.textWidth / 2 + this.textPaddingLeft + this.paddingLeft;
			float textY = this.textPaddingTop + y + this.bitmapHeight / 2 + getTextHei() / 4;
			canvas.drawBitmap(bitmap, x, y, paint);
			canvas.drawText(text, textX, textY, paint);
		} catch (Exception ex) {
			// Any exception while drawing, such as division by a max of 0, is printed, and the
			// rest of that frame's drawing is skipped.
			ex.printStackTrace();
		}
	}

	public void setBitmap(int resId) {
		bitmap = BitmapFactory.decodeResource(resources, resId);
		if (null != bitmap) {
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
		}else{
			this.bitmapWidth = 0;
			this.bitmapHeight = 0;
		}
		updatePadding();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// A call made while the SeekBar constructor runs is dropped too, because allowPadding
		// keeps its default false until this class's field initializers run.
		if (allowPadding) {
			super.setPadding(left, top, right, bottom);
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}
	
	private int textSize = 13;

	public void setTextSize(int size) {
		textSize = size;
		paint.setTextSize(size);
	}
}
