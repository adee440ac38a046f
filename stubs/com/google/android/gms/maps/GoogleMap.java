// Stand-in for Google Play services maps (not the real SDK, no tiles): keeps camera, type,
// markers and listeners, and shows each marker as a small view carrying its icon, placed
// around the camera target. Tapping a marker view calls the click listener; dragging a
// draggable one moves it and calls the drag listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final MapLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType;
    private OnCameraChangeListener cameraListener;
    private OnMarkerDragListener dragListener;
    private OnMarkerClickListener clickListener;

    GoogleMap(Context context) {
        view = new MapLayout(context);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        clickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Jumps to the new position at once and calls the listener before returning; the library
     * animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        view.requestLayout();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        markers.add(marker);
        view.addView(marker.getView(), new FrameLayout.LayoutParams(48, 48));
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener's result is ignored here; the library, on false, centres the
                    // camera on the marker and shows its info window.
                    clickListener.onMarkerClick(marker);
                }
            }
        });
        marker.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return marker.isDraggable() && drag(marker, event);
            }
        });
        return marker;
    }

    public void addCircle(CircleOptions options) {
        // The circle is kept but never drawn, and no Circle is returned as the library's addCircle
        // does.
        circles.add(options);
    }

    /** Removes every marker and circle. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        markers.clear();
        circles.clear();
    }

    /** Hands back a picture of the map's view. */
    public void snapshot(SnapshotReadyCallback callback) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private boolean drag(Marker marker, MotionEvent event) {
        if (dragListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // The drag starts on touch down here; the library starts a marker drag only after a
            // long press.
            case MotionEvent.ACTION_DOWN:
                dragListener.onMarkerDragStart(marker);
                return true;
            case MotionEvent.ACTION_MOVE:
                marker.setPosition(view.toLatLng(marker.getView().getLeft() + event.getX(),
                        marker.getView().getTop() + event.getY()));
                dragListener.onMarkerDrag(marker);
                return true;
            case MotionEvent.ACTION_UP:
                dragListener.onMarkerDragEnd(marker);
                return true;
            default:
                return false;
        }
    }

    /** Degrees of longitude per pixel at the camera's zoom (256 pixels span the world at zoom 0). */
    double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, camera.zoom));
    }

    /** The view that lays the marker views out around the camera target. */
    final class MapLayout extends FrameLayout {
        MapLayout(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(170, 200, 170));
        }

        LatLng toLatLng(float x, float y) {
            double scale = degreesPerPixel();
            return new LatLng(camera.target.latitude - (y - getHeight() / 2.0) * scale,
                    camera.target.longitude + (x - getWidth() / 2.0) * scale);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double scale = degreesPerPixel();
            for (Marker marker : markers) {
                View child = marker.getView();
                LatLng p = marker.getPosition();
                // Latitude and longitude map linearly to pixels here, with tilt and bearing
                // ignored, unlike the library's Mercator projection.
                int x = (int) Math.round((right - left) / 2.0 + (p.longitude - camera.target.longitude) / scale);
                int y = (int) Math.round((bottom - top) / 2.0 - (p.latitude - camera.target.latitude) / scale);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(x - w / 2, y - h, x + w / 2, y);
            }
        }
    }
}
