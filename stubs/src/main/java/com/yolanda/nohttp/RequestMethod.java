/*
 * Stand-in for NoHttp's RequestMethod (the NoHttp library is not served by any registry here):
 * the two HTTP methods that the app uses.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET,
    POST
}
