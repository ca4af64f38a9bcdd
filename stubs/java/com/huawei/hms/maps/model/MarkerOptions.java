/*
 * Stand-in for the Huawei maps SDK's marker options (the SDK is not served by Maven Central): position and
 * icon of a marker to add.
 */
package com.huawei.hms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
