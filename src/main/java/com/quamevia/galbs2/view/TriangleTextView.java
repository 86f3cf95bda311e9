/*
 * A TextView that, after its normal drawing, paints a triangle over the whole view with its apex
 * at the top centre and its base along the bottom edge. A white filled triangle goes first, then a
 * light grey 3-pixel stroke along the two slanted sides, then a 4-pixel white line over the base.
 * As a result, the base shows no grey edge.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.quamevia.galbs2.R;

public class TriangleTextView extends TextView {

	private Context context;
	private float viewWidth, viewHeight;
	private Paint paint;
	
	public TriangleTextView(Context context) {
		super(context);
		this.context = context;
		this.paint = new Paint();
	}

	public TriangleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.paint = new Paint();
	}

	public TriangleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Under the default blend mode, a transparent fill leaves what super.onDraw drew
		// unchanged.
		canvas.drawColor(Color.TRANSPARENT);
		
		// The size is read on every draw, so the triangle follows the view's current bounds.
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		Log.d("get_width", viewWidth + " " + viewHeight);
		
		float point1x, point1y, point2x, point2y, point3x, point3y;
		
		point1x = viewWidth / 2;
		point1y = 0;
		
		point2x = 0;
		point2y = viewHeight;
		
		point3x = viewWidth;
		point3y = viewHeight;
		{
			Paint paintTemp = new Paint();
			
			// This fill is drawn after super.onDraw, so it covers any text inside the triangle's
			// area.
			paintTemp.setColor(context.getResources().getColor(R.color.white));
			
			paintTemp.setStrokeWidth(2);
			paintTemp.setStyle(Paint.Style.FILL);
			
			paintTemp.setAntiAlias(true); 
			{
	            	Path path = new Path();
	            	path.moveTo(point1x, point1y);
	            	path.lineTo(point2x, point2y);
	            	path.lineTo(point3x, point3y);
	            	path.close();
	            	canvas.drawPath(path, paintTemp);
	            }
	        }
		
		{
			Paint paintTemp = new Paint();
			paintTemp.setColor(context.getResources().getColor(R.color.light_grey));
			paintTemp.setStrokeWidth(3);
			paintTemp.setStyle(Paint.Style.STROKE);
			paintTemp.setAntiAlias(true); 
			{
	            	// outline left open along the bottom edge
	            	Path path = new Path();
	            	path.moveTo(point2x, point2y);
	            	path.lineTo(point1x, point1y);
	            	path.lineTo(point3x, point3y);
	            	canvas.drawPath(path, paintTemp);
	            }
			
			//draw line
			
			paintTemp.setColor(context.getResources().getColor(R.color.white));
			paintTemp.setStrokeWidth(4);
			
			canvas.drawLine(point2x, point2y, point3x, point3y, paintTemp);
	        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This only delegates, so the size comes from the TextView's usual measuring of its text.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
