/* Plain stand-in for achartengine's BarChart (achartengine is not served by any registry): only its Type names are used. */
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT, STACKED
    }
}
