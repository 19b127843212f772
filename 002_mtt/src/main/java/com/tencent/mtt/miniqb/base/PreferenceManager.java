/*
 * Answers on/off and string feature switches for a component that runs inside a host app. Each
 * getter first reads the value stored under the feature name through `SmttService`. When that
 * store gives nothing usable, it falls back to a built-in default chosen by feature name, version
 * string and which known host app owns the process. The defaults sit in two static maps that are
 * filled once, lazily, under class-level synchronization and then only read. The singleton works
 * out the host's index into `KNOWN_HOST_APPS` once, at construction, and every later default
 * lookup uses that index.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.util.HashMap;
import java.util.Map;

/** 此类主动从库中读出所需要的开关信息
 * */
public class PreferenceManager {

    public static final String TAG = "MiniQbPreferenceManager";

    /**
     * Each feature name serves two roles: it is the key passed to `SmttService`, and it is the
     * prefix of the default-map keys built by `defaultKeyName`, so renaming one changes both
     * lookups.
     */
    private final static String FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE = "ANDROID_MIDPAGE_EXIT_HOMEPAGE";
    private final static String FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD = "TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD";
    private final static String FEATURE_NAME_MIDPAGE_QB_CLIPBOARD = "TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD";
    private final static String FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG = "ANDROID_MIDPAGE_INST_BLOCK_DLG";
    private final static String FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE = "ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE";
    private final static String FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS = "ANDROID_MIDPAGE_INSTALL_QB_TIPS";
    private final static String FEATURE_NAME_MIDPAGE_AUTO_DESTORY      = "ANDROID_MIDPAGE_AUTO_DESTORY";
    private final static String FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER = "ANDROID_MIDPAGE_CAN_OPEN_FILE_READER";
    /**
     * Has defaults only in the string map and no dedicated getter, so it is reachable only through
     * `getPreferenceString`.
     */
    private final static String FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0 = "midpage_test_str_pref0";


    /**
     * Computed once at class initialization; default lookups try keys with this version first.
     */
    private final static String CURRENT_VERSION_NAME = MiniQbInfoUtils.getWholeMiniQbVersion();
    /**
     * Every default entry registered below uses this same literal, so the second lookup with this
     * value is what finds a default when `CURRENT_VERSION_NAME` has no entries of its own.
     */
    private final static String DEAULT_VERSION_NAME = "01011000";

    /**
     * These IDs are indices into `KNOWN_HOST_APPS`, so the array order must stay in step with the
     * numbers.
     */
    public final static int HOST_APP_UNKOWN = 0;
    public final static int HOST_APP_WECHAT = 1;
    public final static int HOST_APP_QQ     = 2;
    public final static int HOST_APP_QZONE  = 3;
    public final static int HOST_APP_TBSDEMO = 4;
    public final static int HOST_APP_QB      = 5;
    /**
     * Index 0 is the unknown slot; the constructor matches the host package name exactly against
     * these entries, and a package not listed keeps ID 0.
     */
    public final static String KNOWN_HOST_APPS[] =
            {"",
             "com.tencent.mm",
             "com.tencent.mobileqq",
             "com.qzone",
             "com.tencent.x5sdk.demo",
             "com.tencent.mtt"
            };


    /**
     * One-time guards for the lazy fills; they are read and set only inside the synchronized init
     * methods, so a caller that arrives mid-fill blocks until the fill is done.
     */
    private static boolean mDefaultStrMapInited = false;
    /**
     * Keys have the form feature_version_hostId. This map is filled by both init methods, because
     * the exit-homepage strings are put in by `initDefaultSwitchBoolMap`.
     */
    private static Map<String, String> mDefaultSwitchStrMap = new HashMap<String, String>();
    private static boolean mDefaultBoolMapInited = false;
    private static Map<String, Boolean> mDefaultSwitchBoolMap = new HashMap<String, Boolean>();

