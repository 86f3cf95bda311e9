/* Plain stand-in for Google Maps' MapView (Google Maps is not served by any registry; it renders map tiles from servers):
 * a FrameLayout on a plain ground that places its map's markers and info window as child views at their points
 * (Web Mercator round the camera), draws circles and lines, and reports taps to the map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    /** Point and vertical offset of each child view, in child order. */
    private final List<LatLng> anchors = new ArrayList<LatLng>();
    private final List<Integer> offsets = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap();
        attach();
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        attach();
    }

    private void attach() {
        setWillNotDraw(false);
        setBackgroundColor(0xffe5e3df);
        map.view = this;
        refresh();
    }

    /** Rebuilds the child views from the map's markers and info window. */
    void refresh() {
        removeAllViews();
        anchors.clear();
        offsets.clear();
        int iconHeight = 0;
        for (final Marker marker : map.getMarkers()) {
            ImageView icon = new ImageView(getContext());
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            icon.setImageBitmap(bitmap);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.onMarkerTapped(marker);
                }
            });
            place(icon, marker.getPosition(), 0);
            if (marker == map.infoWindowMarker && bitmap != null) {
                iconHeight = bitmap.getHeight();
            }
        }
        final Marker shown = map.infoWindowMarker;
        View window = map.infoWindowView;
        if (shown != null && window == null && shown.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(shown.getTitle());
            title.setBackgroundColor(0xffffffff);
            title.setTextColor(0xff202020);
            window = title;
        }
        if (shown != null && window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.onInfoWindowTapped(shown);
                }
            });
            place(window, shown.getPosition(), -iconHeight);
        }
        invalidate();
    }

    private void place(View child, LatLng point, int yOffset) {
        addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        anchors.add(point);
        offsets.add(yOffset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount() && i < anchors.size(); i++) {
            View child = getChildAt(i);
            if (anchors.get(i) == null) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            float[] p = toScreen(anchors.get(i));
            int x = Math.round(p[0]) - child.getMeasuredWidth() / 2;
            int y = Math.round(p[1]) + offsets.get(i) - child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Circle circle : map.getCircles()) {
            float[] c = toScreen(circle.getCenter());
            float radius = (float) (circle.getRadius() / metresPerPixel(circle.getCenter()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c[0], c[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c[0], c[1], radius, paint);
        }
        for (Polyline line : map.getPolylines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            for (int i = 1; i < line.getPoints().size(); i++) {
                float[] a = toScreen(line.getPoints().get(i - 1));
                float[] b = toScreen(line.getPoints().get(i));
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onGroundTapped(fromScreen(event.getX(), event.getY()));
        }
        return true;
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double[] toWorld(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
        return new double[] {(point.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    private float[] toScreen(LatLng point) {
        double[] p = toWorld(point);
        double[] centre = toWorld(map.getCameraPosition().target);
        return new float[] {(float) (p[0] - centre[0] + getWidth() / 2.0), (float) (p[1] - centre[1] + getHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        double[] centre = toWorld(map.getCameraPosition().target);
        double wx = x - getWidth() / 2.0 + centre[0];
        double wy = y - getHeight() / 2.0 + centre[1];
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize())))),
                wx / worldSize() * 360 - 180);
    }

    private double metresPerPixel(LatLng at) {
        return 40075016.686 * Math.cos(Math.toRadians(at.latitude)) / worldSize();
    }
}
