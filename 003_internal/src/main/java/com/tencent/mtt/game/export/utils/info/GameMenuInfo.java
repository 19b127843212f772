package com.tencent.mtt.game.export.utils.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The entries of a game's floating menu, each map keyed by the entry's position; md5 identifies
 * the server's operation items the entries were built from.
 */
public class GameMenuInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String md5 = "";
    public Map<Byte, byte[]> bitmapMap = null;
    public Map<Byte, String> nameMap = null;
    public Map<Byte, String> titleMap = null;
    public Map<Byte, String> urlMap = null;
    public Map<Byte, Long> endStampMap = null;
    public Map<Byte, Integer> typeMap = null;
    public Map<Byte, Integer> versionMap = null;

    public GameMenuInfo() {
        reset();
    }

    /**
     * Empties every map, creating the ones that are missing; md5 stays.
     */
    public void reset() {
        bitmapMap = clear(bitmapMap);
        nameMap = clear(nameMap);
        titleMap = clear(titleMap);
        urlMap = clear(urlMap);
        endStampMap = clear(endStampMap);
        typeMap = clear(typeMap);
        versionMap = clear(versionMap);
    }

    private static <V> Map<Byte, V> clear(Map<Byte, V> map) {
        if (map == null) {
            return new HashMap<Byte, V>();
        }
        map.clear();
        return map;
    }
}
