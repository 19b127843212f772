/*
 * Stand-in for NoHttp's ArgumentError (the NoHttp library is not served by any registry here):
 * a download was asked for without folder or file name.
 */
package com.yolanda.nohttp.error;

public class ArgumentError extends Exception {

    public ArgumentError(String message) {
        super(message);
    }
}
