/*
 * Stand-in for the Huawei maps SDK's marker (the SDK is not served by Maven Central): a marker added to
 * the map at its position. Only tests call getPosition, to see where the app put it.
 */
package com.huawei.hms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
