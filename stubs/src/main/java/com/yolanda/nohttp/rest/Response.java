/*
 * Stand-in for NoHttp's response (the NoHttp library is not served by any registry here): the
 * parsed answer, or the exception that ended the request.
 */
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T mResult;
    private final Exception mException;

    public Response(T result, Exception exception) {
        this.mResult = result;
        this.mException = exception;
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
