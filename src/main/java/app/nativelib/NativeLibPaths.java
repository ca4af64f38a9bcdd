package app.nativelib;

import util.PathUtil;
import storage.AppStorage;

import java.io.File;

/**
 * Paths of the native library directory and of the library file in it.
 */
public abstract class NativeLibPaths {

    /**
     * Ends with the separator so a file name can be appended directly. Both values are read once,
     * when the class is first loaded.
     */
    public static final String dirPath = PathUtil.toPath(AppStorage.getDir()) + File.separator;
    public static final String libPath = PathUtil.toPath(AppStorage.getDir()) + File.separator + "libVdr.so";
}
