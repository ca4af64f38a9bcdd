/*
 * Converts dp and sp to pixels using display metrics captured by init, falling back to the system
 * metrics when init has not run.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

    /**
     * Stays 0 until init runs.
     */
    public static int screenWidth;
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    private static DisplayMetrics metrics() {
        // init runs only in the main process; elsewhere the system metrics serve.
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 12 dp at density 1.5 gives 18.5,
        // which becomes 18 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }
}
