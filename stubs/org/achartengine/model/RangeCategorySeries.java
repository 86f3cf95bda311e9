/* Plain stand-in for achartengine's RangeCategorySeries (achartengine is not served by any registry): one low-high range per category. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {
    private final String title;
    private final List<double[]> ranges = new ArrayList<double[]>();

    public RangeCategorySeries(String title) {
        this.title = title;
    }

    public void add(double min, double max) {
        ranges.add(new double[] {min, max});
    }

    public int getItemCount() {
        return ranges.size();
    }

    /** Category k (from 0) becomes two points at x = k + 1: its low, then its high value. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int k = 0; k < ranges.size(); k++) {
            series.add(k + 1, ranges.get(k)[0]);
            series.add(k + 1, ranges.get(k)[1]);
        }
        return series;
    }
}
