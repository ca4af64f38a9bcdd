/*
 * Byte-stream helpers: copy pumps any stream into another. copyFile and readRawResource open and
 * close their own streams, turning an IOException into a false result or an unchecked error.
 */
package app.common;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * A byte copy; false (and the error logged) when either file can't be opened.
     */
    public static boolean copyFile(String from, String to) {
        // FileOutputStream creates or truncates the target; a read or write failure after opening
        // also returns false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String readRawResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked, so CityDatabase.init can read its data without a try block.
            throw new Resources.NotFoundException(e.toString());
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1 and writes only the bytes actually read. It
     * closes neither stream; that stays the caller's job.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
