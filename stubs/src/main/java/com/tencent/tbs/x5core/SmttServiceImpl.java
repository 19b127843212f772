/*
 * Stand-in for the web engine core's service object (an outside web engine; the hosted module
 * calls its members by name): keeps the host's preferences and domain lists, gives the device
 * GUID and the QUA2 string, passes statistics to the host's statistics manager, and sends WUP
 * packets as the host does: each is posted over HTTP to the WUP server (WUP_SERVER, which runs
 * and tests set; the WUP server stand-in in stubs/server) on a worker thread, and the answer is
 * handed back through com.tencent.mtt.miniqb.base.MidPage.handleWupCallback, reached by name
 * through the class loader of the request.
 */
package com.tencent.tbs.x5core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.tbs.common.stat.TBSStatManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmttServiceImpl {

    private static final String TAG = "HostSmttService";
    private static final String PREFS_NAME = "host_smtt_service";
    private static final String KEY_GUID = "host_guid";
    private static final String KEY_DOMAIN_LIST = "host_domain_list_";
    private static final String MIDPAGE_CLASS = "com.tencent.mtt.miniqb.base.MidPage";

    /** Where WUP packets are posted, e.g. http://127.0.0.1:PORT/ ; null fails every send. */
    public static volatile String WUP_SERVER = null;

    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private final Map<String, Object> mPrefs = new HashMap<String, Object>();
    private Context mContext;
    private SharedPreferences mStore;

    SmttServiceImpl() {
    }

    public synchronized void setContext(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mStore = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadPrefs();
    }

    // ---- preferences

    /** The stored value as text, "" when there is none. */
    public synchronized String getPreference(String key) {
        Object value = mPrefs.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    /** The stored value as a number, defValue when there is none or it is not a number. */
    public synchronized int getPreferenceInt(String key, int defValue) {
        Object value = mPrefs.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public synchronized void setPreference(String key, String value) {
        mPrefs.put(key, value);
        if (mStore != null) {
            mStore.edit().putString(key, value).apply();
        }
    }

    public synchronized void setPreferenceInt(String key, int value) {
        mPrefs.put(key, value);
        if (mStore != null) {
            mStore.edit().putInt(key, value).apply();
        }
    }

    /** The domains of one list (white lists and the like, by type); a new list every time. */
    public synchronized ArrayList<String> getDomainList(int type) {
        ArrayList<String> result = new ArrayList<String>();
        String domains = getPreference(KEY_DOMAIN_LIST + type);
        for (String domain : domains.split("\n")) {
            if (domain.trim().length() > 0) {
                result.add(domain.trim());
            }
        }
        return result;
    }

    public synchronized void setDomainList(int type, List<String> domains) {
        StringBuilder sb = new StringBuilder();
        for (String domain : domains) {
            sb.append(domain).append('\n');
        }
        setPreference(KEY_DOMAIN_LIST + type, sb.toString());
    }

    /** Reads the preferences and domain lists again from the store; rebuild drops what is not stored. */
    public synchronized void forceDomainAndPrefs(boolean rebuild) {
        if (rebuild) {
            mPrefs.clear();
        }
        loadPrefs();
    }

    private void loadPrefs() {
        if (mStore != null) {
            mPrefs.putAll(mStore.getAll());
        }
    }

    // ---- GUID and QUA2

    /** The device GUID, 16 bytes, made once and kept. */
    public synchronized byte[] getByteGuid() {
        byte[] guid = hexToBytes(getPreference(KEY_GUID));
        if (guid == null || guid.length != 16) {
            guid = new byte[16];
            new SecureRandom().nextBytes(guid);
            setPreference(KEY_GUID, bytesToHex(guid));
        }
        return guid;
    }

    /** Whether the host holds a GUID. */
    public synchronized boolean isGuidValidate() {
        byte[] guid = hexToBytes(getPreference(KEY_GUID));
        return guid != null && guid.length == 16 && !Arrays.equals(guid, new byte[16]);
    }

    /** The host's and device's description, as name=value pairs joined by '&'. */
    public synchronized String getQUA2() {
        String packageName = "";
        String versionName = "";
        int width = 0;
        int height = 0;
        if (mContext != null) {
            packageName = mContext.getPackageName();
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
                versionName = info.versionName != null ? info.versionName : "";
            } catch (Exception e) {
                versionName = "";
            }
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return "PL=ADR&PP=" + packageName + "&PPVN=" + versionName + "&DE=PHONE&MO=" + Build.MODEL
                + "&RL=" + width + "*" + height + "&OS=" + Build.VERSION.RELEASE + "&API="
                + Build.VERSION.SDK_INT;
    }

    /** The host's start-up requests; here the device GUID is made if there is none yet. */
    public void doMultiWupRequest() {
        getByteGuid();
        TBSStatManager.getInstance().record("doMultiWupRequest", null);
    }

    // ---- statistics

    public void statWithBeacon(String eventName, boolean isRealtime, long duration, long token,
            HashMap<String, String> param, boolean isDelayEvent) {
        TBSStatManager.getInstance().record("statWithBeacon", eventName, isRealtime, duration, token,
                param == null ? null : new HashMap<String, String>(param), isDelayEvent);
    }

    public void userBehaviorStatistics(String tag, int count, boolean isRealtime) {
        TBSStatManager.getInstance().record("userBehaviorStatistics", tag, count, isRealtime);
    }

    // ---- WUP

    /**
     * Posts the packet on a worker thread and hands the answer back to the mini browser with the
     * request and callback it was given; a missing packet, no server or a failed transport answer
     * with no data and failure.
     */
    public void sendWUPRequest(final Object request, final Object callback, final byte[] data,
            final Bundle bundle) {
        final String server = WUP_SERVER;
        final String guid = bytesToHex(getByteGuid());
        final String qua2 = getQUA2();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                byte[] answer = null;
                if (data != null && server != null) {
                    try {
                        answer = post(server, data, guid, qua2);
                    } catch (IOException e) {
                        Log.w(TAG, "WUP " + describe(bundle) + " failed: " + e);
                        answer = null;
                    }
                }
                handBack(request, callback, answer, answer != null && answer.length > 0);
            }
        });
    }

    private static byte[] post(String server, byte[] data, String guid, String qua2) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Q-GUID", guid);
            connection.setRequestProperty("Q-UA2", qua2);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private void handBack(Object request, Object callback, byte[] answer, boolean ok) {
        ClassLoader loader = request != null ? request.getClass().getClassLoader()
                : callback != null ? callback.getClass().getClassLoader() : null;
        if (loader == null) {
            loader = SmttServiceImpl.class.getClassLoader();
        }
        try {
            Class<?> midPage = Class.forName(MIDPAGE_CLASS, true, loader);
            Method handle = midPage.getMethod("handleWupCallback", Object.class, Object.class,
                    byte[].class, boolean.class);
            handle.invoke(null, request, callback, answer, ok);
        } catch (Exception e) {
            Log.w(TAG, "WUP answer not delivered: " + e);
        }
    }

    private static String describe(Bundle bundle) {
        return bundle == null ? "" : bundle.getString("ServerName") + "." + bundle.getString("FuncName");
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;
    }
}
