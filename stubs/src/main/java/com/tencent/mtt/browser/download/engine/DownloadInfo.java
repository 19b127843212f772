/*
 * Stands in for the browser host's download record: what to fetch (url), where to put it
 * (fileFolderPath, fileName), whether the host may ask the user where to save it (hasChooserDlg)
 * and the host's download flags.
 */
package com.tencent.mtt.browser.download.engine;

public class DownloadInfo {

    public String url = null;

    public String fileFolderPath = null;

    public String fileName = null;

    public boolean hasChooserDlg = true;

    public int flag = 0;
}
