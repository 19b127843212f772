/*
 * Manages the video-decode plugin. It asks the plugin system for the plugin's info, chooses a
 * decode type from the extension string the plugin publishes, and loads the plugin's native
 * libraries from its unzip folder. loadPlugin and preparePlugin pass this manager as the load
 * callback, so the plugin system later calls load. load fills the library list, asks
 * selectDecodeType which libraries are needed, and records what it loaded in loadedFlags so that
 * repeated calls skip finished work. getInstance creates the single shared instance, and its
 * constructor sets the static pluginSystem that every plugin query reads.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.plugin.QBPluginSystem.PluginInfo;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DecoderPluginManager
        implements QBPluginSystem.ILoadPluginCallback {
    /**
     * Static and set by the first getInstance call, so every method that queries the plugin
     * depends on getInstance having run first.
     */
    public static QBPluginSystem pluginSystem = null;
    public static DecoderPluginManager instance = null;
    /**
     * Filled by addDefaultLibraries on the first load call. loadNativeLibraries loads only the
     * entries typed SOFTWARE, and the HARDWARE entry is loaded separately by loadHwLibrary.
     */
    List<LibraryInfo> libraries = new ArrayList();
    private int initialState = 0;
    /**
     * Together with cachedDecodeLevel this forms a one-entry cache for detectDecodeLevel, keyed on
     * the extension string; a level of 99 means nothing is cached yet.
     */
    private String cachedExt = "";
    /**
     * Bit set of loaded libraries: bit 1 is set once the software set has loaded, and bit 2 once
     * the hardware library has loaded.
     */
    private int loadedFlags = 0;
    int cachedDecodeLevel = 99;

    private void setLoadedFlags(int flag) {
        this.loadedFlags = flag;
    }

    /**
     * With flag 0 it reports whether anything is loaded at all; otherwise every bit of flag must
     * be set. For example, loadedFlags 1 gives true for 1 but false for 3.
     */
    private boolean isFlagSet(int flag) {
        switch (flag) {
            case 0:
                if (this.loadedFlags > 0) {
                    return true;
                }
                return false;
        }
        if ((this.loadedFlags & flag) == flag) {
            return true;
        }
        return false;
    }

    private DecoderPluginManager(Context context) {
        pluginSystem = QBPluginSystem.getInstance(context);
    }

    /**
     * Returns 0 on success, 30 when folder or name is empty, 20 when the file does not exist, or,
     * when System.load throws, the code parseErrorCode derives from the throwable's text. The path
     * is plain concatenation, so folder must already end with a separator.
     */
    private int loadLibrary(String folder, String name) {
        if ((!TextUtils.isEmpty(folder)) && (!TextUtils.isEmpty(name))) {
            String fullLibWithPath = folder + name;
            if (!new File(fullLibWithPath).exists()) {
                return 20;
            }
            try {
                System.load(fullLibWithPath);
            } catch (Throwable t) {
                return parseErrorCode(t
                        .toString());
            }
            return 0;
        }
        return 30;
    }

    /**
     * Gives 21 when the message ends with "' not found", 22 when it mentions no vspace available,
     * and 30 for any other message, including an empty one.
     */
    private int parseErrorCode(String errorMsg) {
        int errorCode = 30;
        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.endsWith("' not found")) {
                errorCode = 21;
            } else if (errorMsg.contains("no vspace available")) {
                errorCode = 22;
            }
        }
        return errorCode;
    }

    /**
     * Creates the shared instance lazily; once it exists, the context passed to later calls is
     * ignored.
     */
    public static DecoderPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DecoderPluginManager(context);
        }
        return instance;
    }

    /**
     * True only when strExt contains the marker BLimit<flag>= followed by 64 if getCPUType returns
     * 18, or by 32 for any other type. For example, flag "_MC" on a type-18 CPU needs
     * "BLimit_MC=64".
     */
    private boolean isCpuLimitMatch(String strExt, String flag) {
        String cpuLimitString = "BLimit" + flag + "=";
        return (strExt.contains(cpuLimitString)) && (strExt
                .contains(CpuInfoUtils.getCPUType() == 18 ? cpuLimitString + "64" : cpuLimitString + "32"));
    }

    /**
     * Gives 17 when no plugin package is known. It gives 10 when the extension string has no hw or
     * mediacodec marker. Otherwise the level comes from matching this device's release,
     * incremental build, display version or CPU-limit markers. selectDecodeType reads levels below
     * 10 as hardware or MediaCodec choices.
     */
    private int detectDecodeLevel() {
        int decodeLevel = 10;
        QBPluginItemInfo itemInfo = null;
        QBPluginSystem.PluginInfo pluginInfo = getPluginInfo();
        if (pluginInfo != null) {
            itemInfo = pluginInfo.mPluginItemInfo;
        }
        if ((itemInfo == null) || (TextUtils.isEmpty(itemInfo.mPackageName))) {
            decodeLevel = 17;
        } else {
            // The cached level is reused only when the extension string is unchanged and a level
            // has actually been stored.
            if ((this.cachedExt.equals(itemInfo.mExt)) && (this.cachedDecodeLevel != 99)) {
                decodeLevel = this.cachedDecodeLevel;
            } else {
                String strExt = itemInfo.mExt;
                String adReleaseFlag = "AD=" + Build.VERSION.RELEASE;
                String romVersionFlag = "ROM=" + Build.VERSION.INCREMENTAL;
                String displayVersionFlag = "DIS=" + ScreenUtils.getDisplayVersion();
                if ((!TextUtils.isEmpty(strExt)) && ((strExt.contains("hw")) || (strExt
                        .contains("mediacodec")))) {
                    // Segments are separated by #. Each hw segment overwrites decodeLevel and each
                    // mediacodec segment overwrites mediacodecState, so the last segment of each
                    // kind decides the result.
                    String[] segmentsOfExt = strExt.split("#");
                    int mediacodecState = 10;
                    for (String segment : segmentsOfExt) {
                        if (!TextUtils.isEmpty(segment)) {
                            if (segment.contains("hw")) {
                                adReleaseFlag = "AD=" + Build.VERSION.RELEASE;
                                romVersionFlag = "ROM=" + Build.VERSION.INCREMENTAL;
                                displayVersionFlag = "DIS=" + ScreenUtils.getDisplayVersion();
                                // A hw segment that names this device's release, build, display
                                // version or 32/64 CPU limit gives 11 to 14 in that priority; a hw
                                // segment that matches none of them gives 0.
                                if (segment.contains(adReleaseFlag)) {
                                    decodeLevel = 11;
                                } else if (segment.contains(romVersionFlag)) {
                                    decodeLevel = 12;
                                } else if (segment.contains(displayVersionFlag)) {
                                    decodeLevel = 13;
                                } else if (isCpuLimitMatch(segment, "")) {
                                    decodeLevel = 14;
                                } else {
                                    decodeLevel = 0;
                                }
                            } else if (segment.contains("mediacodec")) {
                                adReleaseFlag = "AD_MC=" + Build.VERSION.RELEASE;
                                romVersionFlag = "ROM_MC=" + Build.VERSION.INCREMENTAL;
                                displayVersionFlag = "DIS_MC=" + ScreenUtils.getDisplayVersion();
                                // Mediacodec segments use the same checks with _MC markers: any
                                // match gives state 2, and no match gives 3.
                                if ((segment.contains(adReleaseFlag)) || (segment
                                        .contains(romVersionFlag)) ||
                                        (segment.contains(displayVersionFlag)) || (isCpuLimitMatch(segment,
                                        "_MC"))) {
                                    mediacodecState = 2;
                                } else {
                                    mediacodecState = 3;
                                }
                            }
                        }
                    }
                    // Combines the two results. State 3 turns level 0 into 5 and any other level
                    // into 3, state 2 turns level 0 into 2, and state 10 (no mediacodec segment)
                    // leaves the level alone. For example, unmatched hw and mediacodec segments
                    // give 0 and then 5, while an unmatched mediacodec segment alone gives 3.
                    switch (mediacodecState) {
                        case 3:
                            if (decodeLevel == 0) {
                                decodeLevel = 5;
                            } else {
                                decodeLevel = mediacodecState;
                            }
                            break;
                        case 2:
                            if (decodeLevel == 0) {
                                decodeLevel = 2;
                            }
                            break;
                    }
                }
                // The cache is also written when the extension string is null, which is stored as
                // "".
                this.cachedDecodeLevel = decodeLevel;
                this.cachedExt = strExt == null ? "" : strExt;
            }
        }
        return decodeLevel;
    }

    /**
     * Loads the SOFTWARE entries in list order and stops at the first nonzero code. Only when all
     * of them load does it pass the SDK level, the CPU type and the model name to WonderPlayer;
     * the name is lowercased and stripped of spaces and the characters / _ & |. Any throwable
     * there becomes 30.
     */
    private int loadNativeLibraries(String folder) {
        int errorCode = 0;
        for (LibraryInfo libInfo : this.libraries) {
            if (libInfo.decodeType == IMediaPlayer.DecodeType.SOFTWARE) {
                errorCode = loadLibrary(folder, libInfo.libraryName);
            }
            if (errorCode != 0) {
                break;
            }
        }
        if (errorCode == 0) {
            try {
                WonderPlayer
                        .setAndroidSDKVersion(ScreenUtils
                                .getSdkVersion());
                WonderPlayer.setMachineModel(Build.MODEL
                        .replaceAll("[ |\\/|\\_|\\&|\\|]", "").toLowerCase());
                WonderPlayer.setCPUType(CpuInfoUtils.getCPUType());
            } catch (Throwable t) {
                errorCode = 30;
            }
        }
        return errorCode;
    }

    /**
     * Adds entries only to an empty list. It adds one ffmpeg build chosen by CPU type (none for an
     * unlisted type), then the common library, then the hardware library named for this SDK level.
     * It returns true in every case.
     */
    private boolean addDefaultLibraries(List<LibraryInfo> libraries) {
        if (libraries.size() <= 0) {
            if (CpuInfoUtils.getCPUType() == 17) {
                libraries.add(new LibraryInfo("libffmpeg_neon.so", IMediaPlayer.DecodeType.SOFTWARE));
            } else if (CpuInfoUtils.getCPUType() == 9) {
                libraries.add(new LibraryInfo("libffmpeg_v7vfp.so", IMediaPlayer.DecodeType.SOFTWARE));
            } else if (CpuInfoUtils.getCPUType() == -2) {
                libraries.add(new LibraryInfo("libffmpeg_v6.so", IMediaPlayer.DecodeType.SOFTWARE));
            } else if (CpuInfoUtils.getCPUType() == 6) {
                libraries.add(new LibraryInfo("libffmpeg_x86sse3.so", IMediaPlayer.DecodeType.SOFTWARE));
            } else if (CpuInfoUtils.getCPUType() == 18) {
                libraries.add(new LibraryInfo("libffmpeg_v8.so", IMediaPlayer.DecodeType.SOFTWARE));
            }
            libraries.add(new LibraryInfo("libwonderplayer_common.so", IMediaPlayer.DecodeType.SOFTWARE));

            String libraryNeededForHw = "libwonderplayer_hw" + versionNameForSdk(ScreenUtils.getSdkVersion()) + ".so";
            libraries.add(new LibraryInfo(libraryNeededForHw, IMediaPlayer.DecodeType.HARDWARE));
        }
        return true;
    }

    /**
     * Maps an SDK level to the version suffix in the hardware library's name. For example, 16
     * gives 4.1 and so libwonderplayer_hw4.1.so, while 20 and any unlisted level such as 23 give
     * 4.4.
     */
    private String versionNameForSdk(int sdk) {
        String name;
        switch (sdk) {
            case 8:
                name = "2.2";
                break;
            case 9:
                name = "2.3";
                break;
            case 10:
                name = "2.3";
                break;
            case 11:
                name = "2.3";
                break;
            case 12:
                name = "2.3";
                break;
            case 13:
                name = "2.3";
                break;
            case 14:
                name = "4.0";
                break;
            case 15:
                name = "4.0";
                break;
            case 16:
                name = "4.1";
                break;
            case 17:
                name = "4.2";
                break;
            case 18:
                name = "4.3";
                break;
            case 19:
                name = "4.4";
                break;
            case 20:
            default:
                name = "4.4";
                break;
            case 21:
                name = "5.0";
                break;
            case 22:
                name = "5.1";
        }
        return name;
    }

    private int loadHwLibrary(String folder) {
        // Builds the same file name that addDefaultLibraries records, so the two names must change
        // together.
        String libraryNeededForHw = "libwonderplayer_hw" + versionNameForSdk(ScreenUtils.getSdkVersion()) + ".so";
        return loadLibrary(folder, libraryNeededForHw);
    }

    /**
     * CPU type 6 skips detection and returns SOFTWARE with extra value 15. Otherwise levels 0 to 2
     * give HARDWARE, 5 gives HWANDMC, other levels below 10 give MEDIACODEC, and 10 or more give
     * SOFTWARE; the level itself is passed to setExtravalue on the chosen constant.
     */
    private IMediaPlayer.DecodeType selectDecodeType() {
        IMediaPlayer.DecodeType aDecodeType = IMediaPlayer.DecodeType.SOFTWARE;
        if (CpuInfoUtils.getCPUType() == 6) {
            aDecodeType.setExtravalue(15);
        } else {
            int decodeLevel = detectDecodeLevel();
            if (decodeLevel < 10) {
                aDecodeType = IMediaPlayer.DecodeType.MEDIACODEC;
                if (decodeLevel == 5) {
                    aDecodeType = IMediaPlayer.DecodeType.HWANDMC;
                } else if (decodeLevel <= 2) {
                    aDecodeType = IMediaPlayer.DecodeType.HARDWARE;
                }
            } else {
                aDecodeType = IMediaPlayer.DecodeType.SOFTWARE;
            }
            aDecodeType.setExtravalue(decodeLevel);
        }
        return aDecodeType;
    }

    private PluginInfo getPluginInfo() {
        PluginInfo pluginInfo = null;
        // A RemoteException leaves null, and every caller treats null as no plugin information.
        try {
            pluginInfo = pluginSystem.getPluginInfo("com.tencent.qb.plugin.videodecode");
        } catch (RemoteException ignored) {
        }
        return pluginInfo;
    }

    public IMediaPlayer.DecodeType getDecodeType(int decodeLevel) {
        // Runs the full selection on each call; detectDecodeLevel's cache answers when the
        // extension string has not changed.
        return selectDecodeType();
    }

    public void loadPlugin(IQBPluginSystemCallback callback, boolean toRunInNewProcess) {
        // In both branches this manager is passed as the load callback, which is how the plugin
        // system reaches load.
        if (toRunInNewProcess) {
            pluginSystem.LoadLocalPlugin("com.tencent.qb.plugin.videodecode", callback, this);
        } else {
            pluginSystem.usePluginAsync("com.tencent.qb.plugin.videodecode", 1, callback, this, null);
        }
    }

    public boolean isPluginReady() {
        boolean bRet = false;
        PluginInfo pluginInfo = getPluginInfo();
        // Ready means a use status of 10, the same test preparePlugin applies.
        if ((pluginInfo != null) && (pluginInfo.mPluginUseStatus == 10)) {
            bRet = true;
        }
        return bRet;
    }

    public int getPluginPackageSize() {
        int packageSize = 0;
        PluginInfo pluginInfo = getPluginInfo();
        if ((pluginInfo != null) && (pluginInfo.mPluginItemInfo != null)) {
            try {
                // A null or non-numeric size string throws NumberFormatException here, which
                // leaves the size at 0.
                packageSize = Integer.parseInt(pluginInfo.mPluginItemInfo.mPackageSize);
            } catch (NumberFormatException nfe) {
            }
        }
        return packageSize;
    }

    public int isDownloadNeeded() {
        return pluginSystem.isPluginNeedDownload("com.tencent.qb.plugin.videodecode", 1);
    }

    public void preparePlugin(IQBPluginSystemCallback callback, boolean toRunInNewProcess) {
        PluginInfo pluginInfo = getPluginInfo();
        // When the plugin is already ready, it reports completion at once with codes 0 and 0
        // instead of starting a load.
        if ((pluginInfo != null) && (pluginInfo.mPluginUseStatus == 10)) {
            if (callback != null) {
                callback.onPrepareFinished("com.tencent.qb.plugin.videodecode", pluginInfo.mPluginItemInfo, 0, 0);
            }
        } else {
            loadPlugin(callback, toRunInNewProcess);
        }
    }

    public void stopPlugin(IQBPluginSystemCallback callback,
                           boolean stopFlag) {
        pluginSystem.stopPluginTask("com.tencent.qb.plugin.videodecode", callback, stopFlag);
    }

    public boolean supportsNalu(int type) {
        String exts = "";
        PluginInfo pluginInfo = this.getPluginInfo();
        if (pluginInfo != null && pluginInfo.mPluginItemInfo != null) {
            exts = pluginInfo.mPluginItemInfo.mExt;
        }

        // True only when the plugin's extension string contains nalu.
        return !TextUtils.isEmpty(exts) && exts.contains("nalu");
    }

    public boolean supportsSlsWf(int type) {
        PluginInfo pluginInfo = this.getPluginInfo();
        boolean supported = false;
        if (pluginInfo != null && pluginInfo.mPluginItemInfo != null) {
            String exts = pluginInfo.mPluginItemInfo.mExt;
            // True only when the extension string contains SLSWF.
            if (!TextUtils.isEmpty(exts) && exts.contains("SLSWF")) {
                supported = true;
            }
        }

        return supported;
    }

    /**
     * Called by the plugin system once the plugin is available. Returns 29 when no unzip directory
     * is known; otherwise it returns 0 or the first error code from the loaders.
     */
    public int load(String packageName, QBPluginItemInfo pluginItemInfo, int loadType) {
        if (pluginItemInfo != null && !TextUtils.isEmpty(pluginItemInfo.mUnzipDir)) {
            String libraryFolder = pluginItemInfo.mUnzipDir + File.separator;
            if (this.libraries.size() == 0) {
                this.addDefaultLibraries(this.libraries);
            }

            // The hardware library is needed only for HARDWARE or HWANDMC while bit 2 is clear;
            // the software set is needed until bit 1 is set.
            boolean needHwLibrary = true;
            IMediaPlayer.DecodeType decodeType = this.selectDecodeType();
            if (decodeType == IMediaPlayer.DecodeType.HARDWARE || decodeType == IMediaPlayer.DecodeType.HWANDMC) {
                if (this.isFlagSet(2)) {
                    needHwLibrary = false;
                }
            } else {
                needHwLibrary = false;
            }

            boolean needSoftwareLibraries = this.isFlagSet(1);
            int errorCode;
            if (needSoftwareLibraries) {
                needSoftwareLibraries = false;
            } else {
                needSoftwareLibraries = true;
            }

            if (needSoftwareLibraries || needHwLibrary || !this.isFlagSet(3)) {
                if (needSoftwareLibraries) {
                    // A software failure returns before the hardware step and leaves bit 1 clear,
                    // so the next call retries the whole set. A hardware failure's code is
                    // returned but leaves bit 1 set.
                    errorCode = this.loadNativeLibraries(libraryFolder);
                    if (errorCode != 0) {
                        return errorCode;
                    }

                    this.setLoadedFlags(this.loadedFlags | 1);
                } else {
                    errorCode = 0;
                }

                if (needHwLibrary) {
                    errorCode = this.loadHwLibrary(libraryFolder);
                    if (errorCode == 0) {
                        this.setLoadedFlags(this.loadedFlags | 2);
                    }
                }

                return errorCode;
            } else {
                return 0;
            }
        } else {
            return 29;
        }
    }

    /**
     * Pairs a library file name with the decode type that decides which loader handles it.
     */
    public class LibraryInfo {
        public IMediaPlayer.DecodeType decodeType;
        public String libraryName;

        public LibraryInfo(String libraryName, IMediaPlayer.DecodeType decodeType) {
            this.decodeType = decodeType;
            this.libraryName = libraryName;
        }
    }

}
