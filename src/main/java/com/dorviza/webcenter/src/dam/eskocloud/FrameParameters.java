package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * Frame capture settings of a cloud video preview: frame size, the interval in seconds between
 * captures and the most captures to take (not positive: no limit, the interval is used as given).
 * Serialized into the request payload, so the field names are JSON keys.
 */
public class FrameParameters {
    private int width;
    private int height;
    private int interval;
    private int maxCaptures;

    public FrameParameters(int width, int height, int interval, int maxCaptures) {
        this.width = width;
        this.height = height;
        this.interval = interval;
        this.maxCaptures = maxCaptures;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getMaxCaptures() {
        return maxCaptures;
    }
}