    private static synchronized void initDefaultSwitchStrMap() {
        if (!mDefaultStrMapInited) {
            // Example key for this line: "midpage_test_str_pref0" + "_01011000_" + "0" gives
            // "midpage_test_str_pref0_01011000_0".
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_UNKOWN), "test0_0");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_WECHAT), "test0_1");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_QQ), "test0_2");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_QZONE), "test0_3");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_TBSDEMO), "test0_5");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_SAMPLE_STRING_PREF0, "01011000", HOST_APP_QB), "test0_4");

            mDefaultStrMapInited = true;
        }
    }

    /**
     * Besides the boolean defaults, this also writes the exit-homepage string defaults into
     * `mDefaultSwitchStrMap`, so string lookups must run it as well.
     */
    private static synchronized void initDefaultSwitchBoolMap() {
        if (!mDefaultBoolMapInited) {
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_UNKOWN), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_WECHAT), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_QQ), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_QZONE), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_TBSDEMO), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD, "01011000", HOST_APP_QB), false);

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_UNKOWN), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_WECHAT), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_QQ), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_QZONE), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_TBSDEMO), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG, "01011000", HOST_APP_QB), false);

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_UNKOWN), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_WECHAT), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_QQ), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_QZONE), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_TBSDEMO), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, "01011000", HOST_APP_QB), true);

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_UNKOWN), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_WECHAT), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_QQ), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_QZONE), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_TBSDEMO), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, "01011000", HOST_APP_QB), false);

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_UNKOWN), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_WECHAT), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_QQ), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_QZONE), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_TBSDEMO), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD, "01011000", HOST_APP_QB), false);


            // 格式如[1:0|3:1], 数字为入口id, 冒号后的值为0时表示关闭
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, "01011000", HOST_APP_UNKOWN), "");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, "01011000", HOST_APP_WECHAT), "");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, "01011000", HOST_APP_QQ), "");
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, "01011000", HOST_APP_QZONE), "");
            // Entries 1, 3 and 13 are off and entry 2 is on for this host. `HOST_APP_QB` has no
            // entry here, so it falls back to "" and every entry counts as enabled.
            mDefaultSwitchStrMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, "01011000", HOST_APP_TBSDEMO), "[1:0|2:1|3:0|13:0]");

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_UNKOWN), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_WECHAT), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_QQ), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_QZONE), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_TBSDEMO), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, "01011000", HOST_APP_QB), true);

            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_UNKOWN), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_WECHAT), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_QQ), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_QZONE), false);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_TBSDEMO), true);
            mDefaultSwitchBoolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, "01011000", HOST_APP_QB), true);

            // Set only after all puts; because the method is synchronized, no caller can see a
            // half-filled map through this flag.
            mDefaultBoolMapInited = true;
        }
    }

    /**
     * Builds a default-map key. Host IDs outside 0..5 are clamped to 0, and an empty version
     * becomes `DEAULT_VERSION_NAME`. Example: ("X", "", 9) gives "X_01011000_0".
     */
    private static String defaultKeyName(String featureName, String miniqb_version, int parentID) {
        int idToUse = parentID;
        if (parentID > HOST_APP_QB || parentID < HOST_APP_UNKOWN) {
            idToUse = HOST_APP_UNKOWN; //越界了
        }
        if (TextUtils.isEmpty(miniqb_version)) {
            miniqb_version = DEAULT_VERSION_NAME;
        }

        return featureName + "_" + miniqb_version + "_" + String.valueOf(idToUse);
    }


    /**
     * `volatile` lets the unlocked first check in `getInstance` see a fully built instance.
     */
    private static volatile PreferenceManager sInstance = null;
    /**
     * A zero-length array used only as a monitor for creating the singleton.
     */
    private static byte[] sInstanceLock = new byte[0];

    /**
     * Double-checked locking: only the first call's context is used. Contexts passed in later
     * calls are ignored once the instance exists.
     */
    public static PreferenceManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (sInstanceLock) {
                if (null == sInstance) {
                    sInstance = new PreferenceManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Keeps the application context rather than the caller's, then scans `KNOWN_HOST_APPS` for an
     * exact package match, stopping at the first hit.
     */
    private PreferenceManager(Context context) {
        mParentContext = context.getApplicationContext();

        mParentPkgName = mParentContext.getPackageName();
        mParentAppID = HOST_APP_UNKOWN;
        for (int i = 0; i < KNOWN_HOST_APPS.length; ++i) {
            if (KNOWN_HOST_APPS[i].equals(mParentPkgName)) {
                mParentAppID = i;
                break;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, whatever their position in the source,
     * so the values the constructor assigns are not overwritten by these defaults.
     */
    private Context mParentContext = null;
    private String mParentPkgName = "";
    private int mParentAppID = 0;

    /**
     * Resolves a string default: current-version key first, then the default-version key, and
     * finally "" when the feature is empty or has no entry at all.
     */
    private String getDefaultPreferenceString(String feature) {
        String defaultValue = null;
        if (!TextUtils.isEmpty(feature)) {
            initDefaultSwitchStrMap();
            initDefaultSwitchBoolMap(); // also fills some string defaults
            String key = defaultKeyName(feature, CURRENT_VERSION_NAME, mParentAppID);
            defaultValue = mDefaultSwitchStrMap.get(key);
            // A missing current-version entry shows up as `null` from `get`, which triggers the
            // retry with the default version.
            if (null == defaultValue) {
                key = defaultKeyName(feature, DEAULT_VERSION_NAME, mParentAppID);
                defaultValue = mDefaultSwitchStrMap.get(key);
            }
        }

        if (null == defaultValue) { //默认值也没有配置, 只能当作string为""
            defaultValue = "";
        }
        return defaultValue;
    }

    /**
     * Same two-step lookup as the string variant, but returns `false` when nothing is configured.
     * Only the boolean map is initialized here.
     */
    private boolean getDefaultPreferenceBool(String feature) {
        Boolean defaultValue = null;
        if (!TextUtils.isEmpty(feature)) {
            initDefaultSwitchBoolMap(); //初始化默认值
            String key = defaultKeyName(feature, CURRENT_VERSION_NAME, mParentAppID);
            if (mDefaultSwitchBoolMap.containsKey(key)) {
                defaultValue = mDefaultSwitchBoolMap.get(key);
            }
            if (null == defaultValue) {
                key = defaultKeyName(feature, DEAULT_VERSION_NAME, mParentAppID);
                defaultValue = mDefaultSwitchBoolMap.get(key);
            }
        }

        if (null == defaultValue) {
            defaultValue = false;
        }
        return defaultValue.booleanValue();
    }

    /**
     * The default is computed up front on every call, even when the stored value ends up being
     * used.
     */
    public String getPreferenceString(String feature) {
        return readStringFromPSM(feature, getDefaultPreferenceString(feature));
    }

    /**
     * Reads the stored value as a string and parses it. An empty value, or text that is not an
     * integer, gives -1; for example "42" gives 42 and "4x" gives -1.
     */
    public int getPreferenceInt(String feature) {
        String resultInString = readStringFromPSM(feature, getDefaultPreferenceString(feature));
        int result = -1;
        if (!TextUtils.isEmpty(resultInString)) {
            try {
                result = Integer.parseInt(resultInString);
            } catch (Exception e) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * A stored 0 or 1 overrides the default; any other stored integer leaves the per-host default
     * in force.
     */
    public boolean getPreferenceBool(String feature) {
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    /**
     * Like every switch getter below, this is `getPreferenceBool` fixed to one feature name.
     */
    public boolean isMidPageQbSilentDownloadEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    // 是否允许导入剪贴板
    public boolean isTbsClipBoardEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_QB_CLIPBOARD;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    public boolean isMidPageInstBlockDialogEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }
    
    // 是否开启安装QB的提示
    public boolean isMidpageInstallQbTipsEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    // 下载数据共享开关
    public boolean isMidpageDownloadDataShareEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    public boolean isMidpageAllowAutoDestoryEnabled() {
        String feature = FEATURE_NAME_MIDPAGE_AUTO_DESTORY;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    //判断指定入口是否启用退出到主页, 未配置时为true
    public boolean isMidpageExitHomePageEnabled(String entryId) {
        if (TextUtils.isEmpty(entryId)) {
            return true;
        }

        String feature = FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE;
        String proxyList = readStringFromPSM(feature, getDefaultPreferenceString(feature));
        if (! TextUtils.isEmpty(proxyList)) {
            int index = -1;
            // Trace with "[1:0|2:1|3:0|13:0]" and ID "3": "[3:" is absent, and "|3:" is found at
            // 8. The value then sits at 8 + 2 + 1 = 11, which holds '0', so the method returns
            // false.
            if (proxyList.contains("[" + entryId + ":")) {
                index = proxyList.indexOf("[" + entryId + ":");
            } else if (proxyList.contains("|" + entryId + ":")) {
                index = proxyList.indexOf("|" + entryId + ":");
            }

            if (index >= 0) {
                // The 2 skips the leading delimiter and the colon.
                index += 2; index += entryId.length(); //指向该入口配置值的位置
                String value = null;
                try {
                    // Only one character is read, so "10" would be read as "1". A match at the
                    // very end of the string makes `substring` throw, which is caught and treated
                    // as enabled.
                    value = proxyList.substring(index, index + 1);
                } catch (Exception e) {
                    value = null;
                }
                // Only the character "0" disables an entry; any other character leaves it enabled.
                if ((! TextUtils.isEmpty(value)) && value.equalsIgnoreCase("0")) {
                    return false;
                }
            }
        }

        return true; //默认为true
    }

    //是否允许Host App调用MiniQB的FileReader
    public boolean isMidpageAllowOpenFileReader() {
        String feature = FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER;
        return readBoolFromPSM(feature, getDefaultPreferenceBool(feature));
    }

    /**
     * -1 is the sentinel for "nothing stored". For example, a stored 2 or a missing value both
     * return `default_value`.
     */
    private boolean readBoolFromPSM(String feature, boolean default_value) {
        final int INVALID_VALUE = -1;
        int saved = readIntFromPSM(feature, INVALID_VALUE);

        switch(saved) {
        case 0: return false;
        case 1: return true;
        default:
            break;
        }

        return default_value;
    }

    /**
     * Delegates to `SmttService`, which supplies `default_value` as its fallback.
     */
    private int readIntFromPSM(String feature, int default_value) {
        return SmttService.getInstance().getPreferenceInt(feature, default_value);
    }

    /**
     * A null or empty stored string falls back to the default, so storing "" cannot clear a
     * non-empty default.
     */
    private String readStringFromPSM(String feature, String default_value) {
        String result =SmttService.getInstance().getPreference(feature);
        if (TextUtils.isEmpty(result)) {
            result = default_value;
        }
        return result;
    }
}
