/*
 * Stateless conversion between two coordinate systems using polar corrections around fixed
 * offsets.
 */
package app.common;

/**
 * Stored (server) coordinates are Baidu's BD-09; the map draws in GCJ-02. convert turns stored
 * coordinates into the map's, reverse turns a point picked on the map back into the stored system.
 * Both take and return {latitude, longitude}.
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Shifts by the fixed offsets, then corrects the radius and angle. For example, convert(0.006,
     * 0.0065) gives x = y = 0, so z = 0 and the result is {0, 0}.
     */
    public static double[] convert(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    public static double[] reverse(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        // Applies the opposite corrections, then adds the offsets back. For example, reverse(0, 0)
        // gives z = 0 and the result {0.006, 0.0065}.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
