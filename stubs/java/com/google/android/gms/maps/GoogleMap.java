// Stand-in for Google Maps' GoogleMap: keeps the camera's target and zoom and the markers added.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private LatLng target;
    private float zoom;
    private final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    /**
     * Returns nothing here, unlike Google Maps, whose addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
