/*
 * Stand-in for NoHttp's StorageReadWriteError (the NoHttp library is not served by any registry here):
 * the download folder or file could not be created or written.
 */
package com.yolanda.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
