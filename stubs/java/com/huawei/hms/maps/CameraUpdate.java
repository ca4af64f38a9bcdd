/*
 * Stand-in for the Huawei maps SDK's camera update (the SDK is not served by Maven Central): the point
 * the camera moves to.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
