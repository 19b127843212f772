/*
 * Stand-in for the web engine core's compile-time view client extension (an outside web engine):
 * the engine-specific events of a host web view.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;
import android.view.View;

public interface IX5WebViewClientExtension {

    /** A named request from the page or the engine; the result depends on the method. */
    Object onMiscCallBack(String method, Bundle bundle);

    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, View view);
}
