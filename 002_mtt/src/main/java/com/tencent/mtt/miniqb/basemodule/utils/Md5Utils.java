/*
 * Computes MD5 digests of a string, byte array, file or stream, returning a hex string for strings
 * and files and raw digest bytes for arrays and streams. Each variant returns null instead of
 * throwing for the exceptions it catches.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public Md5Utils() {
    }

    public static String getMD5(String string) {
        if (string == null) {
            return null;
        }
        try {
            // Uses the platform default charset, so non-ASCII text can hash differently where the
            // default differs.
            byte source[] = string.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            return ByteUtils.byteToHexString(md.digest());
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] getMD5(byte[] src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src);
            return md.digest();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getMD5(File f) {
        String value = null;
        MessageDigest md = null;
        FileInputStream fis = null;
        try {
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ex) {
            }
            // A missing or unreadable file leaves value null, and the finally block closes the
            // stream on both the success and failure paths.
            fis = new FileInputStream(f);
            byte[] buffer = new byte[8192];
            int length;

            // Feeds the file in 8192-byte chunks so a large file is never held in memory whole.
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            value = ByteUtils.byteToHexString(md.digest());
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {

                }
            }
        }
        return value;
    }

    public static byte[] getMD5(InputStream is) {
        byte[] rslt = null;
        try {
            // A null stream gives null. The stream is read to its end but not closed, so the
            // caller still owns it; any error, even partway through, yields null.
            if (is != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                if (md != null) {
                    byte buf[] = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        md.update(buf, 0, len);
                    }

                    rslt = md.digest();
                }
            }
        } catch (Throwable e) {
        }

        return rslt;
    }
}
