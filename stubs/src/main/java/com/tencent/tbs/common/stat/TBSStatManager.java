/*
 * Stand-in for the web engine core's statistics manager (an outside web engine; the hosted module
 * calls it by name): the host would upload what it is told; here every event is written to the
 * log and kept in order, so runs and tests can read what reached the host.
 */
package com.tencent.tbs.common.stat;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TBSStatManager {

    private static final String TAG = "HostStat";

    private static TBSStatManager sInstance = null;

    private final List<Record> mRecords = new ArrayList<Record>();

    /** One event: the method that reported it, its key, and the rest of what was passed. */
    public static class Record {
        public final String method;
        public final String key;
        public final Object[] values;

        Record(String method, String key, Object[] values) {
            this.method = method;
            this.key = key;
            this.values = values;
        }

        @Override
        public String toString() {
            return method + " " + key + " " + Arrays.toString(values);
        }
    }

    public static synchronized TBSStatManager getInstance() {
        if (sInstance == null) {
            sInstance = new TBSStatManager();
        }
        return sInstance;
    }

    /** Traffic and timing of one loaded resource. */
    public void onReportMetrics(String url, long beginTime, long endTime, int errorCode,
            String mimeType, boolean usedProxy, int apnType, String responseData,
            boolean isMainResource, int isIntStatic, int sendSize, boolean fromSimpleQB) {
        record("onReportMetrics", url, beginTime, endTime, errorCode, mimeType, usedProxy, apnType,
                responseData, isMainResource, isIntStatic, sendSize, fromSimpleQB);
    }

    public void statCommonData(String eventId, HashMap<String, String> value) {
        record("statCommonData", eventId, value == null ? null : new HashMap<String, String>(value));
    }

    /** A debugging milestone of a module (e.g. a request handed to the sender). */
    public void statDebugAction(String action) {
        record("statDebugAction", action);
    }

    public void statMiniqbEntry(String key) {
        record("statMiniqbEntry", key);
    }

    public void record(String method, String key, Object... values) {
        Record record = new Record(method, key, values);
        synchronized (mRecords) {
            mRecords.add(record);
        }
        Log.i(TAG, record.toString());
    }

    /** A copy of the events so far, oldest first. */
    public List<Record> getRecords() {
        synchronized (mRecords) {
            return new ArrayList<Record>(mRecords);
        }
    }

    /** The events a method reported under a key, oldest first. */
    public List<Record> getRecords(String method, String key) {
        List<Record> result = new ArrayList<Record>();
        for (Record record : getRecords()) {
            if (record.method.equals(method) && (key == null ? record.key == null : key.equals(record.key))) {
                result.add(record);
            }
        }
        return result;
    }
}
