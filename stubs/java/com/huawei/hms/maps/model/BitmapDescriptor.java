/*
 * Stand-in for the Huawei maps SDK's bitmap descriptor (the SDK is not served by Maven Central): a marker
 * icon, which this map never draws.
 */
package com.huawei.hms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
