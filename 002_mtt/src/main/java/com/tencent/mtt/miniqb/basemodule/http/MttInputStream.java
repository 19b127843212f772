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
    // set by close(): the connection's stream then reads as ended, which is not the body's end
    private volatile boolean mClosed = false;

    public MttInputStream(InputStream impl) {
        mImpl = impl;
    }

    public InputStream getImpl() {
        return mImpl;
    }

    /** Throws IOException when the body was closed (a task canceled) before or while it was read. */
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = mImpl.read(buf, off, len);
        checkOpen();
        return n;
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
            checkOpen();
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
        mClosed = true;
        mImpl.close();
    }

    private void checkOpen() throws IOException {
        if (mClosed) {
            throw new IOException("stream closed");
        }
    }
}
