/*
 * Stand-in for NoHttp's OnResponseListener (the NoHttp library is not served by any registry
 * here). RequestQueue calls it on the main thread: onStart, then onSucceed or onFailed, then
 * onFinish.
 */
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
