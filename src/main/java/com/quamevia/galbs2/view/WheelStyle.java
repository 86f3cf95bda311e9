package com.quamevia.galbs2.view;

/**
 * What a WheelView lists: the left wheel of a time picker holds the hours 00-23, the right one
 * the minutes 00-59. An item's index is its value.
 */
public enum WheelStyle {
    LEFT(24), RIGHT(60);

    private final int itemCount;

    WheelStyle(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getItemText(int index) {
        return String.format("%02d", index);
    }
}
