// Stands in for the host browser's context of the video cache tasks (IQQBrowserContext): its HTTP
// downloader and the free space of the storage.
package stubs.video;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;

import java.io.File;

public class BrowserContext implements IQQBrowserContext {
    private final CookieStore cookies;
    private final File defaultDir;

    public BrowserContext(CookieStore cookies, File defaultDir) {
        this.cookies = cookies;
        this.defaultDir = defaultDir;
    }

    @Override
    public IHttpDownloader createDownloader(String url, String jumpUrl, long from, long to) {
        String address = (jumpUrl != null && jumpUrl.length() > 0) ? jumpUrl : url;
        return new HttpDownloader(address, from, to, cookies);
    }

    @Override
    public long getDownloadSdcardFreeSpace(String dir) {
        File f = (dir != null && dir.length() > 0) ? new File(dir) : defaultDir;
        // The folder may not exist yet: its nearest existing parent is on the same storage.
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0L : f.getUsableSpace();
    }
}
