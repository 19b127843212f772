/*
 * Builds a POST body in memory and writes it to a connection's output stream. toByteArray picks
 * the raw bytes when setPostData gave any, otherwise encodes the fields as multipart/form-data
 * parts. getLen and both sendTo methods go through toByteArray, so the fields are encoded again on
 * each call. cancel only stops a later sendTo.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A POST body held in memory: either raw bytes (setPostData) or multipart/form-data fields
 * (addFieldData) separated by getBoundary(). It uploads no files.
 */
public class PostDataNormalBuf implements IPostDataBuf {

    private byte[] mRawData = null;
    private ArrayList<String[]> mFields = new ArrayList<String[]>();
    /**
     * Fixed when the buffer is made, so every encoding of this buffer uses the same boundary.
     */
    private String mBoundary = "----MttFormBoundary" + Long.toHexString(System.nanoTime());
    private volatile boolean mCanceled = false;

    public PostDataNormalBuf() {
    }

    public void addFieldData(String name, String value, String contentType) {
        // Kept as {name, value, contentType}: a null value becomes an empty part, and a null
        // content type drops that part's Content-Type line.
        mFields.add(new String[] {name, value != null ? value : "", contentType});
    }

    public void cancel() {
        mCanceled = true;
    }

    public String getBoundary() {
        return mBoundary;
    }

    /**
     * Encodes the whole body just to count it, so the length matches what sendTo writes as long as
     * nothing is added between the calls.
     */
    public int getLen() {
        return toByteArray().length;
    }

    public boolean hasValidData() {
        return mRawData != null || !mFields.isEmpty();
    }

    public boolean isUploadFile() {
        return false;
    }

    /**
     * Writes the body; flush says whether out is flushed afterwards. Throws InterruptedException
     * once cancel was called.
     */
    public void sendTo(OutputStream out, boolean flush) throws IOException, InterruptedException {
        // Checked only before writing; a cancel during out.write does not stop it.
        if (mCanceled) {
            throw new InterruptedException("post data canceled");
        }
        out.write(toByteArray());
        if (flush) {
            out.flush();
        }
    }

    public void sendTo(OutputStream out) throws IOException, InterruptedException {
        sendTo(out, true);
    }

    public void setPostData(byte[] data) {
        mRawData = data;
    }

    /**
     * The raw bytes when set, otherwise the fields as multipart/form-data.
     */
    public byte[] toByteArray() {
        if (mRawData != null) {
            // Raw data wins over any added fields, and the array itself is returned, not a copy.
            return mRawData;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String[] field : mFields) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(mBoundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n");
                if (field[2] != null) {
                    head.append("Content-Type: ").append(field[2]).append("\r\n");
                }
                head.append("\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                out.write(field[1].getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // With no fields the result is empty, without a closing boundary; one field a=1 gives
            // --B, its Content-Disposition line, a blank line, 1, then --B--.
            if (!mFields.isEmpty()) {
                out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return out.toByteArray();
    }
}
