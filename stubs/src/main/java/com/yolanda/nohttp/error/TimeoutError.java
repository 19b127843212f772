/*
 * Stand-in for NoHttp's TimeoutError (the NoHttp library is not served by any registry here):
 * the connect or read timeout ran out.
 */
package com.yolanda.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
