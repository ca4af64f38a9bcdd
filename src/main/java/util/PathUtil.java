/*
 * Turns a folder into its absolute path string.
 */
package util;

import java.io.File;

public class PathUtil {

    /**
     * The absolute path, without a trailing separator.
     */
    public static String toPath(File dir) {
        return dir.getAbsolutePath();
    }
}
