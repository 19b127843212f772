/*
 * Stand-in for the web engine core's compile-time chrome client extension (an outside web
 * engine): engine-specific requests about a host web view's content.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebChromeClientExtension {

    /** A named request from the page or the engine; the result depends on the method. */
    Object onMiscCallBack(String method, Bundle bundle);
}
