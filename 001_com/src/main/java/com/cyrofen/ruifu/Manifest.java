/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.cyrofen.ruifu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.cyrofen.ruifu.permission.JPUSH_MESSAGE";
    }
}
