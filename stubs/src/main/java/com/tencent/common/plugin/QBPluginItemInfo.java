/*
 * Stands in for the browser host's plug-in record: where an installed plug-in was unzipped and
 * the size of its package (bytes, as text).
 */
package com.tencent.common.plugin;

public class QBPluginItemInfo {

    public String mUnzipDir = null;

    public String mPackageSize = "0";
}
