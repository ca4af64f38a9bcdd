/*
 * A process-wide singleton first tries a cached location from any enabled provider. Only when
 * there is none does it ask the network provider, then GPS, for a single update delivered on the
 * main looper. Either way the location goes to geocode, which resolves it on a worker thread and
 * posts the result back through the main-thread handler. If no provider is enabled, the permission
 * is not held or geocoding finds nothing, nothing is reported, so callers must not wait on the
 * callback.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One location fix from the platform LocationManager (the last known one if any), reverse geocoded
 * to country, province and city. The callback runs on the main thread, and only when a city was
 * found. The caller holds the location permission.
 */
public class LocationHelper {

    /**
     * Called at most once per requestLocation call, on the main thread.
     */
    public interface LocationCallback {
        void onAddressResult(String country, String province, String cityName);
    }

    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationHelper(Context context) {
        // Keeps the application context, so the long-lived singleton holds on to no activity
        // passed in.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * synchronized so concurrent first calls build a single instance; contexts passed in later
     * calls are ignored.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(LocationCallback callback) {
        try {
            // getProviders(true) lists enabled providers only; the first one with a cached
            // location wins and ends the request.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    geocode(last, callback);
                    return;
                }
            }
            // Network is tried before GPS, and only the first enabled one is asked.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates arrive on the main looper; only onLocationChanged matters here.
                    locationManager.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            geocode(location, callback);
                        }

                        @Override
                        public void onStatusChanged(String p, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String p) {
                        }

                        @Override
                        public void onProviderDisabled(String p) {
                        }
                    }, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            // Without the location permission the request ends silently and the callback never
            // runs.
            e.printStackTrace();
        }
    }

    /**
     * Geocoder blocks, so it runs on its own thread.
     */
    private void geocode(Location location, LocationCallback callback) {
        // Starts a new thread per location. Geocoder throws IOException when its service is
        // unavailable, and that is only logged.
        new Thread(() -> {
            try {
                // Locale.CHINA asks for Chinese names, and at most one address is requested.
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // Without a locality there is no city to report, so the callback is skipped.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    Address a = addresses.get(0);
                    mainHandler.post(() -> callback.onAddressResult(a.getCountryName(), a.getAdminArea(), a.getLocality()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
