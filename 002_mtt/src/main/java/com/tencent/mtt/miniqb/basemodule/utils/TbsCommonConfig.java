package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host's common configuration, kept in the app's preferences "tbs_common_config".
 */
public class TbsCommonConfig {

    static final String PREFS_NAME = "tbs_common_config";
    static final String KEY_WUP_PROXY_ADDRESS = "wup_proxy_address";
    static final String KEY_WUP_RSA_PUBLIC_KEY = "wup_rsa_public_key";

    private static TbsCommonConfig sInstance = null;

    private final SharedPreferences mPrefs;

    private TbsCommonConfig(Context context) {
        Context appContext = context.getApplicationContext();
        mPrefs = (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TbsCommonConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TbsCommonConfig(context);
        }
        return sInstance;
    }

    /**
     * The configured WUP proxy address ("http://host:port"); "" when none is configured.
     */
    public String getWupProxyAddress() {
        return mPrefs.getString(KEY_WUP_PROXY_ADDRESS, "");
    }

    /**
     * The WUP server's RSA public key (X.509, Base64); "" when none is configured.
     */
    public String getWupRsaPublicKey() {
        return mPrefs.getString(KEY_WUP_RSA_PUBLIC_KEY, "");
    }
}
