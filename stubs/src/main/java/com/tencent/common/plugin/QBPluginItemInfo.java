/*
 * Stands in for the browser host's plug-in record: its package name, where an installed plug-in was unzipped,
 * the size of its package (bytes, as text) and its extra description.
 */
package com.tencent.common.plugin;

public class QBPluginItemInfo {

    public String mUnzipDir = null;

    public String mPackageSize = "0";

    public String mPackageName = null;

    /** The package's extra description (decode levels and device flags for the video decoder). */
    public String mExt = null;
}
