package com.tencent.mtt.miniqb.basemodule.wup.taf;

/**
 * Thrown by UniPacket.get when a value cannot be turned back into an object: its class is not
 * found or cannot be created, or its bytes do not decode. Unchecked, as callers read the return
 * code outside their try.
 */
public class ObjectCreateException extends RuntimeException {

    public ObjectCreateException(String message) {
        super(message);
    }

    public ObjectCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
