/*
 * Stand-in for the Huawei maps SDK's bitmap descriptor (the SDK is not served by Maven Central): the
 * resource id of a marker icon.
 */
package com.huawei.hms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
