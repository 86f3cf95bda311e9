/* Plain stand-in for the Baidu map SDK's Stroke (the SDK is not served by any registry): outline width and colour of a shape. */
package com.baidu.mapapi.map;

public class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
