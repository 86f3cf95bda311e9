/* Plain stand-in for achartengine's ChartFactory (achartengine is not served by any registry; it is a chart renderer): each
 * chart is a stand-in GraphicalView that keeps the dataset and renderer it is given. */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, false);
    }

    /** Each series holds a low and a high point per category (see RangeCategorySeries.toXYSeries); each pair is a bar. */
    public static GraphicalView getRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true);
    }
}
