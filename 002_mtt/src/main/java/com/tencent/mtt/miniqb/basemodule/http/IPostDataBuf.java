/*
 * Declares a POST body buffer. Fields or raw bytes go in through addFieldData or setPostData, and
 * the body comes out as a length, a boundary, a byte array or a stream write, which can be
 * cancelled.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface IPostDataBuf {
   public abstract void addFieldData(String name, String value, String contentType);

   public abstract void cancel();

   public abstract String getBoundary();

   public abstract int getLen();

   public abstract boolean hasValidData();

   public abstract boolean isUploadFile();

   public abstract void sendTo(OutputStream out, boolean flush) throws IOException, InterruptedException;

   public abstract void sendTo(OutputStream out) throws IOException, InterruptedException;

   public abstract void setPostData(byte[] data);

   public abstract byte[] toByteArray();
}
