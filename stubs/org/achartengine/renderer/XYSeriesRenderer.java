/* Plain stand-in for achartengine's XYSeriesRenderer (achartengine is not served by any registry): a series drawn as points, of the stroke width's radius. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float pointStrokeWidth = 4;

    /** The stand-in view draws every point round. */
    public void setPointStyle(PointStyle style) {
    }

    public void setPointStrokeWidth(float width) {
        this.pointStrokeWidth = width;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }
}
