/* Plain stand-in for achartengine's XYValueSeries (achartengine is not served by any registry): points that each carry a value too. */
package org.achartengine.model;

public class XYValueSeries extends XYSeries {
    public XYValueSeries(String title) {
        super(title);
    }

    public void add(double x, double y, double value) {
        points.add(new double[] {x, y, value});
    }

    public double getValue(int index) {
        return points.get(index)[2];
    }
}
