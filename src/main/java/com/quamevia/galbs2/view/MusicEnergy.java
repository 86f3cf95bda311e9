/*
 * Draws a scrolling trace of audio data on a SurfaceView, redrawn about every 100 ms from a
 * Handler. Each frame takes 1024 values from an AudioVisualizer, adds every 32nd one to a history,
 * trims that history to the surface width and draws it right-aligned as a line around the vertical
 * center. start creates the visualizer and sets up the paint, stop releases it, and the surface
 * callbacks begin and end the frame loop.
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
import java.util.Arrays;
import java.util.List;

public class MusicEnergy extends SurfaceView
        implements SurfaceHolder.Callback {
    AudioVisualizer visualizer = null;
    private int[] fftData = new int[1024];
    /**
     * At most one entry per pixel column, oldest first, so each frame's 32 new samples push the
     * trace to the left.
     */
    private List<Integer> energyHistory = new ArrayList<>();
    private final Paint paint = new Paint();
    private int paintColor = Color.WHITE;
    private int drawColor = Color.BLACK;

    int width = 0;
    int centerY = 0;

    final SurfaceHolder holder = getHolder();

    public MusicEnergy(Context context) {
        super(context);
        holder.addCallback(this);
    }

    public MusicEnergy(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder.addCallback(this);
    }

    private final Handler handler = new Handler();
    private final Runnable frameRunnable = new Runnable() {
        @Override public void run() { drawFrame(); }
    };

    void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) drawBars(canvas);
        } finally {
            if (canvas != null) holder.unlockCanvasAndPost(canvas);
        }
        // Dropping any pending frame before posting keeps just one frame queued, even when
        // surfaceCreated calls drawFrame again.
        handler.removeCallbacks(frameRunnable);

        // The loop stops when surfaceDestroyed removes the pending frame. If lockCanvas returns
        // null, the frame is skipped.
        handler.postDelayed(frameRunnable, 100);
    }

    void drawBars(Canvas canvas) {
        canvas.save();

        canvas.drawColor(drawColor);

        if (visualizer != null)
            fftData = visualizer.getData(centerY, 100);
        else
            Arrays.fill(fftData, 0);

        for (int i = 0; i < fftData.length; i+=32)
            energyHistory.add(fftData[i]);
        while (energyHistory.size() > width) energyHistory.remove(0);

        int lastY = centerY;
        if (energyHistory.size() > 0)
            lastY += energyHistory.get(0);
        for (int i = 0, size = energyHistory.size(); i < width; ++i) {
            // Right-aligns the history: with width 100 and 40 entries, columns 0 to 60 draw points
            // at the oldest entry's height, and columns 61 to 99 draw lines to entries 1 to 39.
            if (size > width - i) {
                canvas.drawLine(i-1, lastY, i, centerY + energyHistory.get(i - width + size), paint);
                lastY = centerY + energyHistory.get(i - width + size);
            } else canvas.drawPoint(i, lastY, paint);
        }

        canvas.restore();
    }

    public void start() {
        visualizer = new AudioVisualizer(0, 1024);
        visualizer.start();

        // The paint color is read only here, so setPaintColor shows at the next start, while
        // setDrawColor shows on the next frame.
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void stop() {
        if (visualizer != null) {
            visualizer.stop();
            visualizer.release();
            visualizer = null;
        }
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (visualizer != null) {
            visualizer.stop();
            visualizer.release();
            visualizer = null;
        }
    }

    public void setDrawColor(int color) {
        drawColor = color;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    @Override public void surfaceChanged(SurfaceHolder holder,
                                         int format, int width, int height) {
        centerY = height / 2;
        this.width = width;
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        drawFrame();
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        handler.removeCallbacks(frameRunnable);
    }
}
