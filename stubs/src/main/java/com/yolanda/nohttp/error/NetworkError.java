/*
 * Stand-in for NoHttp's NetworkError (the NoHttp library is not served by any registry here):
 * no connection could be made or kept (ConnectException and other I/O failures).
 */
package com.yolanda.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
