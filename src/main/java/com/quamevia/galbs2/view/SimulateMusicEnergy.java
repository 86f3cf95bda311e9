/*
 * A SurfaceView that animates a random waveform, redrawn about every 100 ms. drawFrame paints one
 * frame and reposts redrawTask on the view's Handler. The task draws again only while the view is
 * not paused, so stop ends the loop at its next tick and start restarts it. surfaceChanged
 * supplies the width and vertical centre that the wave uses.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SimulateMusicEnergy extends SurfaceView implements SurfaceHolder.Callback {
	private final Handler handler = new Handler();
	private List<Integer> energyHistory = new ArrayList<Integer>();
	private final Paint paint = new Paint();
	private Random random = new Random();
	
	private boolean paused = true;
	int surfaceWidth = 0;
	int centerY = 0;
	
	final SurfaceHolder holder = getHolder();
	
	private int paintColor = Color.WHITE;
	private int backgroundColor = Color.BLACK;

	public SimulateMusicEnergy(Context context) {
		super(context);
		holder.addCallback(this);
	}

	public SimulateMusicEnergy(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder.addCallback(this);
	}

	// 绘制循环
	private final Runnable redrawTask = new Runnable() {
		public void run() {
			if (!paused) {
				drawFrame();
			}
		}
	};

	// 更新波形的动画效果
	void drawFrame() {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				drawWave(canvas);
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		// Removing any pending task first keeps just one frame scheduled, even when drawFrame is
		// also called from start or surfaceCreated.
		handler.removeCallbacks(redrawTask);
		handler.postDelayed(redrawTask, 100);
	}

	void drawWave(Canvas canvas) {
		canvas.save();
		canvas.drawColor(backgroundColor);
		/**
		 * 除以32可以改变波形的数量
		 */
		
		for (int x = 0; x < surfaceWidth; x += 32) {
			// One sample in -99..99 is added per 32 pixels of width, for example 10 per frame at
			// width 320; at width 0 none are added.
			int v = random.nextInt(100);
			if (random.nextBoolean()) {
				v = -v;
			}
			energyHistory.add(v);
		}
		
		// The history is capped at the surface width by dropping the oldest samples from the
		// front.
		while (energyHistory.size() > surfaceWidth) {
			energyHistory.remove(0);
		}
		
		energyHistory.add(0, 0);
		
		int old_y_value = centerY;
		if (energyHistory.size() > 0) {
			old_y_value = centerY + energyHistory.get(0);
		}
		
		// Samples are right-aligned: column x reads index x - surfaceWidth + size, so the newest
		// sample lands at the right edge, and columns with no sample get a point at the previous
		// height.
		int i = energyHistory.size();
		for (int x = 0; x < surfaceWidth; x++) {
			if (i <= surfaceWidth - x) {
				canvas.drawPoint(x, old_y_value, paint);
			} else {
				canvas.drawLine(x - 1, old_y_value, x, centerY + energyHistory.get(x - surfaceWidth + i), paint);
				old_y_value = centerY + energyHistory.get(x - surfaceWidth + i);
			}
		}
		canvas.restore();
	}

	public void start() {
		paused = false;
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		drawFrame();
	}

	public void stop() {
		paused = true;
		energyHistory.clear();
	}

	public void setDrawColor(int color) {
		this.backgroundColor = color;
	}

	public void setPaintColor(int color) {
		this.paintColor = color;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		centerY = height / 2;
		surfaceWidth = width;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceWidth is still 0 on the first creation, because surfaceChanged comes later, so
		// this first frame shows only the background.
		drawFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacks(redrawTask);
	}
}
