/*
 * Defines folder names relative to a storage or cache base. Every name is ROOT plus a slash and a
 * subfolder, so changing ROOT moves all of them at once. Callers join these to a base folder
 * themselves.
 */
package storage;

/**
 * 文件存储子目录 (相对存储根目录或缓存目录)
 */
public class StorageDirs {
    public static final String ROOT = "judicialcontacts";
    public static final String DEFAULT_DIR = ROOT + "/default";
    public static final String MEDIA_DIR = ROOT + "/media";
    public static final String VID_DIR = ROOT + "/vid";
    public static final String TEXT_DIR = ROOT + "/text";
    public static final String LOG_DIR = ROOT + "/log";
    public static final String IMAGE_DIR = ROOT + "/image";
    public static final String DB_DIR = ROOT + "/db";
    public static final String APK_DIR = ROOT + "/apk";
    public static final String ARCHIVE_DIR = ROOT + "/archive";
    public static final String PDF_DIR = ROOT + "/pdf";
}
