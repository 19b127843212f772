/*
 * Stand-in for NoHttp's URLError (the NoHttp library is not served by any registry here):
 * the url is malformed or not http.
 */
package com.yolanda.nohttp.error;

public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }
}
