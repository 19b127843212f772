/*
 * Compresses and decompresses whole byte arrays in memory with gzip; each method reads or writes
 * all of its input at once and returns null instead of throwing when the stream fails.
 */
package com.tencent.mtt.miniqb.basemodule.utils.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * data in gzip format; null for null or when it cannot be compressed.
     */
    public static byte[] gZip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish() writes the gzip trailer; without it the returned bytes would be an
            // incomplete stream that unGzip rejects.
            gzip.finish();
            gzip.close();
            // Cleared after a successful close so the finally block does not close the stream a
            // second time.
            gzip = null;
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The bytes a gzip stream holds; null for null or data that is no gzip stream.
     */
    public static byte[] unGzip(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until the stream reports its end; a corrupt or truncated
            // stream throws IOException and the method returns null.
            while ((n = gzip.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
