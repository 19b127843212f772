/*
 * Stands in for the web engine core's page-state listener interface: an object that a page's
 * script API registers with the web view is told of the page's state changes (a JSON text such as
 * {"listenName":"stateChange","value":1..4}); true when it handled the notice.
 */
package com.tencent.smtt.jsApi.export;

public interface IWebviewNotifyListener {

    boolean OnWebviewNotify(String message);
}
