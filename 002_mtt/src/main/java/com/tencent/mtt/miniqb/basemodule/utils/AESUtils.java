/*
 * Gives a random AES key from the platform's KeyGenerator and encrypts whole byte arrays under it;
 * the caller makes the key first and passes it to encrypt.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * AES for WUP request bodies: a fresh 128-bit key per request, AES/ECB/PKCS5Padding.
 */
public class AESUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static Key generateWupKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        generator.init(128);
        return generator.generateKey();
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding always adds 1 to 16 bytes, so 20 bytes of input give 32 bytes out, and 16 also
        // give 32.
        return cipher.doFinal(data);
    }
}
