/*
 * Stand-in for the Huawei maps SDK's bitmap descriptor factory (the SDK is not served by Maven Central).
 */
package com.huawei.hms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // resourceId is ignored, unlike the SDK, which makes the icon from that drawable.
        return new BitmapDescriptor();
    }
}
