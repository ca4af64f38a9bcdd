/*
 * Checks how StorageUtil maps file names to type codes and types to cache and file folders. It
 * also checks that StreamUtil returns the same bytes for gzipped and plain HTTP bodies.
 */
package com.android.agnetty.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import storage.StorageDirs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageStreamUtilTest {

    @Test
    public void fileNamesMapToTypesAndTypesToDirectories() {
        // Extension matching ignores case, so "QR.JPEG" maps like a lowercase name. A name without
        // an extension and a blank name map to different codes.
        assertEquals(6, StorageUtil.getFileType("QR.JPEG"));
        assertEquals(8, StorageUtil.getFileType("update.apk"));
        assertEquals(0, StorageUtil.getFileType("notes"));
        assertEquals(1, StorageUtil.getFileType(" "));

        Context context = RuntimeEnvironment.getApplication();
        // A pdf name resolves to the cache folder joined with PDF_DIR. An empty name has no folder
        // and gives null.
        assertEquals(context.getCacheDir().getAbsolutePath() + File.separator + StorageDirs.PDF_DIR,
                StorageUtil.getCacheDir(context, "a.pdf"));
        assertNull(StorageUtil.getCacheDir(context, ""));

        // createFilePath also creates the file, so afterwards it exists as a regular file under
        // APK_DIR.
        String path = StorageUtil.createFilePath(context, "app.apk");
        assertTrue(path.endsWith(StorageDirs.APK_DIR + File.separator + "app.apk"));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void httpBytesAreGunzippedOnlyWhenTheyStartWithTheGzipMagic() throws Exception {
        byte[] plain = "{\"Status\":1}".getBytes("UTF-8");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The gzip stream is closed by try-with-resources before the bytes are read, so the
        // trailer is written.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(plain);
        }
        assertArrayEquals(plain, StreamUtil.toHttpByteArray(new ByteArrayInputStream(zipped.toByteArray())));
        // Plain bytes pass through unchanged, so decompression depends on the content and not on
        // anything the caller says.
        assertArrayEquals(plain, StreamUtil.toHttpByteArray(new ByteArrayInputStream(plain)));
    }
}
