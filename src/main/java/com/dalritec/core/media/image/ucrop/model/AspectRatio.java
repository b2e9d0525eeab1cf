package com.dalritec.core.media.image.ucrop.model;

/**
 * A crop frame's aspect ratio, ratioX:ratioY, with an optional title; 0 on either side means a
 * free ratio.
 */
public class AspectRatio {
    private final String title;
    private final float ratioX;
    private final float ratioY;

    /**
     * Nothing is checked; any value, zero or negative included, is stored as given.
     */
    public AspectRatio(String title, float ratioX, float ratioY) {
        this.title = title;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public String getTitle() {
        return title;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }
}
