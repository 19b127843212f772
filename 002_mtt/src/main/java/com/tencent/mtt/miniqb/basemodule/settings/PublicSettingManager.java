package com.tencent.mtt.miniqb.basemodule.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TempShell;

/**
 * The module's settings. Those the module writes itself (smart box connection state, launcher
 * package report, install dialog time) are kept in the private preferences file
 * "tbs_public_settings"; the switches and addresses the host decides are read from the host's
 * preferences through SmttService, under the KEY_HOST_* names.
 */
public class PublicSettingManager {

    private static final String PREFERENCES_NAME = "tbs_public_settings";

    private static final String KEY_LAUNCHER_PKG_NAME = "launcher_pkg_name";
    private static final String KEY_HAS_REPORT_LAUNCHER_PKG_NAME = "has_report_launcher_pkg_name";
    private static final String KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME = "last_inst_block_dialog_show_time";
    private static final String KEY_SMART_BOX_LAST_SWICH_INFO = "smart_box_last_swich_info";
    private static final String KEY_SMART_BOX_CONNECT_MODE = "smart_box_connect_mode";
    private static final String KEY_SMART_BOX_CONNECT_APN_TYPE = "smart_box_connect_apn_type";

    /** Host preference: 1 when WUP posts are gzipped and AES-encrypted with an RSA-wrapped key. */
    public static final String KEY_HOST_RSA_AES_ENCRYPT = "wup_rsa_aes_encrypt";
    /** Host preference: the WUP proxy address the host resolved last. */
    public static final String KEY_HOST_LAST_RESOLVED_WUP_ADDRESS = "wup_last_resolved_address";

    /** Host preferences: the pages the embedded game framework opens to log in, pay and share. */
    public static final String KEY_HOST_TBS_GAME_FW_LOGIN_URL = "tbs_game_fw_login_url";
    public static final String KEY_HOST_TBS_GAME_FW_PAY_URL = "tbs_game_fw_pay_url";
    public static final String KEY_HOST_TBS_GAME_FW_SHARE_URL = "tbs_game_fw_share_url";
    /** Host preference: 1 when video recommendation pages may ask for downloads from script. */
    public static final String KEY_HOST_VIDEO_PRODUCT_JSAPI = "video_product_jsapi";
    /** Host preference: 1 when video recommendations open in the full browser app when it is there. */
    public static final String KEY_HOST_VIDEO_PRODUCT_OPEN_QB = "video_product_open_qb";

    private static PublicSettingManager sInstance = null;

    private Context mContext;

    private PublicSettingManager(Context context) {
        setContext(context);
    }

    /**
     * The one instance; a null context falls back to the host's (TempShell). The first non-null
     * context given is kept.
     */
    public static synchronized PublicSettingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PublicSettingManager(context);
        } else if (sInstance.mContext == null) {
            sInstance.setContext(context);
        }
        return sInstance;
    }

    private void setContext(Context context) {
        if (context == null) {
            context = TempShell.getCallerContext();
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            mContext = app != null ? app : context;
        }
    }

    // null while no context is known: reads give their defaults, writes are dropped
    private SharedPreferences getPreferences() {
        if (mContext == null) {
            setContext(null);
        }
        return mContext != null ? mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) : null;
    }

    private String getString(String key, String defValue) {
        SharedPreferences sp = getPreferences();
        return sp != null ? sp.getString(key, defValue) : defValue;
    }

    private void putString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putString(key, value).commit();
        }
    }

    private long getLong(String key, long defValue) {
        SharedPreferences sp = getPreferences();
        return sp != null ? sp.getLong(key, defValue) : defValue;
    }

    private int getInt(String key, int defValue) {
        SharedPreferences sp = getPreferences();
        return sp != null ? sp.getInt(key, defValue) : defValue;
    }

    public boolean isEnableRsaAesEncrypt() {
        return SmttService.getInstance().getPreferenceInt(KEY_HOST_RSA_AES_ENCRYPT, 0) == 1;
    }

    /** "" when the host has none. */
    public String getLastResolvedWupAddress() {
        return SmttService.getInstance().getPreference(KEY_HOST_LAST_RESOLVED_WUP_ADDRESS);
    }

    /** "" when the host has none (the framework then keeps its own page). */
    public String getTbsGameFwLoginUrl() {
        return SmttService.getInstance().getPreference(KEY_HOST_TBS_GAME_FW_LOGIN_URL);
    }

    public String getTbsGameFwPayUrl() {
        return SmttService.getInstance().getPreference(KEY_HOST_TBS_GAME_FW_PAY_URL);
    }

    public String getTbsGameFwShareUrl() {
        return SmttService.getInstance().getPreference(KEY_HOST_TBS_GAME_FW_SHARE_URL);
    }

    public boolean getVideoProductJsApi() {
        return SmttService.getInstance().getPreferenceInt(KEY_HOST_VIDEO_PRODUCT_JSAPI, 0) == 1;
    }

    public boolean getVideoProductOpenQb() {
        return SmttService.getInstance().getPreferenceInt(KEY_HOST_VIDEO_PRODUCT_OPEN_QB, 0) == 1;
    }

    public boolean getHasReportLauncherPkgName() {
        SharedPreferences sp = getPreferences();
        return sp != null && sp.getBoolean(KEY_HAS_REPORT_LAUNCHER_PKG_NAME, false);
    }

    public String getLauncherPkgName() {
        return getString(KEY_LAUNCHER_PKG_NAME, "");
    }

    public void putLauncherPkgName(String pkgName) {
        putString(KEY_LAUNCHER_PKG_NAME, pkgName);
    }

    /** 0 until the dialog was first shown. */
    public long getLastInstBlockDialogShowTime() {
        return getLong(KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME, 0);
    }

    public void setLastInstBlockDialogShowTime(long time) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME, time).commit();
        }
    }

    public String getSmartBoxLastSwichInfo() {
        return getString(KEY_SMART_BOX_LAST_SWICH_INFO, "");
    }

    public void setSmartBoxLastSwichInfo(String info) {
        putString(KEY_SMART_BOX_LAST_SWICH_INFO, info);
    }

    public byte getSmartBoxConnectMode() {
        return (byte) getInt(KEY_SMART_BOX_CONNECT_MODE, 0);
    }

    public void setSmartBoxConnectMode(byte mode) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt(KEY_SMART_BOX_CONNECT_MODE, mode).commit();
        }
    }

    /** The network type the smart box connection mode was chosen on; 0 when none was kept. */
    public byte getSmartBoxConnectApnType() {
        return (byte) getInt(KEY_SMART_BOX_CONNECT_APN_TYPE, 0);
    }
}
