/*
 * Maps file names to type codes by extension, turns a type code into a subdirectory path under
 * either the app cache directory or a storage root, and can create that directory and an empty
 * file in it. It also reports the free and total bytes of a filesystem through StatFs. The
 * String-taking overloads call getFileType first and then delegate to the int-taking ones.
 * getFileDir depends on getRootDir, which prefers mounted external storage and otherwise uses the
 * app's internal files directory. Any failed step makes the method return null, or 0 for the space
 * queries.
 */
package com.android.agnetty.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import storage.StorageDirs;

public class StorageUtil {


    /**
     * 创建文件存储目录
     *
     * @param context
     * @param fileType
     * @return
     */
    public static String createFileDir(Context context, int fileType) {

        // The path is returned only if FileUtil.makeFolders reports success, so callers get null
        // both for an unmapped type and for a failed directory creation.
        String filePath = getFileDir(context, fileType);

        if (!FileUtil.makeFolders(filePath)) {
            return null;
        }

        return filePath;
    }

    /**
     * 获取缓存文件目录
     *
     * @param context
     * @param fileType
     * @return
     */
    public static String getCacheDir(Context context, int fileType) {

        // The cache root comes from the context alone and does not depend on external storage
        // state, so a non-null context is required here.
        String cachePath = context.getCacheDir().getAbsolutePath();
        String fileDir = null;

        // Type 1, which getFileType returns for blank names, and any other unlisted code fall to
        // default and leave fileDir null, so the method returns null; for example getCacheDir(ctx,
        // 6) gives the cache path plus separator plus IMAGE_DIR.
        switch (fileType) {
            case 0:// 默认
                fileDir = StorageDirs.DEFAULT_DIR;
                break;

            case 2:// 音视频
                fileDir = StorageDirs.MEDIA_DIR;
                break;

            case 3:// 视频
                fileDir = StorageDirs.VID_DIR;
                break;

            case 4:// 文本
                fileDir = StorageDirs.TEXT_DIR;
                break;

            case 5:// 日志
                fileDir = StorageDirs.LOG_DIR;
                break;

            case 6:// 图片
                fileDir = StorageDirs.IMAGE_DIR;
                break;

            case 7:// 数据库
                fileDir = StorageDirs.DB_DIR;
                break;

            case 8:// 安装包
                fileDir = StorageDirs.APK_DIR;
                break;

            case 9:// 压缩文件
                fileDir = StorageDirs.ARCHIVE_DIR;
                break;

            case 10:// Pdf文档
                fileDir = StorageDirs.PDF_DIR;
                break;

            default:
                break;
        }

        if (fileDir != null) {
            return cachePath + File.separator + fileDir;
        }

        return null;
    }

    /**
     * 获取文件存储目录
     *
     * @param context
     * @param fileType
     * @return
     */
    public static String getFileDir(Context context, int fileType) {

        // A null or empty root stops here with null before any type lookup.
        String rootPath = getRootDir(context);

        if (StringUtil.isEmpty(rootPath)) {
            return null;
        }

        String fileDir = null;

        // This is the same code-to-subdirectory table as in getCacheDir, so both switches must be
        // changed together to keep the cache and storage layouts aligned.
        switch (fileType) {
            case 0:// 默认
                fileDir = StorageDirs.DEFAULT_DIR;
                break;

            case 2:// 音视频
                fileDir = StorageDirs.MEDIA_DIR;
                break;

            case 3:// 视频
                fileDir = StorageDirs.VID_DIR;
                break;

            case 4:// 文本
                fileDir = StorageDirs.TEXT_DIR;
                break;

            case 5:// 日志
                fileDir = StorageDirs.LOG_DIR;
                break;

            case 6:// 图片
                fileDir = StorageDirs.IMAGE_DIR;
                break;

            case 7:// 数据库
                fileDir = StorageDirs.DB_DIR;
                break;

            case 8:// 安装包
                fileDir = StorageDirs.APK_DIR;
                break;

            case 9:// 压缩文件
                fileDir = StorageDirs.ARCHIVE_DIR;
                break;

            case 10:// Pdf文档
                fileDir = StorageDirs.PDF_DIR;
                break;

            default:
                break;
        }

        if (fileDir != null) {
            return rootPath + File.separator + fileDir;
        }

        return null;
    }


    /**
     * 创建文件存储目录
     *
     * @param context
     * @return
     */
    public static String createFileDir(Context context, String fileName) {

        // For example "a.PNG" maps to type 6, so the image subdirectory is created under the
        // storage root.
        return createFileDir(context, getFileType(fileName));
    }

