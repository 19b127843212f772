/*
 * Stand-in for the web engine core's mini browser proxy (an outside web engine; the hosted module
 * calls it by name): told when the mini browser has come up. It counts the starts so runs and
 * tests can read them.
 */
package com.tencent.tbs.miniqb;

public class TbsMiniQBProxy {

    private static int sStartCount = 0;

    public static synchronized void miniQBStarted() {
        sStartCount++;
    }

    public static synchronized int getStartCount() {
        return sStartCount;
    }
}
