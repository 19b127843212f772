/*
 * Stand-in for NoHttp's StorageSpaceNotEnoughError (the NoHttp library is not served by any registry here):
 * the download does not fit in the free space of its folder.
 */
package com.yolanda.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
