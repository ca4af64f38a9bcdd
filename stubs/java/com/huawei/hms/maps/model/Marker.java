/*
 * Stand-in for the Huawei maps SDK's marker (the SDK is not served by Maven Central): a marker added to
 * the map, at its position with its icon.
 */
package com.huawei.hms.maps.model;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
