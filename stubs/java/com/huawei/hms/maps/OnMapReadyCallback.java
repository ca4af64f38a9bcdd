/*
 * Stand-in for the Huawei maps SDK's map-ready callback (the SDK is not served by Maven Central).
 */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {

    void onMapReady(HuaweiMap map);
}
