/*
 * Stand-in for the web engine core's service factory (an outside web engine; the hosted module
 * calls it by name): hands each kind of caller (1 = the mini browser) its service object.
 */
package com.tencent.tbs.x5core;

import java.util.HashMap;
import java.util.Map;

public class SmttServiceFactory {

    private static final Map<Byte, SmttServiceImpl> sServices = new HashMap<Byte, SmttServiceImpl>();

    public static synchronized SmttServiceImpl getSmttService(byte implType) {
        SmttServiceImpl service = sServices.get(implType);
        if (service == null) {
            service = new SmttServiceImpl();
            sServices.put(implType, service);
        }
        return service;
    }
}
