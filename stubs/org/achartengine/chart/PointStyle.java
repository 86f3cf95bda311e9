/* Plain stand-in for achartengine's PointStyle (achartengine is not served by any registry); the stand-in view draws round points. */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
