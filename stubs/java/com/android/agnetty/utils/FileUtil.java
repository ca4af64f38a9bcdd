/*
 * Stand-in for the agnetty library's FileUtil (the library is not served by any registry):
 * the members the app calls, written from its callers.
 */
package com.android.agnetty.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean makeFolders(String folderPath) {
        if (StringUtil.isBlank(folderPath)) {
            return false;
        }
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Creates the file (and its folder) if absent; true when it exists afterwards. */
    public static boolean createFile(String filePath) {
        if (StringUtil.isBlank(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !makeFolders(parent.getAbsolutePath())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
