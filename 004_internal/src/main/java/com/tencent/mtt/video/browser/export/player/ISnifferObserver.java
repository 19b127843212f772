package com.tencent.mtt.video.browser.export.player;

import java.util.List;

/**
 * Answer of the host's page sniffing: the stream URLs found in the page (empty or null when none),
 * the index of the one to play, the sniff id, the page URL and the user agent to play with.
 */
public interface ISnifferObserver {
    void onSniffCompleted(List<String> urls, int selectedIndex, int sniffId, String pageUrl, String userAgent);
}
