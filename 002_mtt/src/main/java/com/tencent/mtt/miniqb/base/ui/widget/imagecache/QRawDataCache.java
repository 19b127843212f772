/*
 * Tracks a running byte total in mSize beside a LinkedHashMap kept in access order, so iterating
 * the map starts at the least recently read or written key, and eviction walks from there. Every
 * method locks the instance, so the total and the map always change together.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encoded image bytes in memory, up to maxBytes in all; the least recently used entries go first
 * when a new one does not fit. An entry larger than the whole cache is not kept.
 */
public class QRawDataCache {
    private final String mName;
    private final long mMaxBytes;
    private long mSize = 0;
    private final LinkedHashMap<String, byte[]> mMap = new LinkedHashMap<String, byte[]>(16, 0.75f, true);

    public QRawDataCache(String name, long maxBytes) {
        mName = name;
        mMaxBytes = maxBytes;
    }

    public synchronized void put(String key, byte[] value) {
        if (key == null || value == null) {
            return;
        }
        // The old value comes out before the size check, so replacing a key with a value larger
        // than mMaxBytes leaves the key absent; with a 100-byte cache holding 30 bytes under "a",
        // putting 150 bytes under "a" ends with no entry and mSize 0.
        byte[] old = mMap.remove(key);
        if (old != null) {
            mSize -= old.length;
        }
        if (value.length > mMaxBytes) {
            return;
        }
        Iterator<Map.Entry<String, byte[]>> it = mMap.entrySet().iterator();
        // With mMaxBytes 100 holding a 40-byte entry and then a 50-byte entry, putting 30 bytes
        // evicts only the 40-byte entry and stops at 80.
        while (mSize + value.length > mMaxBytes && it.hasNext()) {
            Map.Entry<String, byte[]> eldest = it.next();
            mSize -= eldest.getValue().length;
            it.remove();
        }
        mMap.put(key, value);
        mSize += value.length;
    }

    public synchronized byte[] get(String key) {
        return key != null ? mMap.get(key) : null;
    }

    public synchronized void remove(String key) {
        byte[] old = key != null ? mMap.remove(key) : null;
        if (old != null) {
            mSize -= old.length;
        }
    }

    public synchronized boolean containsKey(String key) {
        return key != null && mMap.containsKey(key);
    }

    public synchronized void clear() {
        mMap.clear();
        mSize = 0;
    }

    @Override
    public synchronized String toString() {
        return "QRawDataCache[" + mName + "] " + mMap.size() + " entries, " + mSize + "/" + mMaxBytes + " bytes";
    }
}
