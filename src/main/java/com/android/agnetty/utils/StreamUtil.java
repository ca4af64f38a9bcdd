/*
 * Reads an InputStream to its end into a byte array using 8 KB buffered copies. The HTTP variant
 * first peeks at the first two bytes and, if they are the GZIP magic 0x1F8B, decompresses through
 * GZIPInputStream. Both methods return null for null input and wrap any failure in a checked
 * Exception. Neither closes the input stream, so the caller keeps ownership of it.
 */
package com.android.agnetty.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtil {

    /**
     * 获取输入流的byte数组
     *
     * @param in
     * @return
     * @throws Exception
     */
    public static byte[] toByteArray(InputStream in) throws Exception {

        byte[] result = null;

        ByteArrayOutputStream out = null;

        try {
            // Null input yields null rather than an empty array.
            if (in != null) {
                in = new BufferedInputStream(in);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len = 0;

                // The loop copies until end-of-stream, so the whole content is held in memory.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                out.flush();

                result = out.toByteArray();
            }

        } catch (Exception e) {
            // The original exception is kept as the cause of the wrapper.
            throw new Exception(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }
        }

        return result;
    }

    /**
     * 获取输入流的byte数组
     *
     * @param in
     * @return
     * @throws Exception
     */
    public static byte[] toHttpByteArray(InputStream in) throws Exception {

        byte[] result = null;

        ByteArrayOutputStream out = null;

        try {
            if (in != null) {
                BufferedInputStream bins = new BufferedInputStream(in);
                in = bins;

                // 读取前两个字节判断是否为GZIP数据
                byte[] head = new byte[2];
                // Marking before the read lets reset() rewind, so the two header bytes are also
                // seen by the GZIP decoder or the plain copy.
                bins.mark(2);
                int len = in.read(head);
                in.reset();
                int headValue = 0;

                // The two bytes are combined big-endian: 0x1F and 0x8B give 0x1F8B. The masks stop
                // the sign extension of 0x8B, which is negative as a Java byte.
                headValue |= ((head[0] << 8) & 0xff00);
                headValue |= (head[1] & 0xff);

                // len != -1 excludes an empty stream. If only one byte was read, head[1] stays 0,
                // so the value cannot match.
                if (len != -1 && headValue == 0x1F8B) {
                    in = new GZIPInputStream(in);
                }

                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                len = 0;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                out.flush();

                result = out.toByteArray();
            }

        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }
        }

        return result;
    }
}
