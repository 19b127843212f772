package com.tencent.mtt.miniqb.basemodule.utils;

import android.util.Base64;

/**
 * TEA (32 cycles, big-endian 32-bit words) with the 16-byte key it is given, over 8-byte blocks
 * in ECB order, the last block padded PKCS#5 style.
 */
public class TEACoding {

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;
    private static final int BLOCK = 8;

    private final int[] mKey = new int[4];

    public TEACoding(byte[] key) {
        if (key == null || key.length < 16) {
            throw new IllegalArgumentException("TEA needs a 16-byte key");
        }
        for (int i = 0; i < 4; i++) {
            mKey[i] = readInt(key, i * 4);
        }
    }

    /**
     * The cipher bytes of data (padded to whole blocks, so decode gives data back); null for
     * null.
     */
    public byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        int pad = BLOCK - data.length % BLOCK;
        byte[] out = new byte[data.length + pad];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        for (int off = 0; off < out.length; off += BLOCK) {
            int v0 = readInt(out, off);
            int v1 = readInt(out, off + 4);
            int sum = 0;
            for (int i = 0; i < ROUNDS; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + mKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + mKey[1]);
                v1 += ((v0 << 4) + mKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + mKey[3]);
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        return out;
    }

    /** The cipher bytes of data as one line of Base64 text, as signatures are sent; null for null. */
    public String encode2HexBase64(byte[] data) {
        byte[] cipher = encode(data);
        return cipher != null ? Base64.encodeToString(cipher, Base64.NO_WRAP) : null;
    }

    /**
     * The plain bytes of data; null when data is no whole number of blocks or its padding is
     * wrong (a wrong key).
     */
    public byte[] decode(byte[] data) {
        if (data == null || data.length == 0 || data.length % BLOCK != 0) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += BLOCK) {
            int v0 = readInt(data, off);
            int v1 = readInt(data, off + 4);
            int sum = DELTA * ROUNDS;
            for (int i = 0; i < ROUNDS; i++) {
                v1 -= ((v0 << 4) + mKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + mKey[3]);
                v0 -= ((v1 << 4) + mKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + mKey[1]);
                sum -= DELTA;
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        int pad = out[out.length - 1] & 0xff;
        if (pad < 1 || pad > BLOCK) {
            return null;
        }
        for (int i = out.length - pad; i < out.length; i++) {
            if ((out[i] & 0xff) != pad) {
                return null;
            }
        }
        byte[] plain = new byte[out.length - pad];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
