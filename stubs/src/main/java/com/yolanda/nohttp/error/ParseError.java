/*
 * Stand-in for NoHttp's ParseError (the NoHttp library is not served by any registry here):
 * the response body could not be decoded.
 */
package com.yolanda.nohttp.error;

public class ParseError extends Exception {

    public ParseError(String message) {
        super(message);
    }
}
