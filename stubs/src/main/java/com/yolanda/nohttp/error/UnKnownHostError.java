/*
 * Stand-in for NoHttp's UnKnownHostError (the NoHttp library is not served by any registry here):
 * the host name could not be resolved.
 */
package com.yolanda.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }
}
