/*
 * Spins a dot round a circle as an endless loading indicator. onSizeChanged fixes the circle's
 * size, builds a PathMeasure over it and starts a repeating animator whose fraction, stored in
 * progress, becomes a point on the circle on each draw. Drawing waits for the first size change,
 * and the animator is cancelled on detach and restarted on reattach once a size is known.
 */
package com.quamevia.galbs2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quamevia.galbs2.R;

public class CustomCircleProgressView extends FrameLayout {

    int viewWidth;
    int viewHeight;
    PointF center;
    PointF dotPosition;
    int radius;
    int padding = 8;
    Paint ringPaint, dotPaint;
    ValueAnimator animator;
    float progress = 0f;
    Context context;
    PathMeasure pathMeasure;
    double circumference;
    float[] posBuffer = new float[2], tanBuffer = new float[2];

    public CustomCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        ringPaint = new Paint();
        dotPaint = new Paint();

        // The ring is stroked with the transparent color resource; the visible part is the dot.
        ringPaint.setColor(getResources().getColor(R.color.transparent));
        ringPaint.setStrokeWidth(4f);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        dotPaint.setColor(getResources().getColor(R.color.theme2_title_background_color));
        // A 20 px stroke with a round cap makes drawPoint paint a filled disc rather than a single
        // pixel.
        dotPaint.setStrokeWidth(20f);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setAntiAlias(true);

        createAnimator();
        // A layout with no background is not drawn unless it asks to be.
        setWillNotDraw(false);
    }

    private void updateDotPosition () {
        if (pathMeasure != null) {
            // Turns the fraction into an arc length and reads the matching point off the path;
            // with radius 52 the circumference is about 326.7, so progress 0.25 lands about 81.7
            // along the circle.
            float distance = (float) (progress * circumference);
            pathMeasure.getPosTan(distance, posBuffer, tanBuffer);
            dotPosition = new PointF(posBuffer[0], posBuffer[1]);
        }
    }

    private void setupCircle() {
        setPadding(padding, padding, padding, padding);
        // Fits the circle into the shorter side less padding: a 200 by 120 view gives radius 60 -
        // 8 = 52, centered at (100, 60).
        radius = Math.min(viewHeight, viewWidth) / 2 - padding;
        circumference = 2 * Math.PI * radius;
        center = new PointF(viewWidth / 2, viewHeight / 2);
        // Top of the circle, used until the first draw moves the dot along the path.
        dotPosition = new PointF(viewWidth / 2, viewHeight / 2 - radius);

        Path path = new Path();
        path.addCircle(center.x, center.y, radius, Path.Direction.CW);
        pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        // Started here because the path exists only once the size is known.
        startAnimation();
    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        // One lap per second, repeated forever; each update stores the fraction and redraws.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                invalidate();
            }
        });
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No size yet, so there is no circle to draw.
        if (center == null) {
            return;
        }

        canvas.drawCircle(
                center.x,
                center.y,
                radius,
                ringPaint
        );

        updateDotPosition();
        canvas.drawPoint(dotPosition.x, dotPosition.y, dotPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back on screen with a size already known, the dot goes round again.
        if (center != null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that has left the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        setupCircle();
    }
}
