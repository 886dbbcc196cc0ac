/*
 * Mutable marker settings: position, image name, drawing on top, scale and orientation. Each is a
 * plain field with a getter and a setter that does no checking.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.enums.MarkerOrientationType;

/**
 * An image placed on the indoor map at a position.
 */
public class Marker {
    private LocationCoordinate location;
    /**
     * null until set.
     */
    private String imageName;
    /**
     * false until set.
     */
    private boolean drawOnTop;
    /**
     * Starts at 1; the setter accepts any value, including zero or a negative number.
     */
    private double scale = 1;
    /**
     * Stays HORIZONTAL unless set otherwise.
     */
    private MarkerOrientationType orientationType = MarkerOrientationType.HORIZONTAL;

    /**
     * Only the location is given here; every other field keeps its default until set.
     */
    public Marker(LocationCoordinate location) {
        this.location = location;
    }

    public LocationCoordinate getLocation() {
        return location;
    }

    public void setLocation(LocationCoordinate location) {
        this.location = location;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isDrawOnTop() {
        return drawOnTop;
    }

    public void setDrawOnTop(boolean drawOnTop) {
        this.drawOnTop = drawOnTop;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public MarkerOrientationType getOrientationType() {
        return orientationType;
    }

    public void setOrientationType(MarkerOrientationType orientationType) {
        this.orientationType = orientationType;
    }
}
