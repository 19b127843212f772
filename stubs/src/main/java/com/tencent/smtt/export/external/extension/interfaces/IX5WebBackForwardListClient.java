/*
 * Stand-in for the web engine core's compile-time back/forward list client (an outside web
 * engine): told how a host web view's history changes.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public interface IX5WebBackForwardListClient {

    /** A new page became the current entry. */
    void onNewHistoryItem(IX5WebHistoryItem item);

    /** Going back or forward made item the current entry; index is the old current index. */
    void onIndexChanged(IX5WebHistoryItem item, int index);

    /** An entry was removed from the history; item is the current entry afterwards. */
    void onRemoveHistoryItem(IX5WebHistoryItem item);

    /** A goBack (step -1) or goForward (step 1) has settled on its page. */
    void onBackforwardFinished(int step);
}
