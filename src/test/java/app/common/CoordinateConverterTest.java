/*
 * Checks the forward conversion against a fixed point to within 5e-4 degrees. It then checks that
 * reverse undoes it to within 1e-5, a tighter bound than the forward check.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {

    /**
     * A stored (BD-09) point lands about 0.006 degrees south-west on the map (GCJ-02), and a point
     * picked on the map goes back to the stored one.
     */
    @Test
    public void convertsStoredToMapAndBack() {
        double[] map = CoordinateConverter.convert(39.915, 116.404);
        assertEquals(39.9087, map[0], 5e-4);
        assertEquals(116.3976, map[1], 5e-4);

        // Feeds the converted values straight back, so this checks the round trip rather than
        // reverse on its own.
        double[] stored = CoordinateConverter.reverse(map[0], map[1]);
        assertEquals(39.915, stored[0], 1e-5);
        assertEquals(116.404, stored[1], 1e-5);
    }
}
