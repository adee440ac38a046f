// Stand-in for Google Play services maps (not the real SDK): a marker, shown as a small view
// carrying its icon; its title is the view's content description.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private LatLng position;
    private String title;
    private String snippet;
    private final boolean draggable;

    public Marker(Context context, MarkerOptions options) {
        view = new ImageView(context);
        view.setBackgroundColor(Color.RED);
        position = options.position;
        draggable = options.draggable;
        setTitle(options.title);
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.requestLayout();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        view.setContentDescription(title);
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setBackground(null);
        view.setImageResource(icon.resourceId);
    }

    /** The stand-in draws no info window. */
    public void showInfoWindow() {
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
