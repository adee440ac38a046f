// Stand-in for Google Play services maps (not the real SDK): a circle to draw, kept by the map.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private int strokeColor;
    private float strokeWidth;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
