/*
 * Resolves the path in three tries, cheapest first. A file Uri returns its own path. A content Uri
 * is queried for the media DATA column, and that path is used only if the file can be read.
 * Otherwise the stream is copied into the cache folder. query swallows provider errors, so a
 * missing column just moves on to the next try.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.FileUtils;

/**
 * A readable file path for a picked Uri: the file itself, the media file behind a content Uri, or
 * else a copy of the content in the app cache. "" when the content can't be read.
 */
public class FilePathUtils {

    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // DATA may be absent, null or an unreadable path. Each of these falls through to the copy.
        String data = query(context, uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        String name = query(context, uri, OpenableColumns.DISPLAY_NAME);
        // Only the last path element of the display name is kept, so the copy stays directly in
        // the cache folder. Without a name, a timestamped name is used. A later copy with the same
        // name overwrites the earlier one.
        File copy = new File(context.getCacheDir(), name != null ? new File(name).getName() : "picked_" + System.currentTimeMillis());
        // Both streams close on success and on failure. IO and runtime errors return "" instead of
        // throwing.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            FileUtils.copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads one column of the first row. Returns null when the cursor is null or empty, or when
     * the provider throws.
     */
    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no such column
        }
        return null;
    }
}