    /**
     * 获取缓存文件目录
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getCacheDir(Context context, String fileName) {
        return getCacheDir(context, getFileType(fileName));
    }

    /**
     * 获取文件存储目录
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getFileDir(Context context, String fileName) {
        return getFileDir(context, getFileType(fileName));
    }

    /**
     * 创建文件并返回文件路径
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String createFilePath(Context context, String fileName) {

        // The directory is created before the file; a null or empty directory path ends the call
        // with null.
        String fileDir = createFileDir(context, fileName);
        if (StringUtil.isEmpty(fileDir)) {
            return null;
        }

        // For example "report.pdf" becomes the root, then PDF_DIR, then report.pdf, joined by
        // File.separator.
        String filePath = fileDir + File.separator + fileName;

        // The path is returned only when FileUtil.createFile reports success; otherwise the result
        // is null.
        if (FileUtil.createFile(filePath)) {
            return filePath;
        }

        return null;
    }

    /**
     * 获取缓存文件路径
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getCacheFilePath(Context context, String fileName) {

        // Unlike createFilePath, nothing is created on disk; only the path string under the cache
        // directory is built.
        String fileDir = getCacheDir(context, fileName);
        if (StringUtil.isEmpty(fileDir)) {
            return null;
        }

        return fileDir + File.separator + fileName;
    }

    /**
     * 获取文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getFilePath(Context context, String fileName) {

        // This builds the same path that createFilePath would create, but without touching the
        // filesystem.
        String fileDir = getFileDir(context, fileName);
        if (StringUtil.isEmpty(fileDir)) {
            return null;
        }

        return fileDir + File.separator + fileName;
    }

    /**
     * 获取文件类型
     *
     * @return
     */
    public static int getFileType(String filename) {

        // Blank names get code 1, which has no directory mapping, so every path getter returns
        // null for them.
        if (StringUtil.isBlank(filename)) {
            return 1;
        }

        // 文件规格化
        filename = filename.toLowerCase();

        if (filename.endsWith(".png")) {// 图片
            return 6;
        } else if (filename.endsWith(".jpg")) {
            return 6;
        } else if (filename.endsWith(".jpe")) {
            return 6;
        } else if (filename.endsWith(".jpeg")) {
            return 6;
        } else if (filename.endsWith(".bmp")) {
            return 6;
        } else if (filename.endsWith(".gif")) {
            return 6;
        } else if (filename.endsWith(".mp4")) {// 音视频
            return 2;
        } else if (filename.endsWith(".3gpp")) {
            return 2;
        } else if (filename.endsWith(".m4a")) {
            return 2;
        } else if (filename.endsWith(".vid")) {
            return 3;
        } else if (filename.endsWith(".apk")) {// 安装包
            return 8;
        } else if (filename.endsWith(".dex")) {
            return 8;
        } else if (filename.endsWith(".txt")) {
            return 4;
        } else if (filename.endsWith(".log")) {
            return 5;
        } else if (filename.endsWith(".rar")) {// 压缩文件
            return 9;
        } else if (filename.endsWith(".zip")) {
            return 9;
        } else if (filename.endsWith(".db")) {
            return 7;
        } else if (filename.endsWith(".pdf")) {
            return 10;
        }

        // Any unrecognised extension, or a name with none, maps to 0, the default directory.
        return 0;
    }


    /**
     * 获取当前空闲空间大小
     *
     * @return
     */
    public static long getLeftSpace(String path) {

        // A blank path reports 0 bytes without querying StatFs.
        if (StringUtil.isBlank(path)) {
            return 0;
        }

        long blockSize = 0;
        long blockCount = 0;

        // If StatFs construction or a query throws, at least one counter stays 0, so the method
        // reports 0 bytes.
        try {
            @SuppressWarnings("deprecation")
            StatFs statFs = new StatFs(path);
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getAvailableBlocks();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both factors are long, so the product is computed in long; for example 4096-byte blocks
        // times 1000 available blocks gives 4,096,000 bytes.
        return blockCount * blockSize;// 字节
    }

    /**
     * 获取文件跟目录路径
     *
     * @param context
     * @return
     */
    public static String getRootDir(Context context) {

        File rootFile = null;

        // External storage is used when it is mounted. Otherwise the app's internal files
        // directory is used if a context is given, and with no context the method returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootFile = Environment.getExternalStorageDirectory();
        } else if (context != null) {
            rootFile = context.getFilesDir();
        } else if (context != null) {
            rootFile = context.getCacheDir();
        } else {
            return null;
        }

        return rootFile.getAbsolutePath();
    }

    /**
     * 获取设备总的空间大小
     *
     * @return
     */
    public static long getTotalSpace(String path) {

        if (StringUtil.isBlank(path)) {
            return 0;
        }

        long blockSize = 0;
        long blockCount = 0;

        try {
            @SuppressWarnings("deprecation")
            StatFs statFs = new StatFs(path);
            blockSize = statFs.getBlockSize();
            // getBlockCount counts all blocks, not only the available ones, so the result is the
            // filesystem's capacity rather than its free space.
            blockCount = statFs.getBlockCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return blockSize * blockCount;// 字节
    }

}
