/*
 * Stand-in for the web engine core's view client extension proxy over a given extension (an
 * outside web engine): passes each event on to the extension it wraps.
 */
package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class X5ProxyWebViewClientExtension extends ProxyWebViewClientExtension {

    public X5ProxyWebViewClientExtension(IX5WebViewClientExtension client) {
        super(client);
    }
}
