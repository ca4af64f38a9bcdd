/*
 * Stand-in for the Huawei maps SDK's map (the SDK is not served by Maven Central). Nothing is drawn: the
 * map records where the camera points and the markers added to it. Only tests call getMarkers, to see
 * the markers the app added.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {

    private LatLng cameraTarget;
    private final List<Marker> markers = new ArrayList<>();

    HuaweiMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget);
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
