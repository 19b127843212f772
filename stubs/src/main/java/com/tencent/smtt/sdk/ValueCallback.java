/*
 * Stand-in for the X5 web engine's value callback (see WebView of this package).
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
