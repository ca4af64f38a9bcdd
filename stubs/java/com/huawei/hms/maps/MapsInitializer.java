/*
 * Stand-in for the Huawei maps SDK's initializer (the SDK is not served by Maven Central). The stand-in
 * map needs no service, so there is nothing to set up.
 */
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
