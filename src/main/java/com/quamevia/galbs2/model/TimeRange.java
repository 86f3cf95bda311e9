package com.quamevia.galbs2.model;

/**
 * A daily time range such as 06:00 to 22:00, as "HH:mm" texts.
 */
public class TimeRange {
    private final String startTime;
    private final String endTime;

    public TimeRange(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
