/*
 * Stand-in for the Huawei maps SDK's camera position (the SDK is not served by Maven Central): the point
 * the camera looks at, null before the camera was first moved.
 */
package com.huawei.hms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
