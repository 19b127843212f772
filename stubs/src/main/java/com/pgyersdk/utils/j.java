/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): the debug switch.
 */
package com.pgyersdk.utils;

public class j {

    public static boolean a;
}
