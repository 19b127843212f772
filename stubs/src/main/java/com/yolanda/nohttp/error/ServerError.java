/*
 * Stand-in for NoHttp's ServerError (the NoHttp library is not served by any registry here):
 * the server answered with an HTTP status of 400 or more.
 */
package com.yolanda.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
