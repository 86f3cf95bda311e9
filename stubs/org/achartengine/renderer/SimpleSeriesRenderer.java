/* Plain stand-in for achartengine's SimpleSeriesRenderer (achartengine is not served by any registry): how one series is drawn.
 * The stand-in view uses the colour and the value labels; the finer text placement settings are taken and not used. */
package org.achartengine.renderer;

import android.graphics.Paint;

public class SimpleSeriesRenderer {
    private int color = 0xff0000ff;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setChartValuesTextSize(float size) {
        this.chartValuesTextSize = size;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesSpacing(float spacing) {
    }

    public void setChartValuesTextAlign(Paint.Align align) {
    }

    public void setDisplayChartValuesDistance(int distance) {
    }

    public void setHighlighted(boolean highlighted) {
    }
}
