/*
 * Stand-in for NoHttp's NotFoundCacheError (the NoHttp library is not served by any registry here):
 * no cached answer exists (this stand-in keeps no cache, so it is never raised).
 */
package com.yolanda.nohttp.error;

public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
