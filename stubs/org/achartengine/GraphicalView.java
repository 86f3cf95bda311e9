/* Plain stand-in for achartengine's GraphicalView (achartengine is not served by any registry; it is a chart renderer): a view
 * that keeps its chart's dataset and renderer, draws points (or low-high bars) with the axes and text labels in the renderer's
 * ranges and margins, and picks the point nearest to the last touch for getCurrentSeriesAndPoint. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean rangeBars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean rangeBars) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.rangeBars = rangeBars;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** The visible point within the pick distance of the last touch, nearest first; null without a touch or a point there. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!renderer.isClickEnabled() || Float.isNaN(touchX)) {
            return null;
        }
        SeriesSelection best = null;
        double bestDistance = renderer.getSelectableBuffer();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (!visible(series.getX(i), series.getY(i))) {
                    continue;
                }
                double distance = Math.hypot(toX(series.getX(i)) - touchX, toY(series.getY(i)) - touchY);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] m = renderer.getMargins();
        float bottom = getHeight() - m[2];
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(m[1], bottom, getWidth() - m[3], bottom, paint);
        canvas.drawLine(m[1], m[0], m[1], bottom, paint);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), toX(label.getKey()), bottom + renderer.getLabelsTextSize(), paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), m[1] - 4, toY(label.getKey()), paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer style = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : null;
            float radius = style instanceof XYSeriesRenderer ? ((XYSeriesRenderer) style).getPointStrokeWidth() : 4;
            paint.setColor(style != null ? style.getColor() : 0xff808080);
            int step = rangeBars ? 2 : 1;
            for (int i = 0; i + step - 1 < series.getItemCount(); i += step) {
                double x = series.getX(i);
                double y = series.getY(i + step - 1);
                if (!visible(x, y)) {
                    continue;
                }
                if (rangeBars) {
                    paint.setStrokeWidth(radius * 2);
                    canvas.drawLine(toX(x), toY(series.getY(i)), toX(x), toY(y), paint);
                } else {
                    canvas.drawCircle(toX(x), toY(y), radius, paint);
                }
                if (style != null && style.isDisplayChartValues()) {
                    paint.setTextSize(style.getChartValuesTextSize());
                    canvas.drawText(String.valueOf(y), toX(x), toY(y) - radius - 2, paint);
                }
            }
        }
    }

    private boolean visible(double x, double y) {
        return x >= range(0) && x <= range(1) && y >= range(2) && y <= range(3);
    }

    /** The renderer's x min, x max, y min or y max, or where unset the data's. */
    private double range(int which) {
        double set = which == 0 ? renderer.getXAxisMin() : which == 1 ? renderer.getXAxisMax()
                : which == 2 ? renderer.getYAxisMin() : renderer.getYAxisMax();
        if (!Double.isNaN(set)) {
            return set;
        }
        double found = which % 2 == 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = which < 2 ? series.getX(i) : series.getY(i);
                found = which % 2 == 0 ? Math.min(found, v) : Math.max(found, v);
            }
        }
        return found;
    }

    private float toX(double x) {
        int[] m = renderer.getMargins();
        double span = range(1) - range(0);
        return (float) (m[1] + (span == 0 ? 0.5 : (x - range(0)) / span) * (getWidth() - m[1] - m[3]));
    }

    private float toY(double y) {
        int[] m = renderer.getMargins();
        double span = range(3) - range(2);
        return (float) (getHeight() - m[2] - (span == 0 ? 0.5 : (y - range(2)) / span) * (getHeight() - m[0] - m[2]));
    }
}
