package com.tencent.mtt.miniqb.basemodule.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an MttResponse.
 */
public class MttInputStream {

    /** Told the size of every chunk readFully takes in. */
    public interface recvFullyBack {
        void recvDataLen(int len);
    }

    private InputStream mImpl;

    public MttInputStream(InputStream impl) {
        mImpl = impl;
    }

    public InputStream getImpl() {
        return mImpl;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return mImpl.read(buf, off, len);
    }

    /**
     * Reads until len bytes are in buf from off or the body ends, reporting each chunk to cb
     * (which may be null). Returns the number of bytes read, or -1 when the body had already
     * ended.
     */
    public int readFully(byte[] buf, int off, int len, recvFullyBack cb) throws IOException {
        int total = 0;
        while (total < len) {
            int n = mImpl.read(buf, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
            if (cb != null && n > 0) {
                cb.recvDataLen(n);
            }
        }
        if (total == 0 && len > 0) {
            return -1;
        }
        return total;
    }

    public void close() throws IOException {
        mImpl.close();
    }
}
